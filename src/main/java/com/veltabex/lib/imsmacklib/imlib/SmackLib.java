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

/**
 * Operations on the messaging backend over an XMPP connection.
 */
public interface SmackLib {
    AbstractXMPPConnection getConnection();

    void connect(UserAccount account, ImClient.BooleanCallback callback);

    void release();

    void setProgressListener(ProgressListener listener);

    void updateVersion(String versionBase);

    void syncOfflineMessages(List<Message> messages, ImClient.Callback callback);

    long sendMessage(HMMessage message, ImClient.Callback callback);

    void sendWithHandler(HMMessage message, MessageHandler handler);

    void resendWithHandler(HMMessage message, MessageHandler handler);

    void markReadWithHandler(HMMessage message, MessageHandler handler);

    List<HMMessage> getMessages(int type, String target, int page, int pageSize);

    boolean addMembers(int type, String groupId, List<String> members);

    List<HMConversation> getConversations();

    HMConversation queryConversation(int type, String target);

    boolean deleteConversation(int type, String target);

    /**
     * The same type and target pair identifies a conversation in queryConversation,
     * deleteConversation and loadConversation.
     */
    void createConversation(int type, TargetInfo target, String draft);

    void loadConversation(int type, String target, ImClient.Callback callback);

    /**
     * Sends an already built Smack Message directly, without wrapping it in HMMessage.
     */
    void sendRawMessage(Message message, ImClient.Callback callback);

}
