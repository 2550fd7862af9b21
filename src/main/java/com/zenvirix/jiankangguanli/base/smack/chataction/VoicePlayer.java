/*
 * Plays a voice message when its row is tapped and animates the row's voice icon while it plays.
 * The playing flag, playing message id, animation, audio manager and context are static, so every
 * instance shares one playback state: tapping the playing message stops it, and tapping another
 * stops the current sound first. Playback goes through the AudioPlayer singleton, whose start,
 * completion and error callbacks set and clear that shared state. stopPlaying lets other code end
 * playback without holding an instance.
 */
package com.zenvirix.jiankangguanli.base.smack.chataction;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.veltabex.lib.imsmacklib.message.HMMessage;
import com.veltabex.lib.imsmacklib.message.body.VoiceBody;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.base.smack.adapter.ChatAdapter;
import com.zenvirix.jiankangguanli.base.smack.b.PlayListener;
import com.zenvirix.jiankangguanli.base.smack.c.AudioPlayer;
import com.zenvirix.jiankangguanli.config.StoragePaths;

import java.io.File;

/**
 * 语音消息的播放器，播放时显示动画
 */
public class VoicePlayer implements View.OnClickListener {
    /**
     * 正在播放的语音消息id
     **/
    public static String playingMessageId = "";
    /**
     * 是否正在播放
     **/
    public static boolean isPlaying = false;
    /**
     * 语音播放动画
     **/
    private static AnimationDrawable animation;
    private static AudioManager audioManager;
    private static final String TAG = VoicePlayer.class.getSimpleName();
    private static Context mContext;

    /**
     * Passed when requesting and abandoning transient audio focus; its callback ignores focus
     * changes.
     */
    static AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };
    private HMMessage message;
    private ImageView voiceIcon;
    private ImageView unreadIcon;
    private ChatAdapter adapter;
    private VoiceBody voiceMessage;

    public VoicePlayer(Context context, HMMessage message, ChatAdapter adapter, ImageView voiceIconView, ImageView readStatusView) {
        // Each new instance replaces the static context and audio manager that stopPlaying uses,
        // and creates the voice directory if it is missing.
        this.mContext = context;
        this.message = message;
        voiceMessage = (VoiceBody) this.message.getBody();
        this.voiceIcon = voiceIconView;
        this.unreadIcon = readStatusView;
        this.adapter = adapter;
        File file = new File(StoragePaths.voiceDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 播放结束，重置状态，重置播放动画
     **/
    public static void stopPlaying() {
        // The static animation is touched only while isPlaying is true, since it stays null until
        // the first playback starts; AudioPlayer is stopped and focus abandoned either way.
        if (isPlaying) {
            isPlaying = false;
            playingMessageId = "";
            animation.stop();
        }
        AudioPlayer.getInstance(mContext).stop();
        if (audioManager != null) audioManager.abandonAudioFocus(focusListener);
    }

    @Override
    public void onClick(View v) {
        /**
         * 有语音消息正在播放
         */
        if (isPlaying) {
            // When a different message is playing, resetPlaying stops that row's animation through
            // the shared field but resets the icon of this instance's row.
            String mPlayMsgId = playingMessageId;
            // 停止播放
            if (mPlayMsgId != null && mPlayMsgId.equals(message.getMsgId())) {
                AudioPlayer.getInstance(mContext).stop();
                resetPlaying();
                return;
            }
            // 停止上个声音播放
            AudioPlayer.getInstance(mContext).stop();
            resetPlaying();
        }

        // getFilePath is used unless it is null or empty, in which case getLocalPath is played.
        String path = TextUtils.isEmpty(voiceMessage.getFilePath())?
                voiceMessage.getLocalPath():
                voiceMessage.getFilePath();
        play(path);
    }

    public void play(String path) {
        AudioPlayer.getInstance(mContext).play(path, new PlayListener() {
            @Override
            public void onStart() {
                // State is set in onStart rather than when play is called, so isPlaying stays
                // false if the player never starts.
                playingMessageId = message.getMsgId();
                isPlaying = true;
                startAnimation();
            }

            @Override
            public void onComplete(Object result) {
                resetPlaying();
            }

            @Override
            public void onError() {
                resetPlaying();
            }
        });
        // 请求获取音频焦点
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        // Received messages are marked played and their unread marker hidden as soon as playback
        // is requested, before onStart runs.
        if (message.getDirection() == HMMessage.Direction.RECEIVE) {
            message.setPlayStatus(HMMessage.PlayState.PLAY_YES);
            unreadIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 语音播放完毕或者播放中断后重置
     */
    public void resetPlaying() {
        // Clears the shared state and puts back the still icon for the message's direction in
        // place of the animated drawable.
        isPlaying = false;
        playingMessageId = "";
        if (animation != null) {
            animation.stop();
        }
        if (message.getDirection() == HMMessage.Direction.RECEIVE) {
            voiceIcon.setImageResource(R.drawable.msgfrom_voice_playing_f3);
        } else {
            voiceIcon.setImageResource(R.drawable.msgto_voice_playing_f3);
        }
        audioManager.abandonAudioFocus(focusListener);

    }

    /**
     * 开始语音播放动画
     */
    private void startAnimation() {
        /**
         * 根据消息来源，重置语音界面样式
         */
        if (message.getDirection() == HMMessage.Direction.RECEIVE) {
            voiceIcon.setImageResource(R.drawable.chat_voice_receive_bg);
        } else {
            voiceIcon.setImageResource(R.drawable.chat_voice_send_bg);
        }

        // The direction's image is cast to an AnimationDrawable and kept in the static field so
        // stopPlaying and other instances can stop it.
        animation = (AnimationDrawable) voiceIcon.getDrawable();
        animation.start();
    }
}
