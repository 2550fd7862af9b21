/*
 * Handles a long press on a chat row by showing an operation dialog whose items depend on whether
 * the message is text and whether it can still be revoked. The constructor fixes a menu type from
 * 1 to 4 that selects both the string array shown and the mapping from tapped index to action.
 * Copy writes to the clipboard, while resend and multi-select go back through ChatAdapter. Revoke
 * sends a NoticeBody message through ImClient and, once that succeeds, saves it locally and
 * notifies the dispatchers.
 */
package com.zenvirix.jiankangguanli.base.smack.chataction;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.veltabex.lib.imsmacklib.imlib.ImClient;
import com.veltabex.lib.imsmacklib.message.HMMessage;
import com.veltabex.lib.imsmacklib.manager.ChatListenerDispatcher;
import com.veltabex.lib.imsmacklib.manager.MessageCallbackDispatcher;
import com.veltabex.lib.imsmacklib.message.TargetInfo;
import com.veltabex.lib.imsmacklib.message.body.NoticeBody;
import com.veltabex.lib.imsmacklib.util.ParseUtils;
import com.huahan.hhbaseutils.LogUtils;
import com.huahan.hhbaseutils.ToastHelper;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.base.smack.adapter.ChatAdapter;
import com.zenvirix.jiankangguanli.base.smack.util.OperationDialog;
import com.zenvirix.jiankangguanli.imp.BaseOnItemClickListener;

import java.util.Arrays;
import java.util.List;

/**
 * 记录所有长按消息，触发是处理消息的所有操作
 */
public class MessageLongClickHandler implements View.OnLongClickListener {

    /**
     * isRevocable compares the message age, cut to whole seconds by integer division, against
     * this.
     */
    private static final long REVOKE_LIMIT_SECONDS = 120;//离发送几秒内可撤回

    private HMMessage message;
    private Context context;
    private int menuRes; //对话框的显示资源
    /**
     * 1 text, 2 text that can be revoked, 3 other types, 4 other types that can be revoked; -1
     * only until the constructor assigns it.
     */
    private int menuType = -1;
    private ChatAdapter adapter;
    private int position;
    private long revokeLimitSeconds = REVOKE_LIMIT_SECONDS;

    /**
     * Revocability is checked once here, so the menu reflects the message's age when the handler
     * is created, not when it is long-pressed.
     */
    public MessageLongClickHandler(Context context, int position, ChatAdapter adapter) {
        this.context = context;
        this.position = position;
        this.message = adapter.getChatItem(position).getMessage();
        this.adapter = adapter;
        if (message.getMsgType() == 0) {
            menuType = 1;
            if (isRevocable()) {
                menuType = 2;
            }
        } else {
            menuType = 3;
            if (isRevocable()) {
                menuType = 4;
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press so no ordinary click follows it.
        showMenu();
        return true;
    }


    private void showMenu() {
        // The index mappings in the dialog callback below must stay in step with the item order of
        // the matching string array; the revoke entry shifts the later items by one.
        switch (menuType) {
            case 1:
                menuRes = R.array.message_oper_text;
                break;
            case 2:
                menuRes = R.array.message_oper_text_with_revoke;
                break;
            case 3:
                menuRes = R.array.message_oper;
                break;
            case 4:
                menuRes = R.array.message_oper_with_revoke;
                break;
        }
        List<String> menuRes = Arrays.asList(context.getResources().getStringArray(this.menuRes));
        OperationDialog.show(context, menuRes, new BaseOnItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                switch (menuType) {
                    case 1://文本消息
                        switch (position) {
                            case 0:
                                copyText();
                                break;
                            case 1:
                                resend();
                                break;
                            case 2:
                                selectMultiple();
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2://文本消息，可撤回
                        switch (position) {
                            case 0:
                                copyText();
                                break;
                            case 1:
                                revoke();
                                break;
                            case 2:
                                resend();
                                break;
                            case 3:
                                selectMultiple();
                                break;
                            default:
                                break;
                        }
                        break;

                    case 3://非文本消息
                        switch (position) {
                            case 0:
                                resend();
                                break;
                            case 1:
                                selectMultiple();
                                break;
                            default:
                                break;
                        }
                        break;
                    case 4://非文本消息，可撤回
                        switch (position) {
                            case 0:
                                revoke();
                                break;
                            case 1:
                                resend();
                                break;
                            case 2:
                                selectMultiple();
                                break;
                            default:
                                break;
                        }

                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 多选
     */
    private void selectMultiple() {
        adapter.selectItem(position);
    }

    /**
     * 转发和重发
     */
    private void resend() {
        // Resend and forward are reported through ChatAdapter.notifyRevoke to the listener's
        // onRevoke with this message.
        adapter.notifyRevoke(message);
    }

    /**
     * 拷贝
     */
    private void copyText() {
        // Only menu types 1 and 2, the text ones, offer copy, so the message's content text is
        // what lands on the clipboard.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(message.getContentText());
    }

    /**
     * 是否可撤回
     */
    private boolean isRevocable() {
        boolean isRevocable = false;
        // Only sent messages qualify, and msgTime must be epoch milliseconds: a non-numeric value
        // parses as 0, making the age the whole current time. Example: sent 119,500 ms ago gives
        // 119 s and is revocable; 120,000 ms gives 120 s and is not; a time at or after now gives
        // no positive age and is refused.
        if (HMMessage.Direction.SEND == message.getDirection()) {

            long currentTime = System.currentTimeMillis();
            long createTime = ParseUtils.parseLong(message.getMsgTime(), 0);
            long duration = (currentTime - createTime);
            if (duration > 0 && duration / 1000 < revokeLimitSeconds) {
                isRevocable = true;
            }
        }
        return isRevocable;
    }

    private void revoke() {
        LogUtils.info("chatlog", "revokeMessage==");
        // Notice type 1 is what ChatAdapter draws as centered prompt text; the text names the
        // message's user, msg_id points at the original, and conversation, target and user info
        // are copied so it goes to the same chat.
        final NoticeBody body = new NoticeBody(1);
        TargetInfo info = message.getUserInfo();
        body.setContent(String.format(context.getString(R.string.format_chat_revoke), info.getName()));
        body.setMsg_id(message.getMsgId());
        final HMMessage revokeMessage = HMMessage.createFromBody(body);
        revokeMessage.setSendState(HMMessage.SendState.SEND);
        revokeMessage.setConversationType(message.getConversationType());
        revokeMessage.setTargetInfo(message.getTargetInfo());
        revokeMessage.setUserInfo(message.getUserInfo());

        ImClient.getInstance().sendMessage(revokeMessage, new ImClient.Callback<HMMessage>() {
            @Override
            public void onSuccess(HMMessage response) {
                // The id check ties the response to this revoke before anything changes locally; a
                // send error only shows a toast.
                if (revokeMessage.getMsgId().equals(response.getMsgId())) {
                    applyRevokeLocally(response);
                }
            }

            @Override
            public void onError(ImClient.ErrorCode error) {
                ToastHelper.getInstance().showToastById(context, R.string.chat_revoke_fa);
            }
        });
    }

    private void applyRevokeLocally(final HMMessage message) {
        // The content is swapped for the self-phrased revoke string before saving, and the
        // database id returned by saveMessage is set as the key id before the dispatchers are
        // told, so listeners get a message that already carries its local id. A failed save
        // changes nothing further.
        NoticeBody body = (NoticeBody) message.getBody();
        body.setContent(context.getString(R.string.format_chat_revoke_myself));
        ImClient.getInstance().saveMessage(message,new ImClient.Callback(){
			@Override
			public void onSuccess(Object data){
				long databaseId = (Long) data;
				message.setKeyId((int)databaseId);
				MessageCallbackDispatcher.getInstance().notifyFailed(message);
				ChatListenerDispatcher.getInstance().dispatchMessageSent(message);
			}
			
			@Override
			public void onError(ImClient.ErrorCode errorCode){

			}
		});
       
    }

}
