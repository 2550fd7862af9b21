/*
 * Callbacks for an IM client's traffic: single and grouped incoming messages, acks, sync requests,
 * roster and presence updates, and whether outgoing messages were sent or failed.
 */
package com.veltabex.lib.imsmacklib.imlib.callback;

import com.veltabex.lib.imsmacklib.model2.ImPackets.MessageAck;
import com.veltabex.lib.imsmacklib.model2.ImPackets.PresenceUpdate;
import com.veltabex.lib.imsmacklib.model2.ImPackets.RosterUpdate;
import com.veltabex.lib.imsmacklib.model2.ImPackets.SyncRequest;
import com.veltabex.lib.imsmacklib.message.HMMessage;

import java.util.List;
import java.util.Map;

/**
 * desc    : 接收信息的回调
 */
public interface ChatListener {
    /**
     * Called with one incoming message at a time.
     */
    void onMessage(HMMessage message);

    // 分组后的消息
    void onMessagesGrouped(Map<String, List<HMMessage>> xmppMessages);

    // 已收到确认
    void onAck(MessageAck messageAck);

    // 同步消息
    void onSync(SyncRequest sync);

    // 用户信息改变
    void onRosterUpdate(RosterUpdate rosterUpdate);

    // 状态改变
    void onPresenceUpdate(PresenceUpdate presenceUpdate);

    // 已发送
    void onMessageSent(HMMessage imMessage);

    // 发送失败
    void onMessageFailed(HMMessage imMessage);

}
