/*
 * Per-message callbacks for an outgoing message: sent, sent with an ImClient error code, failed,
 * or received by the other side.
 */
package com.veltabex.lib.imsmacklib.imlib.callback;

import com.veltabex.lib.imsmacklib.imlib.ImClient;
import com.veltabex.lib.imsmacklib.message.HMMessage;

/**
 * desc    : 消息回调
 */
public interface MessageCallback {

    // 已发送
    void onSent(HMMessage message);

    void onSentWithObserver(HMMessage message, ImClient.ErrorCode errorCode);

    // 发送失败
    void onFailed(HMMessage message);

    // 对方已收到
    void onReceived(HMMessage message);

}
