/*
 * Playback callbacks: AudioPlayer calls onStart first, then onComplete with null, or onError.
 */
package com.zenvirix.jiankangguanli.base.smack.b;

/**
 * 播放监听器
 * <p>
 * 一般实现播放前后动作。
 */
public interface PlayListener {

    void onStart();

    void onComplete(Object data);

    void onError();
}
