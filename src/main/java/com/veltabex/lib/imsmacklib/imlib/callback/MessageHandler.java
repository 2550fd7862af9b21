/*
 * Callbacks for an outgoing message being acked, acked with a code, delivered, or read.
 */
package com.veltabex.lib.imsmacklib.imlib.callback;

import com.veltabex.lib.imsmacklib.message.HMMessage;

/**
 * desc    : 发送消息回调
 */
public interface MessageHandler {
    void onAcked(HMMessage message);

    void onAckedWithCode(HMMessage message, int code);

    void onDelivered(HMMessage message);

    void onRead(HMMessage message);
}
