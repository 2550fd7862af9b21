/*
 * Base row for one chat message in the list. The constructor takes the message from the adapter by
 * position, lets the subclass inflate and find its views, then binds the status and the content.
 * updateStatus shows the sending, failed or sent state and wires click and long-click on the
 * bubble, and the failed marker opens a confirm dialog that resends through ImClient. Subclasses
 * supply the layout, the view lookup, the binding and the click handling through five abstract
 * hooks that the base calls from its own constructor.
 */
package com.zenvirix.jiankangguanli.base.smack.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltabex.lib.imsmacklib.imlib.ImClient;
import com.veltabex.lib.imsmacklib.imlib.callback.MessageHandler;
import com.veltabex.lib.imsmacklib.manager.MessageCallbackDispatcher;
import com.veltabex.lib.imsmacklib.message.HMMessage;
import com.veltabex.lib.imsmacklib.message.TargetInfo;
import com.veltabex.lib.imsmacklib.message.body.ImageBody;
import com.veltabex.lib.imsmacklib.message.body.VoiceBody;
import com.huahan.hhbaseutils.imp.HHDialogListener;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.base.smack.adapter.ChatAdapter;
import com.zenvirix.jiankangguanli.base.smack.c.MessageUploader;
import com.zenvirix.jiankangguanli.utils.DialogHelper;
import com.huahan.hhbaseutils.LogUtils;

/**
 * 聊天信息显示基类
 */
public abstract class BaseChatRow extends LinearLayout {

    protected Context context;
    protected int position;
    protected LayoutInflater inflater;
    protected ChatAdapter adapter;//显示列表的对应适配器
    protected HMMessage message;//显示的信息体
    protected TargetInfo messageOrigin;

    protected LinearLayout chatInfoLayout;//具体消息布局的父（背景）布局
    //发送状态消息控件
    private TextView sendFailedView;//发送失败，提示查看
    private ProgressBar sendProgress;//发送中

    //构造函数中创建
    public BaseChatRow(Context context, int position, TargetInfo messageOrigin, ChatAdapter adapter) {
        // message and inflater must be set before initViews, because the subclass hooks read the
        // message direction and use inflater. As these hooks run inside the super constructor,
        // subclass fields must not have initializers: Java would run them afterwards and overwrite
        // the views just found.
        super(context);
        this.context = context;
        this.position = position;
        this.inflater = LayoutInflater.from(this.context);
        this.message = adapter.getChatItem(position).getMessage();
        this.messageOrigin = messageOrigin;
        this.adapter = adapter;
        initViews();
        updateView();
    }

    private void initViews() {
        // Content is inflated first, so that the shared ids below and the subclass views exist
        // when they are looked up.
        inflateContent();//加载对应的布局
        //发送状态的专用回调
        chatInfoLayout = findViewById(R.id.ll_chat_info);
        sendFailedView = findViewById(R.id.tv_chat_send_faild);
        sendProgress = findViewById(R.id.pb_chat_send);
        //具体的消息回调
        findContentViews();

    }

    /**
     * Public so the row can be refreshed for its message; each call creates the click listeners
     * again.
     */
    public void updateView() {
        updateStatus();//更新信息发送状态布局
        bindContent();
    }

    private void updateStatus() {
        //确认发送信息状态，未发送成功显示重新发送
        switch (message.getSendState()) {
            case SEND://成功，无所谓
                sendProgress.setVisibility(GONE);
                sendFailedView.setVisibility(GONE);
                break;
            case FAILED://失败，显示重新发送按钮
                sendProgress.setVisibility(GONE);
                sendFailedView.setVisibility(VISIBLE);
                // The resend listener is attached only in FAILED, and the marker is hidden in the
                // other states.
                sendFailedView.setOnClickListener(new ChatInfoClickListener());
                break;
            case SENDING://正在发送
                sendFailedView.setVisibility(GONE);
                sendProgress.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
        //消息类型不为0时响应点击（点击预览事件）
        if (message.getMsgType() != 0) {
            chatInfoLayout.setOnClickListener(new ChatInfoClickListener());
        }
        //所有信息的长按事件
        chatInfoLayout.setOnLongClickListener(new ChatInfoLongClickListener());

    }

    private class ChatInfoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // One listener class serves two views and picks the action by the clicked view's id.
            switch (v.getId()) {
                case R.id.tv_chat_send_faild:
                    showResendDialog();
                    break;
                case R.id.ll_chat_info:
                    onContentClick();
                    break;
            }
        }
    }

    private void showResendDialog() {
        // Confirming dismisses the dialog and then resends; cancelling only dismisses it.
        DialogHelper.showConfirmDialog(context, context.getString(R.string.quit_resend_msg),
                new HHDialogListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        dialog.dismiss();
                        resendMessage();
                    }
                }, new HHDialogListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        dialog.dismiss();
                    }
                }, true);
    }

    private void resendMessage() {
        // The row switches to the sending look and the message to SENDING immediately, before any
        // server reply, and messageOrigin is attached as the message's user info.
        sendFailedView.setVisibility(GONE);
        sendProgress.setVisibility(VISIBLE);
        message.setSendState(HMMessage.SendState.SENDING);
        message.setUserInfo(messageOrigin);
        ImClient.getInstance().resendMessageWithHandler(message, new MessageHandler() {
            @Override
            public void onAcked(HMMessage message) {

            }

            @Override
            public void onDelivered(HMMessage message) {
                String response;
                //+++++++++++++++处理图片、音频的上传++++++++++++
                if(1 == message.getMsgType()) {
                    ImageBody body = (ImageBody) message.getBody();
                    if(body.isLocal()) {
                        response = MessageUploader.uploadImage(context, body.getLocalPath());
                        if(ResponseParser.getResponseCode(response) == 100) {
                            MessageUploader.parseUploadResult(body, response);
                        }
                    }
                } else if(2 == message.getMsgType()) {
                    VoiceBody body = (VoiceBody) message.getBody();
                    if (body.isLocal()) {
                        response = MessageUploader.uploadVoice(body.getLocalPath(), body.getDuration());
                        if(ResponseParser.getResponseCode(response) == 100) {
                            MessageUploader.parseUploadResult(body, response);
                        }
                    }
                }
            }

            @Override
            public void onRead(HMMessage message) {
                // Read and coded acks are both forwarded to the dispatcher as sent and received;
                // the coded path first turns the integer code into an ImClient.ErrorCode.
                MessageCallbackDispatcher.getInstance().notifySent(message);
                MessageCallbackDispatcher.getInstance().notifyReceived(message);
            }

            @Override
            public void onAckedWithCode(HMMessage message, int code) {
                ImClient.ErrorCode errorCode = ImClient.ErrorCode.valueOf(code);
                MessageCallbackDispatcher.getInstance().notifySentWithObserver(message, errorCode);
                MessageCallbackDispatcher.getInstance().notifyReceived(message);
            }
        });
    }

    private class ChatInfoLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.ll_chat_info:
                    LogUtils.info("chatlog", "onViewLongClickListener==");
                    onContentLongClick();
                    break;
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }
    /********************************抽象**********************************/

    /**
     * 加载对应的布局
     */
    protected abstract void inflateContent();

    /**
     * 寻找布局中对应的View
     */
    protected abstract void findContentViews();

    /**
     * 赋值
     */
    protected abstract void bindContent();

    /**
     * 信息点击事件
     */
    protected abstract void onContentClick();

    /**
     * 信息长按事件
     */
    protected abstract void onContentLongClick();
}
