/*
 * Shows one chat conversation: it loads the history from ImClient in pages of 15, keeps the rows
 * in step with send and receive callbacks, and lets the user send text, voice and images or select
 * and delete messages. Intent extras pick the target and the chat type. initValues registers the
 * message callback and then loads the conversation, which registers a MessageTag and fetches the
 * first page. Every incoming event goes through refreshMessage, which drops events for other
 * targets or chat types and then updates an existing row or appends a new one. On leaving,
 * everything is unregistered and the input text is saved as the conversation draft.
 */
package com.zenvirix.jiankangguanli.base.smack;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veltabex.lib.imsmacklib.imlib.ImClient;
import com.veltabex.lib.imsmacklib.imlib.callback.MessageCallback;
import com.veltabex.lib.imsmacklib.imlib.callback.MessageHandler;
import com.veltabex.lib.imsmacklib.manager.ChatListenerDispatcher;
import com.veltabex.lib.imsmacklib.manager.MessageCallbackDispatcher;
import com.veltabex.lib.imsmacklib.message.HMConversation;
import com.veltabex.lib.imsmacklib.message.HMMessage;
import com.veltabex.lib.imsmacklib.message.TargetInfo;
import com.veltabex.lib.imsmacklib.message.body.ImageBody;
import com.veltabex.lib.imsmacklib.message.body.VoiceBody;
import com.veltabex.lib.imsmacklib.message.body.NoticeBody;
import com.veltabex.lib.imsmacklib.model2.ImPackets;
import com.huahan.hhbaseutils.HHFileUtils;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.ui.HHBaseImageActivity;
import com.huahan.hhbaseutils.ToastHelper;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.base.smack.adapter.ChatAdapter;
import com.zenvirix.jiankangguanli.base.smack.c.ChatRegistry;
import com.zenvirix.jiankangguanli.base.smack.c.MessageUploader;
import com.zenvirix.jiankangguanli.base.smack.chataction.VoicePlayer;
import com.zenvirix.jiankangguanli.base.smack.model.MessageTag;
import com.zenvirix.jiankangguanli.base.smack.model.SelectableMessage;
import com.zenvirix.jiankangguanli.base.smack.util.ImageUrlHelper;
import com.zenvirix.jiankangguanli.base.smack.view.BaseChatMenuView;
import com.zenvirix.jiankangguanli.utils.UserPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import com.huahan.hhbaseutils.SoftKeyboardUtils;
import com.huahan.hhbaseutils.LogUtils;

/**
 * 聊天的界面
 */
public class ConversationActivity extends HHBaseImageActivity implements View.OnClickListener {
    /**
     * Paging direction for loadMessages: UP inserts the batch at the top, while DOWN reverses the
     * batch, inserts it at the end and scrolls to the last row.
     */
    private enum Direction {
        DOWN, UP
    }

    private static final String TAG = ConversationActivity.class.getSimpleName();
    /**
     * chatType and conversationModel are static, so every instance of this activity shares them
     * and each parseIntent call overwrites the values the others read.
     */
    private static int chatType = 0;
    private static TargetInfo conversationModel;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private BaseChatMenuView chatMenuView;
    private LinearLayout editBar;
    private TextView deleteButton;
    /**
     * Copied from conversationModel's id; together with chatType it is the filter every message
     * callback checks before touching the list.
     */
    private String conversationId;
    private TargetInfo currentUser;
    /**
     * Draft loaded from the stored conversation; saveDraft compares the input against it to decide
     * whether anything changed.
     */
    private String draftText;
    /**
     * Tag registered with ChatRegistry in loadConversation and removed again in
     * unregisterListeners.
     */
    private MessageTag conversationInfo;
    private MessageListener messageListener;

    /**
     * Message ids handed to deleteSelectedMessages, filled by a long press, by revoke, or by
     * toggling rows in selection mode.
     */
    private List<String> selectedIds = new ArrayList<String>();

    protected ChatAdapter chatAdapter;
    protected List<SelectableMessage> chatItems = new ArrayList<SelectableMessage>();
    /**
     * Records whether onPause already saw the activity finishing, so teardown runs in either
     * onPause or onDestroy but not in both.
     */
    private boolean finishing = false;

    /**
     * Reuses the activity for a new target: it re-reads the extras, empties the rows, builds a
     * fresh adapter over the emptied list and rebinds the listeners, because they were attached to
     * the old adapter, before loading the new conversation.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!parseIntent(intent)) {
            finish();
        }
        if (chatItems != null) {
            chatItems.clear();
        }
        if (null != chatAdapter) {
            chatAdapter.notifyDataSetChanged();
            chatAdapter = new ChatAdapter(getPageContext(), chatItems, conversationModel, currentUser);
            listView.setAdapter(chatAdapter);
            initListeners();
        }
        loadConversation();
    }

    /**
     * Reads the target from the intent and the chat user from UserPrefs; currentUser is later
     * passed to the adapter and stamped on every outgoing message.
     */
    @Override
    public boolean initOnCreate() {
        LogUtils.info(TAG, "initOnCreate==");
        if (!parseIntent(getIntent())) {
            finish();
        }
        currentUser = UserPrefs.getChatUser(getPageContext());
        changeLoadState(HHLoadState.SUCCESS);
        return true;
    }

    /**
     * Returns false when the model extra is absent, which leaves conversationModel null; a missing
     * chat_type extra defaults to 0.
     */
    private boolean parseIntent(Intent intent) {
        conversationModel = (TargetInfo) intent.getSerializableExtra("model");
        if (conversationModel == null) {
            return false;
        }
        setTitleText(conversationModel.getName());
        conversationId = conversationModel.getId();
        chatType = intent.getIntExtra("chat_type", 0);
        return true;
    }

    @Override
    public void onPageLoad() {

    }

    @Override
    protected void onResume() {
        // cancelAll removes all of this app's notifications, not only those for the open
        // conversation.
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        super.onResume();

    }

    @Override
    protected void onPause() {
        SoftKeyboardUtils.hideSoftKeyboard(getPageContext(), chatMenuView.getInputEditText());
        finishing = isFinishing();
        LogUtils.info("chatlog", "onPause==" + finishing);
        // Teardown runs here only when the activity is really finishing; otherwise onDestroy
        // handles it.
        if (finishing) {
            unregisterListeners();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LogUtils.info("chatlog", "onDestroy==" + finishing);
        // 若 onPause 中尚未注销，则在此注销
        if (!finishing) {
            unregisterListeners();
        }
        super.onDestroy();
    }

    /**
     * Stops voice playback, removes the message callback and the registered conversation tag, and
     * calls deleteConversation for this target. It then saves the draft, which reads the input
     * field, so chatMenuView must still exist.
     */
    private void unregisterListeners() {
        VoicePlayer.stopPlaying();
        // 注销消息事件监听
        MessageCallbackDispatcher.getInstance().removeCallback(messageListener);
        // 注销当前会话
        ChatRegistry.getInstance().unregister(conversationInfo);
        ImClient.getInstance().deleteConversation(chatType, conversationId, null);
        // 会话草稿处理
        saveDraft();
    }

    @Override
    public View initView() {
        View v = View.inflate(getPageContext(), R.layout.smack_activity_conversation, null);
        refreshLayout = (SwipeRefreshLayout) getViewByID(v, R.id.swipeLayout);
        listView = (ListView) getViewByID(v, R.id.listview);
        chatMenuView = (BaseChatMenuView) getViewByID(v, R.id.chatMenuView);
        editBar = (LinearLayout) getViewByID(v, R.id.ll_edit);
        deleteButton = (TextView) getViewByID(v, R.id.tv_chat_del);
        return v;
    }

    @Override
    public void initValues() {
        // loadConversation runs last because its asynchronous page result inserts rows into
        // chatAdapter, which must already be set.
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getPageContext(), R.color.main_color));
        chatMenuView.setConversation(chatType);
        chatMenuView.setVoiceCacheDirName("JianKangGuanLi");
        chatMenuView.setChatMenuViewClickListener(new ChatMenuHandler());
        messageListener = new MessageListener();
        // 注册消息事件监听
        MessageCallbackDispatcher.getInstance().addCallback(messageListener);

        // A fresh list replaces the initial one and is handed to the adapter; elsewhere chatItems
        // is indexed with adapter positions, so both must refer to this same list.
        chatItems = new ArrayList<SelectableMessage>();
        chatAdapter = new ChatAdapter(getPageContext(), chatItems, conversationModel, currentUser);
        listView.setAdapter(chatAdapter);
        loadConversation();
    }

    /**
     * Uses chatAdapter, so it must run after initValues; onNewIntent calls it again for each new
     * adapter.
     */
    @Override
    public void initListeners() {
        deleteButton.setOnClickListener(this);
        // 触摸列表时重置输入菜单
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                chatMenuView.resetInputState();
                // Returning false lets the list still handle the touch and scroll normally.
                return false;
            }
        });

        chatAdapter.setOnItemHandlerListener(new ChatAdapter.MessageActionListener() {
            // Deletes a single message at once without entering selection mode, by replacing the
            // selection with its id.
            @Override
            public void onRevoke(HMMessage message) {
                selectedIds.clear();
                selectedIds.add(message.getMsgId());
                deleteSelectedMessages();
            }

            // Starts edit mode with only this message selected; the button shows the selected
            // count and the total rows, for example 1 and 40.
            @Override
            public void onSelectMessage(HMMessage message) {
                setEditMode(true);
                selectedIds.clear();
                selectedIds.add(message.getMsgId());
                deleteButton.setText(String.format(getString(R.string.format_album_del), "" + selectedIds.size(),
                        "" + chatItems.size()));
            }

            // Toggles a row only while the adapter is in selection mode; taps outside that mode
            // are ignored.
            @Override
            public void onMoreClicked(ChatAdapter.ChatViewHolder holder, int position) {
                if (chatAdapter.isSelectionMode()) {
                    SelectableMessage item = chatItems.get(position);
                    if (item.isSelected()) {
                        item.setSelected(false);
                        selectedIds.remove(item.getMessage().getMsgId());
                        // With nothing left selected, the button returns to the plain delete label
                        // and the other colour; otherwise it shows the updated count.
                        if (selectedIds.size() == 0) {
                            deleteButton.setText(R.string.del);
                            deleteButton.setTextColor(ContextCompat.getColor(getPageContext(), R.color.hh_select_photo_arrow));
                        } else {
                            deleteButton.setText(String.format(getString(R.string.format_album_del), "" + selectedIds.size(),
                                    "" + chatItems.size()));
                        }
                        holder.moreButton.setImageResource(R.drawable.t_default_address);
                    } else {
                        item.setSelected(true);
                        selectedIds.add(item.getMessage().getMsgId());
                        deleteButton.setTextColor(ContextCompat.getColor(getPageContext(), R.color.red));
                        deleteButton.setText(String.format(getString(R.string.format_album_del), "" + selectedIds.size(),
                                "" + chatItems.size()));
                        holder.moreButton.setImageResource(R.drawable.t_default_address_select);
                    }
                }
            }
        });

        // Pull to refresh asks for the page older than the current top row.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMessages(Direction.UP);
            }
        });
    }

    /**
     * Titles longer than 15 characters are cut to their first 15; for example, a 20-character name
     * shows characters 0 to 14.
     */
    private void setTitleText(String title) {
        if (title.length() > 15) {
            title = title.substring(0, 15);
        }
        setPageTitleText(title);
    }

    /**
     * draftText is reset before the asynchronous load, so a target with no stored draft is
     * compared against empty text in saveDraft.
     */
    private void loadConversation() {
        draftText = "";
        ImClient.getInstance().loadConversation(chatType, conversationId, new ImClient.Callback<HMConversation>() {
            @Override
            public void onSuccess(HMConversation data) {
                if (null == data) {
                    return;
                }
                draftText = data.getDraft();
                EditText editText = chatMenuView.getInputEditText();
                editText.setText(draftText);
                // Puts the cursor at the end of the restored draft.
                editText.setSelection(editText.length());
                // When the conversation has unread messages, deleteConversation is called for it,
                // the same call that teardown makes.
                if (0 < data.getUnreadCount()) {
                    ImClient.getInstance().deleteConversation(chatType, conversationId, null);
                }
            }

            @Override
            public void onError(ImClient.ErrorCode errorCode) {

            }
        });
        // The tag is registered at once, without waiting for the load callback, and the first page
        // is then requested; chatItems is empty here, so that page starts from key 0.
        conversationInfo = MessageTag.of(chatType, conversationId);
        // 注册当前会话
        ChatRegistry.getInstance().register(conversationInfo);
        loadMessages(Direction.UP);
    }

    /**
     * 加载消息
     * @param direction 加载方向
     */
    private void loadMessages(final Direction direction) {
        // The page is anchored at the keyId of the current top row, with 0 meaning no rows yet;
        // firstKeyId keeps this anchor for the scroll decision in the callback.
        int startKeyId = 0;
        if (chatItems.size() != 0) {
            startKeyId = chatItems.get(0).getMessage().getKeyId();
        }
        final int firstKeyId = startKeyId;

        ImClient.getInstance().loadMessages(chatType, conversationId, startKeyId, 15,
                new ImClient.Callback<List<HMMessage>>() {
                    @Override
                    public void onSuccess(List<HMMessage> data) {
                        // Stops the refresh spinner on every successful reply, including an empty
                        // page.
                        if (refreshLayout != null && refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        if (null == data || data.size() <= 0) {
                            return;
                        }

                        // position is fixed before the loop, so every accepted message is inserted
                        // at the same index: 0 for UP and the current row count for DOWN.
                        int position = 0;
                        if (direction == Direction.DOWN) {
                            Collections.reverse(data);
                            position = chatAdapter.getCount() == 0 ? 0 : chatAdapter.getCount();
                        }

                        boolean update = false;
                        // Each message is compared by msgId against every row, so messages already
                        // shown are skipped; a page made only of duplicates leaves update false
                        // and neither notifies nor scrolls.
                        for (HMMessage message : data) {
                            // 判断消息是否已包含
                            boolean contains = false;
                            for (int i = 0; i < chatAdapter.getCount(); i++) {
                                contains = chatAdapter.getChatItem(i).getMessage().getMsgId().equals(message.getMsgId());
                                if (contains) {
                                    break;
                                }
                            }

                            if (!contains) {
                                // 发送的消息设置为当前用户信息
                                if (HMMessage.Direction.SEND == message.getDirection()) {
                                    message.setUserInfo(currentUser);
                                }
                                SelectableMessage model = SelectableMessage.of(message);
                                chatAdapter.insertItem(model, position);
                                update = true;
                            }
                        }

                        if (update) {
                            chatAdapter.notifyDataSetChanged();
                            // 滚动 listview 到对应位置
                            if (direction == Direction.DOWN) {
                                listView.setSelection(chatAdapter.getCount() - 1);
                            } else if (direction == Direction.UP) {
                                // For an older page, selecting index data.size() - 1 keeps the
                                // view near the previous top row; for example, a full page of 15
                                // selects row 14. data.size() also counts skipped duplicates. On
                                // the first load the list jumps to its last row.
                                if (firstKeyId > 0) {
                                    // data.size() 为本次查询的记录数量
                                    listView.setSelection(data.size() - 1);
                                } else {
                                    listView.setSelection(chatAdapter.getCount() - 1);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(ImClient.ErrorCode errorCode) {

                    }
                });
    }

    /**
     * Receives ImClient message events for every conversation; the sent, received and send-error
     * events go straight to refreshMessage, which applies the target filter.
     */
    private class MessageListener implements MessageCallback {
        @Override
        public void onSent(HMMessage message) {
            LogUtils.info("chatlog", "onEventReceiveMessage==" + message);
            refreshMessage(message);
        }

        @Override
        public void onReceived(HMMessage message) {
            LogUtils.info("chatlog", "onEventResendMessage==");
            refreshMessage(message);
        }

        @Override
        public void onFailed(HMMessage message) {
            // Same filter as refreshMessage: events for another target or chat type are ignored.
            if (message == null || chatType != message.getConversationType() || !conversationId.equals(message.getTargetId())) {
                return;
            }
            // Type 11 is cast to NoticeBody. When the body type is 1, the row whose msgId equals
            // body.getMsg_id() is removed from chatItems before the notice row is appended at the
            // end; other failed messages go through refreshMessage.
            if (11 == message.getMsgType()) {
                NoticeBody body = (NoticeBody) message.getBody();
                // 移除通知对应的原消息
                if (1 == body.getType()) {
                    for (Iterator<SelectableMessage> it = chatItems.iterator(); it.hasNext(); ) {
                        SelectableMessage chatItem = it.next();
                        if (chatItem.getMessage().getMsgId().equals(body.getMsg_id())) {
                            it.remove();
                            break;
                        }
                    }
                }
                SelectableMessage model = SelectableMessage.of(message);
                chatAdapter.addItem(model);
                chatAdapter.notifyDataSetChanged();
            } else {
                refreshMessage(message);
            }
        }

        @Override
        public void onSentWithObserver(HMMessage message, ImClient.ErrorCode errorCode) {
            LogUtils.info("chatlog", "OnEventMessageSendError==" + errorCode);
            refreshMessage(message);
        }
    }

    /**
     * Each path becomes its own file message, sent in list order; a null or empty list sends
     * nothing.
     */
    private void sendImages(final ArrayList<String> images) {
        if (images == null || images.size() <= 0) {
            return;
        }
        for (int i = 0; i < images.size(); i++) {
            HMMessage message = HMMessage.createFile(images.get(i), true);
            sendMessage(message);
        }
    }

    @Override
    protected void onImageSelected(final ArrayList<String> images) {
        sendImages(images);
    }

    private class ChatMenuHandler implements BaseChatMenuView.ChatMenuListener {

        @Override
        public void onSendText(String text) {
            sendText(text);
        }

        @Override
        public void onVoiceRecorded(String voiceFilePath, int recordTimeSeconds) {
            // The recording length in seconds is passed on as a string.
            sendMediaMessage(voiceFilePath, recordTimeSeconds + "");
        }

        @Override
        public void onEmotionToggled(boolean show) {

        }

        @Override
        public void onMoreToggled(boolean show) {
        }

        @Override
        public void onMediaSelected(BaseChatMenuView.MediaType type) {
            // Only the IMAGE entry is handled; other media types do nothing.
            switch (type) {
                case IMAGE:
                    showSelectImageWindow(9, R.color.black_text);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_chat_del:
                deleteSelectedMessages();
                break;
        }
    }

    @Override
    public void processHandlerMsg(Message msg) {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        ToastHelper.getInstance().dismissProgressDialog();
    }

    /**
     * Sends selectedIds to ImClient.addMembers. On success only the returned ids are removed from
     * the adapter, ids with no row are skipped, and edit mode then ends. A null result or an error
     * leaves both the rows and edit mode unchanged.
     */
    private void deleteSelectedMessages() {
        ImClient.getInstance().addMembers(chatType, conversationId, selectedIds, new ImClient.Callback<List<String>>() {
            @Override
            public void onSuccess(List<String> data) {
                if (null == data) {
                    return;
                }
                for (final String msgId : data) {
                    int index = chatAdapter.indexOfMessage(msgId);
                    if (index >= 0) {
                        chatAdapter.removeItem(index);
                    }
                }
                chatAdapter.notifyDataSetChanged();
                setEditMode(false);
            }

            @Override
            public void onError(ImClient.ErrorCode errorCode) {

            }
        });
    }

    /**
     * Saves only when the input differs from the loaded draft, counting null and empty as equal: a
     * draft of hi with empty input saves empty text, and both empty saves nothing. A save updates
     * the stored conversation and dispatches a RosterUpdate carrying the new text.
     */
    private void saveDraft() {
        String text = chatMenuView.getInputEditText().getText().toString();
        if (text == null) {
            text = "";
        }
        // 草稿有变化时保存并通知会话更新
        if (TextUtils.isEmpty(text) && !TextUtils.isEmpty(draftText)
                || !TextUtils.isEmpty(text) && TextUtils.isEmpty(draftText)
                || !TextUtils.isEmpty(text) && !TextUtils.isEmpty(draftText) && !text.equals(draftText)) {
            ImClient.getInstance().updateConversation(chatType, conversationModel, text, null);
            ImPackets.RosterUpdate event = new ImPackets.RosterUpdate(chatType, conversationId, text);
            ChatListenerDispatcher.getInstance().dispatch(event);
        }
    }

    /**
     * Entering hides the input panels and shows the delete bar. Leaving restores text input, turns
     * off the adapter's selection mode and clears every row's selected flag.
     */
    private void setEditMode(boolean isEditMode) {
        if (isEditMode) {
            chatMenuView.hideAllPanels();
            editBar.setVisibility(View.VISIBLE);
            deleteButton.setTextColor(ContextCompat.getColor(getPageContext(), R.color.red));
        } else {
            chatMenuView.showTextInput();
            editBar.setVisibility(View.GONE);
            chatAdapter.setSelectionMode(false);
            for (int i = 0; i < chatItems.size(); i++) {
                chatItems.get(i).setSelected(false);
            }
            chatAdapter.notifyDataSetChanged();
        }
    }

    private void sendText(String content) {
        // Empty text shows a prompt toast and sends nothing.
        if (TextUtils.isEmpty(content)) {
            ToastHelper.getInstance().showToastById(getPageContext(),R.string.input_content);
            return;
        }
        sendMessage(HMMessage.createText(content));
    }

    private void sendMediaMessage(final String path, final String duration) {
        sendMessage(HMMessage.createVoice(path, duration));
    }

    /**
     * Stamps the chat type, target and sender on the message before handing it to ImClient; the
     * acked, read and coded-ack callbacks all refresh the message's row.
     */
    private void sendMessage(HMMessage message) {
        if (message == null) {
            return;
        }
        message.setConversationType(chatType);
        message.setTargetInfo(conversationModel);
        message.setUserInfo(currentUser);
        ImClient.getInstance().sendMessageWithHandler(message, new MessageHandler() {
            @Override
            public void onAcked(HMMessage message) {
                LogUtils.info("chatlog", "聊天页面==sendMessage==onAttached==");
                refreshMessage(message);
            }

            // Type 1 is cast to ImageBody. A local image is uploaded and, when the response code
            // is 100, the upload result is parsed back into the body.
            @Override
            public void onDelivered(HMMessage message) {
                // 上传图片
                if (1 == message.getMsgType()) {
                    ImageBody imageBody = (ImageBody) message.getBody();
                    if (imageBody.isLocal()) {
                        String result = MessageUploader.uploadImage(getPageContext(), imageBody.getLocalPath());
                        if (ResponseParser.getResponseCode(result) == 100) {
                            MessageUploader.parseUploadResult(imageBody, result);
                        }
                    }
                } else if (2 == message.getMsgType()) {
                    // 上传语音和更新语音缓存
                    VoiceBody voiceBody = (VoiceBody) message.getBody();
                    // For a local voice file whose upload returns code 100, the recorded file is
                    // also copied to the path ImageUrlHelper builds from the uploaded file path;
                    // the copy is skipped when that path is empty.
                    if (voiceBody.isLocal()) {
                        String result = MessageUploader.uploadVoice(voiceBody.getLocalPath(),
                                voiceBody.getDuration());
                        if (ResponseParser.getResponseCode(result) == 100) {
                            MessageUploader.parseUploadResult(voiceBody, result);
                            String remoteUrl = ImageUrlHelper.buildUrl(voiceBody.getFilePath());
                            if (!TextUtils.isEmpty(remoteUrl)) {
                                HHFileUtils.copyFile(voiceBody.getLocalPath(),
                                        remoteUrl);
                            }
                        }
                    }
                }
            }

            @Override
            public void onRead(HMMessage message) {
                LogUtils.info("chatlog", "聊天页面==sendMessage==onSuccess==");
                refreshMessage(message);
            }

            @Override
            public void onAckedWithCode(HMMessage message, int code) {
                refreshMessage(message);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: it first leaves selection mode and finishes the activity only
        // when no selection is active.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void handleBack() {
        if (chatAdapter != null && chatAdapter.isSelectionMode()) {
            setEditMode(false);
        } else {
            finish();
        }
    }

    /**
     * Maps an adapter position to its visible child: with 1 header, position 20 and first visible
     * 18, the child index is 3. For a row that is off screen, getChildAt returns null.
     */
    private View getItemView(int position) {
        int start = listView.getHeaderViewsCount();
        // 当前可视范围内第一个子项的位置
        int firstVisible = listView.getFirstVisiblePosition();
        return listView.getChildAt(start + position - firstVisible);
    }

    /**
     * A known msgId replaces that row's message and rebinds only that row through getView with its
     * current child, without a full notify; an unknown msgId is appended as a new row at the end.
     */
    private void refreshMessage(HMMessage message) {
        if (message == null || !conversationId.equals(message.getTargetId()) || chatType != message.getConversationType()) {
            return;
        }
        // 获取消息在当前界面中的位置
        int position = chatAdapter.indexOfMessage(message.getMsgId());
        if (position >= 0) {
            // 刷新已有消息
            chatAdapter.getChatItem(position).setMessage(message);
            chatAdapter.getView(position, getItemView(position), listView);
        } else {
            // 加入新消息
            SelectableMessage model = SelectableMessage.of(message);
            chatAdapter.addItem(model);
            chatAdapter.notifyDataSetChanged();
        }
    }

}
