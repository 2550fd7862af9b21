/*
 * Declares the operations of a messaging layer built on a Smack XMPP connection. These cover login
 * and disconnect, fetching and processing offline messages, sending and storing HMMessage objects,
 * and reading and maintaining conversations. A conversation is keyed by an int type together with
 * a target string.
 */
package com.veltabex.lib.imsmacklib.imlib;

import com.veltabex.lib.imsmacklib.model2.UserAccount;
import com.veltabex.lib.imsmacklib.imlib.callback.MessageHandler;
import com.veltabex.lib.imsmacklib.imlib.callback.ProgressListener;
import com.veltabex.lib.imsmacklib.message.HMConversation;
import com.veltabex.lib.imsmacklib.message.HMMessage;
import com.veltabex.lib.imsmacklib.message.TargetInfo;

import java.util.List;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.packet.Message;

public interface SmackLib {
    AbstractXMPPConnection getConnection();

    void login(UserAccount account, ImClient.BooleanCallback callback);

    /**
     * The offline path spans requestOfflineAmount, requestOfflineMessages with a version base, and
     * processOfflineMessages, which receives raw Smack Message objects and reports through a
     * callback.
     */
    void requestOfflineAmount();

    void disconnect(ProgressListener listener);

    void requestOfflineMessages(String versionBase);

    void processOfflineMessages(List<Message> messages, ImClient.Callback callback);

    long saveMessage(HMMessage message, ImClient.Callback callback);

    /**
     * sendMessage, resendMessage and doSendMessage all take the same HMMessage and MessageHandler
     * pair.
     */
    void sendMessage(HMMessage message, MessageHandler handler);

    void resendMessage(HMMessage message, MessageHandler handler);

    void doSendMessage(HMMessage message, MessageHandler handler);

    /**
     * Results are paged by page and pageSize within the conversation named by type and target.
     */
    List<HMMessage> getMessages(int type, String target, int page, int pageSize);

    /**
     * Unlike the other conversation calls, this one names a group id plus a list of members, and
     * reports the outcome as a boolean.
     */
    boolean deleteMessages(int type, String groupId, List<String> members);

    List<HMConversation> getConversations();

    HMConversation getConversation(int type, String target);

    boolean removeChat(int type, String target);

    /**
     * The same type and target pair identifies a conversation in getConversation,
     * removeChat and deleteConversation.
     */
    void updateConversation(int type, TargetInfo target, String draft);

    void deleteConversation(int type, String target, ImClient.Callback callback);

    /**
     * Turns a received Smack Message into an HMMessage and stores it.
     */
    void parseMessage(Message message, ImClient.Callback callback);

}
