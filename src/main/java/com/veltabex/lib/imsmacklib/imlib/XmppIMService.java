/*
 * Implements SmackLib over one XMPP TCP connection plus the local chat database. getConnection
 * lazily builds the connection from system properties, and login connects, authenticates and
 * announces presence. The send path turns an HMMessage into a chat stanza with Jive properties;
 * the server's reply, matched by stanza ID, moves the stored message to SEND, and a failure or
 * timeout moves it to FAILED. Incoming and offline stanzas are converted back to HMMessage and
 * saved through ChatDatabaseManager, while conversation and message queries pass straight to
 * ConversationDao or ChatDatabaseManager. The connection field is shared by all network methods,
 * and only getConnection and login rebuild it; the others use it as it stands.
 */
package com.veltabex.lib.imsmacklib.imlib;

import android.util.Log;

import com.veltabex.lib.imsmacklib.model2.UserAccount;
import com.veltabex.lib.imsmacklib.database.ChatDatabaseManager;
import com.veltabex.lib.imsmacklib.dao.ConversationDao;
import com.veltabex.lib.imsmacklib.imlib.callback.CallbackHolder;
import com.veltabex.lib.imsmacklib.imlib.callback.MessageHandler;
import com.veltabex.lib.imsmacklib.imlib.callback.ProgressListener;
import com.veltabex.lib.imsmacklib.message.ChatMessage;
import com.veltabex.lib.imsmacklib.message.HMConversation;
import com.veltabex.lib.imsmacklib.message.HMMessage;
import com.veltabex.lib.imsmacklib.message.TargetInfo;
import com.veltabex.lib.imsmacklib.message.body.ImageBody;
import com.veltabex.lib.imsmacklib.message.body.VoiceBody;
import com.veltabex.lib.imsmacklib.util.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ExceptionCallback;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.jiveproperties.packet.JivePropertiesExtension;
import org.jivesoftware.smackx.snyc.packet.OfflineMsgAmount;
import org.jivesoftware.smackx.snyc.packet.OfflineMsgPage;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 *  Xmpp 长连接处理类
 */
public final class XmppIMService implements SmackLib {


    /**
     * Current connection: null before first use, after disconnect, or when building it failed;
     * getConnection replaces it whenever it is not connected.
     */
    private AbstractXMPPConnection connection;


    /**
     * The XMPP domain: setting xmpp.domain, "sx" unless set.
     */
    public static String getDomain() {
        // Read on every call, so changing the property affects later target addresses but not the
        // domain of a connection already built.
        return System.getProperty("xmpp.domain", "sx");
    }

    @Override
    public AbstractXMPPConnection getConnection() {
        // A disconnected connection is discarded and rebuilt rather than reconnected; building
        // only configures it, so the returned object stays unconnected until login calls connect.
        // On any build failure, such as an unresolvable host or a non-numeric port, null is
        // returned.
        if (connection == null || !connection.isConnected()) {
            connection = null;
            try {
                createConnection();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.info("imlog", "getXMPPConnection==" + Log.getStackTraceString(e));
                connection = null;
            }
        }

        return connection;
    }


    /**
     * 发起xmpp登录 对应登录状态
     * <p>
     */
    @Override
    public void login(UserAccount acc, final ImClient.BooleanCallback callback) {
        // A missing account is reported through onDisconnected, not as an error.
        if (acc == null) {
            if (callback != null)
                callback.onDisconnected();
            return;
        }
        getConnection();
        if (connection == null) {
            if (callback != null)
                callback.onError(ImClient.ErrorCode.XMPP_CONNECTION_ERROR);
            return;
        }
        try {
            // Each step is skipped if already done, so calling login again on an authenticated
            // connection just reports success.
            if (!connection.isConnected()) {
                connection.connect();
            }
            if (!connection.isAuthenticated()) {
                connection.login(acc.getUserName(), acc.getPassword());
                // The configuration turns off automatic presence on login, so available presence
                // is sent here to appear online.
                connection.sendStanza(new Presence(Presence.Type.available));
            }

            if (callback != null)
                callback.onSuccess(true);
        } catch (Exception e) {
            e.printStackTrace();

            Logger.error("imlog", "xmpp login error== " + Log.getStackTraceString(e));
            if (callback != null)
                callback.onError(ImClient.ErrorCode.XMPP_LOGIN_ERROR);
        }
    }


    /**
     * 断开连接，登出
     * <p>
     */
    @Override
    public void disconnect(final ProgressListener listener) {
        // A listener gets onComplete after a real disconnect, or onProgress(0) when there was
        // nothing to close.
        if (connection != null) {
            connection.disconnect();
            connection = null;
            if (listener != null) {
                listener.onComplete();
            }
        } else {
            if (listener != null) {
                listener.onProgress(0);
            }
        }
    }


    /**
     * 获取离线消息 数量
     * <p>
     */
    @Override
    public void requestOfflineAmount() {
        OfflineMsgAmount offlineMsgAmount = new OfflineMsgAmount();
        try {
            // Uses the field as it stands; with no connection the resulting exception is only
            // printed and nothing is reported to the caller.
            connection.sendStanza(offlineMsgAmount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 离线消息二次拉取
     * <p>
     */
    @Override
    public void requestOfflineMessages(String value) {
        OfflineMsgPage page = new OfflineMsgPage();
        // The limit is passed as the string "30" together with the caller's version value; as with
        // the amount request, send failures are only printed.
        page.setLimit("30");
        page.setVersion(value);
        try {
            connection.sendStanza(page);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 发送消息的入口
     * <p>
     */
    private void sendChatMessage(final HMMessage hmMessage, final MessageHandler handler) {
        //获取聊天消息对象
        ChatMessage record = hmMessage.getRecord();
        //目标用户的信息
        TargetInfo targetInfo = record.getTargetInfo();
        //发送人用户信息
        TargetInfo userInfo = record.getUserInfo();

        //消息发送目标地址
        Jid toAddress = null;
        try {
            // The address is the target login name plus "@" and the XMPP domain, the same domain set
            // by setXmppDomain in createConnection. For example, login name "bob" gives "bob@sx".
            toAddress = JidCreate.from(targetInfo.getLoginName() + "@" + getDomain());
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }


        // A target name that cannot form a JID, or a missing sender, fails the message at once
        // with the send-failed code, without touching the network.
        if (toAddress == null || userInfo == null) {
            if (handler != null) {
                handler.onAckedWithCode(hmMessage, ImClient.ErrorCode.XMPP_MESSAGE_SEND_FA.getCode());
            }
            return;
        }

        Message message = new Message(toAddress, Message.Type.chat);
        // The stanza ID is the record's message ID, which sendWithResponseCallback uses to match
        // the server's reply.
        message.setStanzaId(record.getMsgID());
        message.setBody(hmMessage.getBody().toMsgBody());

        // 添加的扩展信息
        JivePropertiesExtension jpe = new JivePropertiesExtension();
        // Sender details travel as Jive properties; parseMessage rejects incoming stanzas that
        // lack this extension.
        jpe.setProperty("msgID", record.getMsgID());
        jpe.setProperty("msgMediaType", "" + hmMessage.getMsgType());
        jpe.setProperty("sendTimeSpan", record.getMsgTime());
        jpe.setProperty("senderNickName", userInfo.getName());
        jpe.setProperty("senderID", userInfo.getId());
        jpe.setProperty("senderSex", userInfo.getSex());
        jpe.setProperty("senderHead", userInfo.getAvatar());
        message.addExtension(jpe);

        // A matched reply is reported as onRead and any failure as onAckedWithCode, which the
        // wrapper built in doSendMessage turns into the SEND or FAILED state.
        sendWithResponseCallback(message,new CallbackHolder.ResponseCallback(){
            @Override
            public void onSuccess() {
                if (handler != null) {
                    handler.onRead(hmMessage);
                }
            }

            @Override
            public void onFailure(int code) {
                if (handler != null) {
                    handler.onAckedWithCode(hmMessage, ImClient.ErrorCode.XMPP_MESSAGE_SEND_FA.getCode());
                }
            }
        });
    }


    /**
     * Synchronized on this service, so sends register their reply listeners one at a time.
     */
    private synchronized void sendWithResponseCallback(final  Message message,final CallbackHolder.ResponseCallback callback){
        try {
            connection.sendStanzaWithResponseCallback(message, new StanzaFilter() {
                @Override
                public boolean accept(Stanza stanza) {
                    // Only a stanza with the same ID as the sent message counts as its reply; if
                    // none arrives within the 6000 ms reply timeout set in createConnection, the
                    // exception callback fires instead.
                    return message.getStanzaId().equals(stanza.getStanzaId());
                }
            }, new StanzaListener() {
                @Override
                public void processStanza(Stanza packet) {
                    Logger.info("imlog", "sendStanzaWithResponse==" + packet.toXML());
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            }, new ExceptionCallback() {
                @Override
                public void processException(Exception exception) {

                    Logger.error("imlog", "sendStanzaWithResponse==ExceptionCallback==" + Log.getStackTraceString(exception));

                    if (callback != null) {
                        callback.onFailure(ImClient.ErrorCode.XMPP_MESSAGE_SEND_FA.getCode());
                    }
                }
            });
        } catch (Exception e) {
            // Errors thrown at once, such as a dropped connection or a null field, are reported
            // with the same failure code as a timeout.
            Logger.error("imlog", "sendStanzaWithResponse==Exception==" + Log.getStackTraceString(e));
            e.printStackTrace();

            if (callback != null) {
                callback.onFailure(ImClient.ErrorCode.XMPP_MESSAGE_SEND_FA.getCode());
            }
        }

    }


    /**
     * 配置 获取connection
     * <p>
     */
    private AbstractXMPPConnection createConnection() throws UnknownHostException, XmppStringprepException {

        XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();

        // Host and port come from the system properties xmpp.host and xmpp.port, falling back to
        // defaults; a port that is not a number throws NumberFormatException, which getConnection
        // catches like the declared exceptions. Required security mode makes connect fail unless
        // the server offers TLS.
        XMPPTCPConnectionConfiguration config = builder
                .setHostAddress(InetAddress.getByName(System.getProperty("xmpp.host", "im.example")))
                .setPort(Integer.parseInt(System.getProperty("xmpp.port", "5222")))
                .setXmppDomain(getDomain())
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setDebuggerEnabled(false)
                .setCompressionEnabled(false)
                .setSendPresence(false)
                .setResource("app")
                .build();
        // The new connection is stored in the field before returning, which getConnection relies
        // on; its 6000 ms reply timeout also bounds each send's wait for a matching reply.
        connection = new XMPPTCPConnection(config);
        connection.setReplyTimeout(6000L);


        return connection;
    }




    @Override
    public List<HMConversation> getConversations() {

        return ConversationDao.getInstance().loadConversations();
    }

    @Override
    public HMConversation getConversation(int type, String targetId) {
        return ConversationDao.getInstance().queryConversation(type,targetId);
    }

    @Override
    public boolean removeChat(int type, String targetId) {
        return ChatDatabaseManager.getInstance().removeChat(type,targetId);
    }

    @Override
    public void updateConversation(int type, TargetInfo info, String loginName) {
        ConversationDao.getInstance().updateDraft(type,info,loginName);
    }

    @Override
    public void deleteConversation(int type, String targetId, ImClient.Callback callback) {
        // The callback runs only when the delete succeeds; a failed delete calls nothing.
        boolean result = ChatDatabaseManager.getInstance().deleteChat(type,targetId);
        if (result && callback!=null) {
            callback.onSuccess(result);
        }
    }

    @Override
    public List<HMMessage> getMessages(int chatId, String targetId, int startIndex, int count) {
        return ChatDatabaseManager.getInstance().getMessages(chatId,targetId,startIndex,count);
    }

    @Override
    public boolean deleteMessages(int type, String target, List<String> msgIds) {
        return ChatDatabaseManager.getInstance().deleteMessages(type,target,msgIds);
    }

    @Override
    public void processOfflineMessages(List<Message> messages, ImClient.Callback callback) {
        // Chat messages are grouped by target ID: two messages with target a and one with target b
        // give {a: [2 messages], b: [1 message]}. Group chat messages are skipped, so
        // multiMessages stays empty but is still passed on.
        Map<String, List<HMMessage>> singleMessages = new HashMap<String, List<HMMessage>>();
        Map<String, List<HMMessage>> multiMessages = new HashMap<String, List<HMMessage>>();

        for (Message message : messages) {
            //筛选离线消息
            if (Message.Type.chat == message.getType()) {
                // Messages that fromXmpp cannot convert are dropped.
                HMMessage hmMessage = HMMessage.fromXmpp(message);

                if (hmMessage != null) {
                    String loginName = hmMessage.getTargetId();
                    if (singleMessages.containsKey(loginName)) {
                        singleMessages.get(loginName).add(hmMessage);
                    } else {

                        List<HMMessage> hmMessages1 = new ArrayList<HMMessage>();
                        hmMessages1.add(hmMessage);
                        singleMessages.put(loginName, hmMessages1);
                    }
                }

            } else if (Message.Type.groupchat == message.getType()) {
                //过滤群组消息

            }
        }

        // When no message survived, the callback gets null rather than an empty map.
        if (singleMessages.size() > 0 || multiMessages.size() > 0) {

            Map<String, List<HMMessage>> result = ChatDatabaseManager.getInstance().loadMessageMap(singleMessages, multiMessages);
            if (callback != null) {
                callback.onSuccess(result);
            }

        } else {
            if (callback != null) {
                callback.onSuccess(null);
            }
        }

    }

    @Override
    public void parseMessage(Message message,final ImClient.Callback callback) {

        // The extension is looked up by the Jive properties element name and namespace, the same
        // extension sendChatMessage attaches.
        JivePropertiesExtension jivePropertiesExtension = (JivePropertiesExtension)
                message.getExtension("properties", "http://www.jivesoftware.com/xmlns/xmpp/properties");
        if (jivePropertiesExtension == null) {
            if (callback != null) {
                callback.onError(ImClient.ErrorCode.PARAMETER_ERROR);
            }
            return;
        }
        // Only chat and groupchat types are handled; any other type gets neither success nor
        // error.
        if (message.getType() == Message.Type.chat) {
            //单聊消息
            HMMessage hmMessage = convertChatMessage(message);
            if (hmMessage != null) {
                if (callback != null) {
                    callback.onSuccess(hmMessage);
                }
            } else {
                if (callback != null) {
                    callback.onError(ImClient.ErrorCode.PARAMETER_ERROR);
                }
            }

        }
        //群聊消息
        else if (message.getType() == Message.Type.groupchat) {
            HMMessage hmMessage = convertGroupMessage(message);
            if (hmMessage != null) {
                if (callback != null) {
                    callback.onSuccess(hmMessage);
                }
            } else {
                if (callback != null) {
                    callback.onError(ImClient.ErrorCode.PARAMETER_ERROR);
                }
            }
        }
    }

    /**
     * Builds the message with fromXmpp and saves it; a non-negative save result is narrowed to int
     * and stored as keyId, while -1 leaves keyId unchanged and the message is still returned.
     */
    private HMMessage convertChatMessage(Message message){
        HMMessage hMessage = HMMessage.fromXmpp(message);
        if (hMessage != null) {
            long keyId = ChatDatabaseManager.getInstance().saveRecord(hMessage);
            if (keyId > -1) {
                hMessage.setKeyId((int) keyId);
            }
         }
         return hMessage;
    }

    private HMMessage convertGroupMessage(Message message){
        // Same as convertChatMessage, except the message is built with emptyFromXmpp.
        HMMessage hMessage = HMMessage.emptyFromXmpp(message);
        if (hMessage != null) {
            long keyId = ChatDatabaseManager.getInstance().saveRecord(hMessage);
            if (keyId > -1) {
                hMessage.setKeyId((int) keyId);
            }
        }
       return hMessage;
    }

    @Override
    public long saveMessage(HMMessage hmMessage,ImClient.Callback callback) {

        // The callback is not used; the caller gets the save result directly.
        return ChatDatabaseManager.getInstance().saveMessage(hmMessage);
    }

    @Override
    public void sendMessage(HMMessage hmMessage,MessageHandler handler) {
        // Unlike resendMessage, this neither saves the message first nor marks it SENDING.
        doSendMessage(hmMessage,handler);
    }

    @Override
    public void resendMessage(HMMessage message,final MessageHandler handler) {
        // The message is saved again before sending, and a save result of -1 stops here, reporting
        // failure with a null message.
        long keyId = ChatDatabaseManager.getInstance().saveMessage(message);

        Logger.info("imlog", "sendMessage==keyid==" + keyId); //保存记录 如果保存失败 不调用接口
        if (keyId == -1) {
            if (handler != null) {
                handler.onAckedWithCode(null, ImClient.ErrorCode.XMPP_MESSAGE_SEND_FA.getCode());
            }
            return;
        }

        message.setKeyId((int) keyId);
        // Marked SENDING and reported through onAcked before the network send starts.
        message.setSendState( HMMessage.SendState.SENDING);

        if (handler != null) {
            handler.onAcked(message);
        }
        //发送消息
        doSendMessage(message,handler);
    }

    @Override
    public void doSendMessage(HMMessage hmMessage, final MessageHandler handler) {
        boolean shouldSend = true;

        //图片消息
        if ( 1 == hmMessage.getMsgType()) {
            if (handler != null) {
                handler.onDelivered(hmMessage);
            }
            ImageBody imageBody = (ImageBody) hmMessage.getBody();
            //图片不属于本地图片 发送图片消息
            if (!imageBody.isLocal()) {
                ChatDatabaseManager.getInstance().deleteMessage(hmMessage.getConversationType(), hmMessage.getMsgId(), imageBody.toLocalBody());
                shouldSend = true;
            } else {
                //图片发送失败
                shouldSend = false;
            }
        } else if ( 2 == hmMessage.getMsgType()) {
            //语音消息
            if (handler != null) {
                handler.onDelivered(hmMessage);
            }
            VoiceBody voiceBody = (VoiceBody) hmMessage.getBody();
            if (!voiceBody.isLocal()) {
                ChatDatabaseManager.getInstance().deleteMessage(hmMessage.getConversationType(), hmMessage.getMsgId(), voiceBody.toLocalBody());
            } else {
                //语音发送失败
                shouldSend = false;
            }
        }

        if (shouldSend) {
            // The wrapper records the outcome before forwarding it: a reply sets and stores SEND,
            // and a failure sets and stores FAILED. onDelivered and onAcked are ignored.
            sendChatMessage(hmMessage, new MessageHandler() {
                @Override
                public void onDelivered(HMMessage message) {

                }

                @Override
                public void onRead(HMMessage message) {
                    //发送成功  把消息状态从发送改为已发送
                    message.setSendState( HMMessage.SendState.SEND);
                    //更新消息状态到数据库
                    ChatDatabaseManager.getInstance().updateMessage(message.getConversationType(), message.getMsgId(), HMMessage.SendState.SEND);

                    if (handler != null) {
                        handler.onRead(message);
                    }
                }

                @Override
                public void onAcked(HMMessage message) {

                }

                @Override
                public void onAckedWithCode(HMMessage message, int code) {
                    //发送失败

                    message.setSendState( HMMessage.SendState.FAILED);
                    ChatDatabaseManager.getInstance().updateMessage(message.getConversationType(), message.getMsgId(), HMMessage.SendState.FAILED);
                    // The caller always receives the generic send-failed code, whatever code
                    // reached the wrapper.
                    if (handler != null) {
                        handler.onAckedWithCode(message, ImClient.ErrorCode.XMPP_MESSAGE_SEND_FA.getCode());
                    }
                }
            });
        } else if (handler != null) {
            //发送失败
            hmMessage.setSendState( HMMessage.SendState.FAILED);
            ChatDatabaseManager.getInstance().updateMessage(hmMessage.getConversationType(), hmMessage.getMsgId(), HMMessage.SendState.FAILED);
            if (handler != null) {
                handler.onAckedWithCode(hmMessage, ImClient.ErrorCode.XMPP_MESSAGE_SEND_FA.getCode());
            }
        }
    }
}
