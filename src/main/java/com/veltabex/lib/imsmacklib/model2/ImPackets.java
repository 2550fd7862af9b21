/*
 * Plain holders for the four packet kinds that ChatListenerDispatcher passes to listeners. Each
 * class keeps its constructor values and exposes them through getters that share the names
 * getConversationType and getTargetId across the classes, whatever field each getter reads.
 */
package com.veltabex.lib.imsmacklib.model2;

import java.util.List;

public class ImPackets {
    /**
     * getConversationType returns ackType and getTargetId returns msgId.
     */
    public static class MessageAck {
        int ackType;
        String msgId;

        public MessageAck(int ackType, String msgId) {
            this.ackType = ackType;
            this.msgId = msgId;
        }

        public int getConversationType() {
            return ackType;
        }

        public String getTargetId() {
            return msgId;
        }
    }

    public static class RosterUpdate {
        /**
         * The default 0 is always overwritten, because the only constructor sets type.
         */
        private int type = 0;
        private String jid;// 用户账号
        private String name;// 用户名

        public RosterUpdate(int type, String jid, String name) {
            this.type = type;
            this.jid = jid;
            this.name = name;
        }

        public int getConversationType() {
            return type;
        }

        public String getTargetId() {
            return jid;
        }

        /**
         * getDraft returns the name field.
         */
        public String getDraft() {
            return name;
        }
    }

    /**
     * getConversationType returns status, getTargetId returns account, and getMessageIds returns
     * contacts.
     */
    public static class PresenceUpdate {
        int status;
        String account;
        /**
         * Stored as the passed list, not a copy, so later changes to that list show through
         * getMessageIds().
         */
        List<String> contacts;

        public PresenceUpdate(int status, String account, List<String> contacts) {
            this.status = status;
            this.account = account;
            this.contacts = contacts;
        }

        public List<String> getMessageIds() {
            return contacts;
        }

        public int getConversationType() {
            return status;
        }

        public String getTargetId() {
            return account;
        }
    }

    /**
     * getConversationType returns syncType and getTargetId returns syncKey.
     */
    public static class SyncRequest {
        int syncType;
        String syncKey;

        public SyncRequest(int syncType, String syncKey) {
            this.syncType = syncType;
            this.syncKey = syncKey;
        }

        public int getConversationType() {
            return syncType;
        }

        public String getTargetId() {
            return syncKey;
        }
    }
}
