/*
 * Holds one chat message's metadata: id, direction, send and read state, time, two TargetInfo
 * records and an optional JSON string describing the target. The two factories preset the states
 * for outgoing and incoming messages. getTargetInfo parses jsonInfo into a TargetInfo on first
 * use, caches it and blanks jsonInfo, so the JSON is consumed once and later calls return the
 * cached object.
 */
package com.veltabex.lib.imsmacklib.message;

import android.text.TextUtils;

import com.veltabex.lib.imsmacklib.util.AccountInfo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessage implements Serializable{
    /**
     * Not set by either factory, so it stays 0 until setKeyID is called.
     */
    private int				keyID;
    private int				conversatcionType;
    private String			msgID;
    private HMMessage.Direction direction;
    private HMMessage.SendState sendState;
    private HMMessage.ReadState readState;
    private String			msgTime;
    private TargetInfo		userInfo;
    private TargetInfo      targetInfo;
    /**
     * Raw target JSON, read by parseTargetInfo and cleared after a successful parse.
     */
    private String          jsonInfo;

    /**
     * Outgoing message: takes a fresh id from AccountInfo.uniqueId and the current time string,
     * starts as SENDING and counts as already read; the conversation type and both TargetInfo
     * fields are left for the caller.
     */
    public static ChatMessage createSendMessage() {
        ChatMessage msg = new ChatMessage();
        msg.setMsgID(AccountInfo.uniqueId());
        msg.setDirection(HMMessage.Direction.SEND);
        msg.setSendState(HMMessage.SendState.SENDING);
        msg.setReadState(HMMessage.ReadState.READ_YES);
        msg.setMsgTime(AccountInfo.currentTimeString());
        return msg;
    }

    /**
     * Incoming message: marked SEND and unread; msgID and msgTime stay null, so the caller must
     * fill them in.
     */
    public static ChatMessage createReceiveMessage(int conversatcionType) {
        ChatMessage msg = new ChatMessage();
        msg.setConversatcionType(conversatcionType);
        msg.setDirection(HMMessage.Direction.RECEIVE);
        msg.setSendState(HMMessage.SendState.SEND);
        msg.setReadState(HMMessage.ReadState.READ_NO);
        return msg;
    }

    public int getKeyID() {
        return keyID;
    }

    public void setKeyID(int keyID) {
        this.keyID = keyID;
    }

    public String getMsgID() {
        return msgID;
    }

    public void setMsgID(String msgID) {
        this.msgID = msgID;
    }

    public int getConversatcionType() {
        return conversatcionType;
    }

    public void setConversatcionType(int conversatcionType) {
        this.conversatcionType = conversatcionType;
    }

    public HMMessage.Direction getDirection() {
        return direction;
    }

    public void setDirection(HMMessage.Direction direction) {
        this.direction = direction;
    }

    public HMMessage.SendState getSendState() {
        return sendState;
    }

    public void setSendState(HMMessage.SendState sendState) {
        this.sendState = sendState;
    }

    public HMMessage.ReadState getReadState() {
        return readState;
    }

    public void setReadState(HMMessage.ReadState readState) {
        this.readState = readState;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public TargetInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(TargetInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Parses only when nothing is cached and jsonInfo is non-empty; a TargetInfo set through
     * setTargetInfo is returned as is and jsonInfo is then never read.
     */
    public TargetInfo getTargetInfo() {
        if(targetInfo == null && !TextUtils.isEmpty(jsonInfo)) {
            targetInfo = parseTargetInfo();
        }
        return targetInfo;
    }

    public void setTargetInfo(TargetInfo targetInfo) {
        this.targetInfo = targetInfo;
    }

    public String getJsonInfo() {
        return jsonInfo;
    }

    public void setJsonInfo(String jsonInfo) {
        this.jsonInfo = jsonInfo;
    }

    /**
     * Reads the keys id, name, loginName, avatar and sex, where optString yields "" for a missing
     * key. The TargetInfo is created before parsing, so malformed JSON still returns an empty
     * non-null object that gets cached, and jsonInfo is left unchanged.
     */
    private TargetInfo parseTargetInfo() {
        TargetInfo targetInfo = null;
        try {
            targetInfo = new TargetInfo();
            JSONObject object = new JSONObject(getJsonInfo());
            targetInfo.setId(object.optString("id"));
            targetInfo.setName(object.optString("name"));
            targetInfo.setLoginName(object.optString("loginName"));
            targetInfo.setAvatar(object.optString("avatar"));
            targetInfo.setSex(object.optString("sex"));
            // After this, getJsonInfo returns "" instead of the original JSON.
            setJsonInfo("");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return targetInfo;
    }
}
