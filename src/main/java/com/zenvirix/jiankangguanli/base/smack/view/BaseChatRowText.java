/*
 * Chat row for plain text: it inflates the send or receive text layout, renders the message text
 * through emotion replacement, and routes long presses on either the text or its bubble to the
 * shared long-click handler. Plain clicks on the bubble do nothing.
 */
package com.zenvirix.jiankangguanli.base.smack.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.veltabex.lib.imsmacklib.message.HMMessage;
import com.veltabex.lib.imsmacklib.message.TargetInfo;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.base.comment.EmotionUtils;
import com.zenvirix.jiankangguanli.base.smack.adapter.ChatAdapter;
import com.zenvirix.jiankangguanli.base.smack.chataction.MessageLongClickHandler;
import com.zenvirix.jiankangguanli.base.smack.util.SpanClickMovement;

/**
 * 聊天文本
 */
public class BaseChatRowText extends BaseChatRow {

    private TextView textView;

    public BaseChatRowText(Context context, int position, TargetInfo messageOrigin, ChatAdapter adapter) {
        super(context, position, messageOrigin, adapter);
    }

    @Override
    protected void inflateContent() {
        inflater.inflate(message.getDirection() == HMMessage.Direction.RECEIVE ? R.layout
                .item_base_chat_receive_text : R.layout.item_base_chat_send_text, this);
    }

    @Override
    protected void findContentViews() {
        textView = findViewById(R.id.tv_chat_content);
        // SpanClickMovement lets spans inside the text respond to taps.
        textView.setMovementMethod(SpanClickMovement.getInstance());//可点击标记

        // Long presses on the text anchor the handler at the text view, while presses on the
        // bubble anchor it at chatInfoLayout; returning true stops a click from following.
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new MessageLongClickHandler(context,position,adapter).onLongClick(textView);
                return true;
            }
        });
    }

    @Override
    protected void bindContent() {
        // Emotion names in the content are replaced each time the row binds, which happens again
        // whenever updateView is called.
        EmotionUtils.replaceEmotion(textView, message.getContentText(), true);
    }

    @Override
    protected void onContentClick() {

    }

    @Override
    protected void onContentLongClick() {
        new MessageLongClickHandler(context,position,adapter).onLongClick(chatInfoLayout);
    }

}
