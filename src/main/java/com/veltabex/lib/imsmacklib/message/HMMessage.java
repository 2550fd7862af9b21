/*
 * Wraps a ChatMessage record, which holds ids, time, states and both parties' info, together with
 * a separate MessageBody for the content; most accessors just delegate to the record. Received
 * messages come from fromXmpp, which filters XMPP stanzas by their Jive properties and fills in
 * the record and body. The create factories build outgoing messages with a typed body. The nested
 * enums map states to ints for storage and Parcel transport, and each falls back to a fixed
 * constant on an unknown number.
 */
package com.veltabex.lib.imsmacklib.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.veltabex.lib.imsmacklib.util.ParseUtils;
import com.veltabex.lib.imsmacklib.message.body.ImageBody;
import com.veltabex.lib.imsmacklib.message.body.NoticeBody;
import com.veltabex.lib.imsmacklib.message.body.TextBody;
import com.veltabex.lib.imsmacklib.message.body.VoiceBody;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.packet.JivePropertiesExtension;
import org.jivesoftware.smackx.snyc.packet.MessageVersion;

/**
 * desc    : 收发消息
 */

public class HMMessage implements Parcelable {
    /**
     * Record holding every field except the body; the getters that reach into it need it non-null,
     * and the no-arg constructor leaves it unset.
     */
    ChatMessage chatMessage;
    MessageBody body;

    public HMMessage() {
    }

    public HMMessage(ChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }

    /**
     * 接收到的消息
     */
    public static HMMessage createReceive(int chatType) {
        ChatMessage message = ChatMessage.createReceiveMessage(chatType);
        return new HMMessage(message);
    }

    /**
     * 根据XMPP的消息生成HMMessage消息
     */
    public static HMMessage fromXmpp(Message xmppMessage) {
        HMMessage result = null;

        // 没有properties扩展的消息不处理
        JivePropertiesExtension propertiesExtension = (JivePropertiesExtension) xmppMessage.getExtension(JivePropertiesExtension.ELEMENT,
                JivePropertiesExtension.NAMESPACE);
        if (propertiesExtension == null) return null;
        // 过滤消息：有type属性说明不是聊天消息
        if (!TextUtils.isEmpty((String) propertiesExtension.getProperty("type")))
            return null;
        // 过滤消息：没有发送方ID的不处理
        String senderID = (String) propertiesExtension.getProperty("senderID");
        if (TextUtils.isEmpty(senderID)) return null;

        // Every stanza that passes the filters becomes a receive message with conversation type 0;
        // the id comes from the msgID property and the time from MessageVersion.
        result = HMMessage.createReceive(0);
        result.setMsgId((String) propertiesExtension.getProperty("msgID"));
        result.setMsgTime(MessageVersion.of(xmppMessage));

        String mediaType = (String) propertiesExtension.getProperty("msgMediaType");
        // The media type arrives as a string property, so "2" gives 2; 0 is passed as the fallback
        // for a missing or unparsable value.
        int msgType = ParseUtils.parseInt(mediaType, 0);
        MessageBody messageBody = MessageBody.createReceiveJsonBody(msgType, xmppMessage.getBody());
        // If MessageBody cannot build a body for this type and JSON, the whole message is dropped.
        if (messageBody == null) return null;
        else result.setBody(messageBody);

        String senderLoginName = null;
        // The catch covers a missing sender address or local part: the exception leaves
        // senderLoginName null, and the message is dropped.
        try {
            senderLoginName = xmppMessage.getFrom().getLocalpartOrNull().toString();
        } catch (Exception e) {
        }
        if (senderLoginName == null) return null;

        String senderNickName = (String) propertiesExtension.getProperty("senderNickName");
        // The nickname falls back to the login name and sex falls back to "0"; the head value is
        // passed through even when it is missing.
        if (TextUtils.isEmpty(senderNickName)) senderNickName = senderLoginName;
        String senderSex = (String) propertiesExtension.getProperty("senderSex");
        senderSex = TextUtils.isEmpty(senderSex) ? "0" : senderSex;
        String senderHead = (String) propertiesExtension.getProperty("senderHead");
        // On a received message the target info describes the sender, with the stanza's local part
        // as the login name.
        result.setTargetInfo(new TargetInfo(senderID, senderNickName, senderLoginName, senderHead, senderSex));

        return result;
    }

    public static HMMessage emptyFromXmpp(Message msg) {
        return null;
    }

    /**
     * 发送消息 [普通模式]
     */
    public static HMMessage createSend() {
        // Every outgoing factory starts here and sets the body afterwards.
        ChatMessage message = ChatMessage.createSendMessage();
        return new HMMessage(message);
    }

    /**
     * 发送消息 [普通模式]
     */
    public static HMMessage createFromBody(NoticeBody body) {
        HMMessage output = HMMessage.createSend();
        output.setBody(body);
        return output;
    }

    /**
     * 发送消息 [普通模式]
     */
    public static HMMessage createVoice(String path, String length) {
        HMMessage output = HMMessage.createSend();

        VoiceBody body = new VoiceBody(path, length);
        // Outgoing voice starts as PLAY_YES, the same value getPlayStatus reports for any
        // non-voice body.
        body.setPlayStatus(PlayState.PLAY_YES);

        output.setBody(body);
        return output;
    }

    /**
     * 发送消息 [普通模式]
     */
    public static HMMessage createFile(String fileUrl, boolean isImage) {
        HMMessage output = HMMessage.createSend();

        ImageBody body = new ImageBody(fileUrl, isImage);
        output.setBody(body);

        return output;
    }

    /**
     * 发送消息 [普通模式]，空文本返回null
     */
    public static HMMessage createText(String text) {
        HMMessage output = null;
        // The text must be non-null; empty text yields null instead of a message, so callers must
        // check the result.
        if (text.length() > 0) {
            output = HMMessage.createSend();
            output.setBody(new TextBody(text));
        }
        return output;
    }

    // Getters and Setters

    public ChatMessage getRecord() {
        return chatMessage;
    }

    // 消息内容
    public MessageBody getBody() {
        // Unlike getContentText and getMsgType, this needs a non-null body; it re-parses the JSON
        // text on every call while that text is non-empty.
        if (!TextUtils.isEmpty(body.getJsonContent())) {
            body.jsonParse();
        }
        return body;
    }

    // 消息内容
    public void setBody(MessageBody messageBody) {
        body = messageBody;
    }

    // 消息内容文本
    public String getContentText() {
        // Null-safe: a missing body gives empty text here and type 0 in getMsgType.
        return (body != null) ? body.toMsgBody() : "";
    }

    // 消息类型
    public int getMsgType() {
        return (body != null) ? body.getMsgType() : 0;
    }

    // 数据库ID
    public int getKeyId() {
        return chatMessage.getKeyID();
    }

    public void setKeyId(int keyId) {
        chatMessage.setKeyID(keyId);
    }

    // 消息ID
    public String getMsgId() {
        return chatMessage.getMsgID();
    }

    public void setMsgId(String msgId) {
        chatMessage.setMsgID(msgId);
    }

    // 对方ID
    public String getTargetId() {
        // Needs target info already set on the record, as fromXmpp does for received messages.
        return chatMessage.getTargetInfo().getId();
    }

    // 聊天框类型
    public int getConversationType() {
        return chatMessage.getConversatcionType();
    }

    public void setConversationType(int msgType) {
        chatMessage.setConversatcionType(msgType);
    }

    // 消息方向
    public Direction getDirection() {
        return chatMessage.getDirection();
    }

    // 发送状态
    public SendState getSendState() {
        return chatMessage.getSendState();
    }

    public void setSendState(SendState sendState) {
        chatMessage.setSendState(sendState);
    }

    // 播放状态，非语音消息默认PLAY_YES
    public PlayState getPlayStatus() {
        // Any body other than a VoiceBody, including no body, reports PLAY_YES.
        return (body != null && body instanceof VoiceBody) ? ((VoiceBody) body).getPlayStatus() : PlayState.PLAY_YES;
    }

    public void setPlayStatus(PlayState sendState) {
        // Meant only for voice messages: a non-null body of another type fails the cast, and a
        // null body is ignored.
        if (body != null) ((VoiceBody) body).setPlayStatus(sendState);
    }

    // 接收状态
    public ReadState getReadState() {
        return chatMessage.getReadState();
    }

    // 消息时间
    public String getMsgTime() {
        return chatMessage.getMsgTime();
    }

    public long getMsgTimeMillis() {
        // Parses the string time to a long with 0L passed as the fallback.
        return ParseUtils.parseLong(chatMessage.getMsgTime(), 0L);
    }

    public void setMsgTime(String msgTime) {
        chatMessage.setMsgTime(msgTime);
    }

    // 对方信息
    public void setTargetInfo(TargetInfo info) {
        chatMessage.setTargetInfo(info);
    }

    public TargetInfo getTargetInfo() {
        return chatMessage.getTargetInfo();
    }

    // 自己信息
    public void setUserInfo(TargetInfo info) {
        chatMessage.setUserInfo(info);
    }

    public TargetInfo getUserInfo() {
        return chatMessage.getUserInfo();
    }

    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the record first, then the body; the Parcel constructor reads them back in that
        // order.
        dest.writeSerializable(chatMessage);
        dest.writeSerializable(body);
    }

    public HMMessage(Parcel in) {
        chatMessage = (ChatMessage) in.readSerializable();
        body = (MessageBody) in.readSerializable();
    }

    /**
     * Android rebuilds messages through the Parcel constructor, and newArray returns an HMMessage
     * array of the requested size.
     */
    public static final Parcelable.Creator<HMMessage> CREATOR
            = new Parcelable.Creator() {

        @Override
        public Object createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        @Override
        public Object[] newArray(int size) {
            return arrayOf(size);
        }

        public HMMessage fromParcel(Parcel in) {
            return new HMMessage(in);
        }

        public HMMessage[] arrayOf(int size) {
            return new HMMessage[size];
        }
    };

    // 发送状态：发送中、发送失败、已发送、未发送
    public enum SendState {
        SENDING(1), FAILED(2), SEND(3), SEND_NO(4);

        /**
         * The constructor always overwrites this initializer, so only the listed numbers count;
         * the same holds in the other enums.
         */
        private int value = 3;

        private SendState(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }

        public static SendState setValue(int state) {
            // Unmatched numbers decode to SENDING, so 0 or 5 gives SENDING while 2 gives FAILED.
            SendState output1 = SENDING;
            for (SendState output0 : SendState.values()) {
                if (state == output0.getValue()) {
                    output1 = output0;
                    break;
                }
            }
            return output1;
        }
    }

    // 阅读状态：未读、已读
    public enum ReadState {
        READ_NO(1), READ_YES(2);

        private int value = 1;

        private ReadState(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }

        public static ReadState setValue(int state) {
            // Unmatched numbers decode to READ_YES, so 0 gives READ_YES.
            ReadState output1 = READ_YES;
            for (ReadState output0 : ReadState.values()) {
                if (state == output0.getValue()) {
                    output1 = output0;
                    break;
                }
            }
            return output1;
        }
    }

    // 播放状态：未播放、已播放
    public enum PlayState {
        PLAY_NO(1), PLAY_YES(2);

        private int value = 1;

        private PlayState(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }

        public static PlayState setValue(int state) {
            // Unmatched numbers decode to PLAY_YES.
            PlayState output1 = PLAY_YES;
            for (PlayState output0 : PlayState.values()) {
                if (state == output0.getValue()) {
                    output1 = output0;
                    break;
                }
            }
            return output1;
        }
    }

    // 消息方向：发送、接收
    public enum Direction {
        SEND(0), RECEIVE(1);

        private int value = 0;

        private Direction(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }

        public static Direction setValue(int state) {
            // Unmatched numbers decode to SEND, so 7 gives SEND while 1 gives RECEIVE.
            Direction output1 = SEND;
            for (Direction output0 : Direction.values()) {
                if (state == output0.getValue()) {
                    output1 = output0;
                    break;
                }
            }
            return output1;
        }
    }

}
