/*
 * Mutable, Parcelable summary of one conversation. It holds the target's identity, a snapshot of
 * the latest message (id, type, body, time, send state, direction), a draft, an unread count, and
 * pinned and muted flags. Instances are built by fromMessage from an HMMessage, by create for an
 * empty conversation with a draft, or by copyOf from another conversation. updateFromMessage and
 * updateFromConversation then refresh an existing instance in place. writeToParcel and the Parcel
 * constructor must keep the same field order, and enum states cross the Parcel as ints decoded by
 * the enums' setValue lookups.
 */
package com.veltabex.lib.imsmacklib.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.veltabex.lib.imsmacklib.message.HMMessage.Direction;
import com.veltabex.lib.imsmacklib.message.HMMessage.SendState;
import com.veltabex.lib.imsmacklib.util.AccountInfo;
import com.veltabex.lib.imsmacklib.util.ParcelUtils;
import com.veltabex.lib.imsmacklib.util.ParseUtils;
import com.veltabex.lib.imsmacklib.message.body.TextBody;

/**
 * desc    : 会话
 */
public class HMConversation implements Parcelable {

    // 基本信息
    private String msgId;
    /**
     * Conversation type, copied from HMMessage.getConversationType or passed in to create.
     */
    private int type;
    private String targetId;
    private String name;
    private String loginName;
    private String avatar;
    private int msgType;
    private MessageBody content;
    private String draft;
    private String msgTime;
    /**
     * Grows by one for each received message passed to updateFromMessage and is replaced outright
     * by updateFromConversation.
     */
    private int unreadCount;
    private SendState sendState;
    private Direction direction;
    private boolean topped;
    private boolean muted;

    public HMConversation() {
    }

    // 消息ID
    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    // 会话类型
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    // 对方的userId
    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    // 对方的昵称
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // 对方的登录名
    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    // 对方的头像url
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    // 消息类型
    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    // 消息内容
    public MessageBody getContent() {
        // The body is parsed from its JSON text on every call while that text is non-empty, so
        // content must be set first; writeToParcel and updateFromConversation both go through
        // here.
        if (!TextUtils.isEmpty(content.getJsonContent())) {
            content.jsonParse();
        }
        return content;
    }

    public void setContent(MessageBody content) {
        this.content = content;
    }

    // 草稿
    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    // 消息时间
    public String getMsgTime() {
        return msgTime;
    }

    public long getMsgTimeMillis() {
        // msgTime is stored as a string; this parses it to a long with 0L passed as the fallback.
        return ParseUtils.parseLong(msgTime, 0L);
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    // 会话未读数
    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    // 消息状态
    public SendState getSendState() {
        return sendState;
    }

    public void setSendState(SendState sendState) {
        this.sendState = sendState;
    }

    // 消息方向
    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    // 会话置顶
    public boolean isTopped() {
        return topped;
    }

    public void setTopped(boolean topped) {
        this.topped = topped;
    }

    // 会话免打扰
    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor reads back one for one,
        // so adding or moving a field means changing both.
        ParcelUtils.writeString(dest, getMsgId());
        ParcelUtils.writeInteger(dest, getType());
        ParcelUtils.writeString(dest, getTargetId());
        ParcelUtils.writeString(dest, getName());
        ParcelUtils.writeString(dest, getLoginName());
        ParcelUtils.writeString(dest, getAvatar());
        ParcelUtils.writeInteger(dest, getMsgType());
        ParcelUtils.writeSerializable(dest, getContent());
        ParcelUtils.writeString(dest, getDraft());
        ParcelUtils.writeString(dest, getMsgTime());
        ParcelUtils.writeInteger(dest, getUnreadCount());
        // Null states are written as 0; on read, 0 decodes to SENDING for SendState and to SEND
        // for Direction.
        ParcelUtils.writeInteger(dest, getSendState() == null ? 0 : getSendState().getValue());
        ParcelUtils.writeInteger(dest, getDirection() == null ? 0 : getDirection().getValue());
        ParcelUtils.writeInteger(dest, isTopped() ? 1 : 0);
        ParcelUtils.writeInteger(dest, isMuted() ? 1 : 0);
    }

    public HMConversation(Parcel in) {
        setMsgId(ParcelUtils.readString(in));
        setType(ParcelUtils.readInteger(in));
        setTargetId(ParcelUtils.readString(in));
        setName(ParcelUtils.readString(in));
        setLoginName(ParcelUtils.readString(in));
        setAvatar(ParcelUtils.readString(in));
        setMsgType(ParcelUtils.readInteger(in));
        setContent((MessageBody)in.readSerializable());
        setDraft(ParcelUtils.readString(in));
        setMsgTime(ParcelUtils.readString(in));
        setUnreadCount(ParcelUtils.readInteger(in));
        // setValue falls back to SENDING for an unmatched number, so a conversation written with a
        // null send state comes back as SENDING, not null.
        setSendState(SendState.setValue(ParcelUtils.readInteger(in)));
        setDirection(Direction.setValue(ParcelUtils.readInteger(in)));
        setTopped(ParcelUtils.readInteger(in) == 1);
        setMuted(ParcelUtils.readInteger(in) == 1);
    }

    /**
     * Android rebuilds instances through this creator: createFromParcel builds an HMConversation
     * with the Parcel constructor, and newArray returns an HMConversation array of the requested
     * size.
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

        public HMConversation fromParcel(Parcel in) {
            return new HMConversation(in);
        }

        public HMConversation[] arrayOf(int size) {
            return new HMConversation[size];
        }
    };

    /**
     * 生成对方信息
     */
    public TargetInfo toTargetInfo() {
        TargetInfo targetInfo = new TargetInfo();
        targetInfo.setId(targetId);
        targetInfo.setName(name);
        targetInfo.setLoginName(loginName);
        targetInfo.setAvatar(avatar);
        // The conversation keeps no sex field, so the target info always gets "0", the same
        // default fromXmpp uses when the sender sends none.
        targetInfo.setSex("0");
        return targetInfo;
    }

    /**
     * 通过消息生成会话
     */
    public static HMConversation fromMessage(HMMessage message) {
        // Requires the message to carry target info. The new conversation shares the message's
        // body object and starts with an empty draft. It counts one unread only for a received
        // message: RECEIVE gives 1 and SEND gives 0. Topped and muted stay false.
        HMConversation result = new HMConversation();
        TargetInfo targetInfo = message.getTargetInfo();

        result.setMsgId(message.getMsgId());
        result.setTargetId(targetInfo.getId());
        result.setName(targetInfo.getName());
        result.setLoginName(targetInfo.getLoginName());
        result.setAvatar(targetInfo.getAvatar());
        result.setType(message.getConversationType());
        result.setMsgType(message.getMsgType());
        result.setContent(message.getBody());
        result.setDraft("");
        result.setMsgTime(message.getMsgTime());
        result.setSendState(message.getSendState());
        result.setDirection(message.getDirection());
        result.setUnreadCount(Direction.RECEIVE == message.getDirection() ? 1 : 0);

        return result;
    }

    public static HMConversation copyOf(HMConversation conversation) {
        // A fresh instance has a null name and avatar, so updateFromConversation takes every field
        // from the source, those two included; the body object is shared, not cloned.
        HMConversation result = new HMConversation();
        result.updateFromConversation(conversation);
        return result;
    }

    /**
     * 创建一个会话
     */
    public static HMConversation create(int type, TargetInfo targetInfo, String draft) {
        HMConversation conversation = new HMConversation();

        // Gets a fresh unique id because no message exists yet; the body is empty text with
        // message type 0, state SEND_NO and direction SEND.
        conversation.setMsgId(AccountInfo.uniqueId());
        conversation.setType(type);
        conversation.setTargetId(targetInfo.getId());
        conversation.setName(targetInfo.getName());
        conversation.setLoginName(targetInfo.getLoginName());
        conversation.setAvatar(targetInfo.getAvatar());
        conversation.setMsgType(0);
        conversation.setContent(new TextBody(""));
        conversation.setDraft(draft);
        conversation.setMsgTime(AccountInfo.currentTimeString());
        conversation.setUnreadCount(0);
        conversation.setSendState(SendState.SEND_NO);
        conversation.setDirection(Direction.SEND);
        conversation.setTopped(false);
        conversation.setMuted(false);

        return conversation;
    }

    /**
     * 用消息更新会话
     */
    public void updateFromMessage(HMMessage message) {
        // Replaces the latest-message snapshot and the target identity from the message, and keeps
        // draft, topped and muted. The target id comes from the message's target info, so that
        // info must be set.
        msgId = message.getMsgId();
        type = message.getConversationType();
        targetId = message.getTargetId();

        TargetInfo targetInfo = message.getTargetInfo();
        name = targetInfo.getName();
        loginName = targetInfo.getLoginName();
        avatar = targetInfo.getAvatar();
        msgType = message.getMsgType();
        content = message.getBody();
        msgTime = message.getMsgTime();
        // A received message adds one to the running count, so 2 becomes 3; a sent message leaves
        // it unchanged, and this method never lowers it.
        unreadCount = Direction.RECEIVE == message.getDirection() ? unreadCount + 1 : unreadCount;
        sendState = message.getSendState();
        direction = message.getDirection();
    }

    /**
     * 用另一会话更新
     */
    public void updateFromConversation(HMConversation conversation) {
        // 本地名称或头像为空时才取传入会话的值
        String ultimateName = (name == null) ? conversation.getName() : name;
        // For example, a local name "A" survives an incoming "B", while a null local name takes
        // "B".
        String ultimateAvatar = (avatar == null) ? conversation.getAvatar() : avatar;

        // Every other field is overwritten from the source, including unread count, draft, topped
        // and muted; getContent on the source parses its body and needs that body to be non-null.
        msgId = conversation.getMsgId();
        type = conversation.getType();
        targetId = conversation.getTargetId();
        name = ultimateName;
        loginName = conversation.getLoginName();
        avatar = ultimateAvatar;
        msgType = conversation.getMsgType();
        content = conversation.getContent();
        draft = conversation.getDraft();
        msgTime = conversation.getMsgTime();
        unreadCount = conversation.getUnreadCount();
        sendState = conversation.getSendState();
        direction = conversation.getDirection();
        topped = conversation.isTopped();
        muted = conversation.isMuted();
    }

}
