/*
 * Voice row of the chat list, filling BaseChatRow's hooks: a layout chosen by message direction,
 * its views, and binding from the VoiceBody. A click hands the message, the adapter and the icon
 * and unread views to a new VoicePlayer. A long click goes to MessageLongClickHandler with the row
 * position.
 */
package com.zenvirix.jiankangguanli.base.smack.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltabex.lib.imsmacklib.message.HMMessage;
import com.veltabex.lib.imsmacklib.message.TargetInfo;
import com.veltabex.lib.imsmacklib.message.body.VoiceBody;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.base.smack.adapter.ChatAdapter;
import com.zenvirix.jiankangguanli.base.smack.chataction.MessageLongClickHandler;
import com.zenvirix.jiankangguanli.base.smack.chataction.VoicePlayer;

/**
 * 聊天语音
 */
public class BaseChatRowVoice extends BaseChatRow {

    private ImageView voiceView;//语音图标，播放时为动画
    private TextView lengthView;//语音时长
    private ImageView unreadView;//未播放标记，只有收到的语音有

    public BaseChatRowVoice(Context context, int position, TargetInfo messageOrigin, ChatAdapter adapter) {
        super(context, position, messageOrigin, adapter);
    }

    @Override
    protected void inflateContent() {
        // Received and sent voices use different layouts; only the received one has the unread
        // mark.
        inflater.inflate(message.getDirection() == HMMessage.Direction.RECEIVE
                ? R.layout.item_base_chat_receive_voice : R.layout.item_base_chat_send_voice, this);
    }

    @Override
    protected void findContentViews() {
        voiceView = findViewById(R.id.iv_chat_voice);
        lengthView = findViewById(R.id.tv_chat_voice_length);
        // Null for sent messages, since their layout has no such view.
        unreadView = findViewById(R.id.iv_chat_voice_unread);
    }

    @Override
    protected void bindContent() {
        VoiceBody body = (VoiceBody) message.getBody();
        // The duration is shown followed by a double quote, e.g. 5 shows as 5".
        lengthView.setText(body.getDuration() + "\"");
        boolean receive = message.getDirection() == HMMessage.Direction.RECEIVE;
        // 正在播放的语音保持动画，其余显示静止图标
        if (!(VoicePlayer.isPlaying && message.getMsgId().equals(VoicePlayer.playingMessageId))) {
            // Idle frame of the direction's icon; a row that is playing keeps whatever animation
            // is already set.
            voiceView.setImageResource(receive ? R.drawable.msgfrom_voice_playing_f3 : R.drawable.msgto_voice_playing_f3);
        }
        if (unreadView != null) {
            // The mark shows only for a received voice whose play state is still PLAY_NO.
            unreadView.setVisibility(receive && message.getPlayStatus() == HMMessage.PlayState.PLAY_NO ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onContentClick() {
        // A new player is made per click and gets the icon and unread views so it can animate one
        // and hide the other.
        new VoicePlayer(context, message, adapter, voiceView, unreadView).onClick(chatInfoLayout);
    }

    @Override
    protected void onContentLongClick() {
        new MessageLongClickHandler(context, position, adapter).onLongClick(chatInfoLayout);
    }
}
