/*
 * Keeps one summary row per conversation in table t_last_msg, keyed by the pair of target ID and
 * conversation type, holding the latest message, draft, unread count and the top and mute flags.
 * The reads and updateDraft get the database from the shared static helper themselves and release
 * it afterwards. The other write methods use a SQLiteDatabase passed in by the caller and never
 * release it, so the caller owns acquiring, transactions and release for them. Message-driven
 * updates build an HMConversation from a message and pass it to saveConversation, which updates
 * the matching row or inserts a new one. Every instance method is synchronized on the instance.
 */
package com.veltabex.lib.imsmacklib.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.veltabex.lib.imsmacklib.database.ChatDatabaseManager;
import com.veltabex.lib.imsmacklib.message.HMConversation;
import com.veltabex.lib.imsmacklib.message.HMMessage;
import com.veltabex.lib.imsmacklib.message.MessageBody;
import com.veltabex.lib.imsmacklib.message.TargetInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近会话列表数据访问类。
 */
public class ConversationDao {

    /**
     * Assigned on every getInstance call rather than in the constructor, so an instance must be
     * reached through getInstance at least once before any method runs; until then the field holds
     * null.
     */
    static ChatDatabaseManager databaseHelper;
    private final String idColumn = "_id";
    private final String messageIdColumn = "messageID";//消息id
    private final String targetIdColumn = "targetID";//对方ID
    private final String titleColumn = "conversationTitle";//消息头部标题
    private final String userLoginNameColumn = "userLoginName";//用户账号名
    private final String avatarColumn = "avatar";//用户头像
    private final String conversationTypeColumn = "conversationType";//会话类型
    private final String messageTypeColumn = "messageType";//消息类型
    private final String contentColumn = "content";//消息内容
    private final String draftColumn = "draft";//草稿
    private final String timeColumn = "time";//发送消息时间
    private final String unreadCountColumn = "unreadMessageCount";//未读消息数
    private final String sendStatusColumn = "sendStatus";//消息发送状态
    /**
     * The isTop and isNoDisturb flags are stored as integers; writes use 1 or 0, and reads treat
     * only 1 as true.
     */
    private final String isTopColumn = "isTop";//是否置顶
    private final String isNoDisturbColumn = "isNoDisturb";//是否消息免打扰

    public ConversationDao() {
    }

    /**
     * Get an instance of the Database Accessing Class
     *
     * @return The instance of the class
     */
    public static synchronized ConversationDao getInstance() {
        // Refreshes the shared helper on each call; the holder class below creates the instance
        // only once.
        databaseHelper = ChatDatabaseManager.getInstance();
        return SingletonHolder.INSTANCE;
    }

    /**
     * 加载login 后 会话列表
     */
    public synchronized List<HMConversation> loadConversations() {
        SQLiteDatabase database = databaseHelper.getDatabase();
        List<HMConversation> result = new ArrayList<>();
        // Only this method checks that the table exists; when it is missing, the method returns an
        // empty list and still releases the database below.
        if (null != database && database.isOpen() && databaseHelper.tableExists(database, "t_last_msg")) {
            // Wraps the read in a transaction. The finally block ends it whether or not
            // setTransactionSuccessful was reached.
            database.beginTransaction();
            try {
                // Orders by the time column descending, so the newest conversation comes first in
                // the list.
                Cursor cursor = database.query("t_last_msg", null, null, null, null, null, timeColumn + " desc");
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        HMConversation c = new HMConversation();
                        c.setMsgId(cursor.getString(cursor.getColumnIndex(messageIdColumn)));
                        c.setTargetId(cursor.getString(cursor.getColumnIndex(targetIdColumn)));
                        c.setName(cursor.getString(cursor.getColumnIndex(titleColumn)));
                        c.setLoginName(cursor.getString(cursor.getColumnIndex(userLoginNameColumn)));
                        c.setAvatar(cursor.getString(cursor.getColumnIndex(avatarColumn)));
                        c.setType(cursor.getInt(cursor.getColumnIndex(conversationTypeColumn)));
                        int msgType = cursor.getInt(cursor.getColumnIndex(messageTypeColumn));
                        String content = cursor.getString(cursor.getColumnIndex(contentColumn));
                        c.setMsgType(msgType);
                        // The content column holds the string written by toLocalBody; it is turned
                        // back into a MessageBody using the stored message type and PLAY_YES.
                        MessageBody body = MessageBody.createJsonBody(msgType, HMMessage.PlayState.PLAY_YES, content);
                        c.setContent(body);
                        c.setDraft(cursor.getString(cursor.getColumnIndex(draftColumn)));
                        c.setMsgTime(cursor.getString(cursor.getColumnIndex(timeColumn)));
                        c.setUnreadCount(cursor.getInt(cursor.getColumnIndex(unreadCountColumn)));
                        c.setSendState(HMMessage.SendState.setValue(cursor.getInt(cursor.getColumnIndex(sendStatusColumn))));
                        // Any stored value other than 1, including 0, reads as false.
                        c.setTopped(cursor.getInt(cursor.getColumnIndex(isTopColumn)) == 1);
                        c.setMuted(cursor.getInt(cursor.getColumnIndex(isNoDisturbColumn)) == 1);
                        result.add(c);
                    }
                }
                cursor.close();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
        // Called even when getDatabase returned null or the database was closed, so each
        // getDatabase call here is paired with one release.
        databaseHelper.releaseDatabase();
        return result;
    }

    /**
     * 获取会话
     *
     * @param type     会话类型
     * @param targetId 会话对方ID
     */
    public synchronized HMConversation queryConversation(int type, String targetId) {
        HMConversation conversation = null;
        SQLiteDatabase database = databaseHelper.getDatabase();
        if (null != database && database.isOpen()) {
            // The integer type is bound as a string argument, so type 1 with target "abc" gives
            // the arguments ["abc", "1"].
            Cursor cursor = database.query("t_last_msg", null, targetIdColumn + "=? and " + conversationTypeColumn + "=?", new String[]{targetId, type + ""}, null, null, null);
            if (cursor.getCount() > 0) {
                // If several rows matched, each pass overwrites the result and the last row wins;
                // with no match the method returns null.
                while (cursor.moveToNext()) {
                    conversation = new HMConversation();
                    conversation.setMsgId(cursor.getString(cursor.getColumnIndex(messageIdColumn)));
                    conversation.setTargetId(cursor.getString(cursor.getColumnIndex(targetIdColumn)));
                    conversation.setName(cursor.getString(cursor.getColumnIndex(titleColumn)));
                    conversation.setLoginName(cursor.getString(cursor.getColumnIndex(userLoginNameColumn)));
                    conversation.setAvatar(cursor.getString(cursor.getColumnIndex(avatarColumn)));
                    conversation.setType(cursor.getInt(cursor.getColumnIndex(conversationTypeColumn)));
                    int msgType = cursor.getInt(cursor.getColumnIndex(messageTypeColumn));
                    String content = cursor.getString(cursor.getColumnIndex(contentColumn));
                    conversation.setMsgType(msgType);
                    com.veltabex.lib.imsmacklib.message.MessageBody body = com.veltabex.lib.imsmacklib.message.MessageBody.createJsonBody(msgType, HMMessage.PlayState.PLAY_YES, content);
                    conversation.setContent(body);
                    conversation.setDraft(cursor.getString(cursor.getColumnIndex(draftColumn)));
                    conversation.setMsgTime(cursor.getString(cursor.getColumnIndex(timeColumn)));
                    conversation.setUnreadCount(cursor.getInt(cursor.getColumnIndex(unreadCountColumn)));
                    conversation.setSendState(HMMessage.SendState.setValue(cursor.getInt(cursor.getColumnIndex(sendStatusColumn))));
                    conversation.setTopped(cursor.getInt(cursor.getColumnIndex(isTopColumn)) == 1);
                    conversation.setMuted(cursor.getInt(cursor.getColumnIndex(isNoDisturbColumn)) == 1);
                }
            }
            cursor.close();
        }
        databaseHelper.releaseDatabase();
        return conversation;
    }

    /**
     * 通过消息更新会话
     */
    public synchronized void updateConversationByMessages(SQLiteDatabase database, List<HMMessage> messages) {
        // The list must not be empty: get(-1) on an empty list throws IndexOutOfBoundsException.
        // Only the last message supplies the conversation's content, time and state.
        HMMessage last = messages.get(messages.size() - 1);
        HMConversation chatConversation = HMConversation.fromMessage(last);
        // If the last message was received, the whole batch size is added to the unread count: 5
        // messages ending in a received one add 5. If the last message was sent, nothing is added,
        // even when earlier messages in the batch were received.
        chatConversation.setUnreadCount(HMMessage.Direction.RECEIVE == last.getDirection() ? messages.size() : 0);
        saveConversation(database, chatConversation);
    }

    /**
     * 更新会话中最后一条消息状态
     */
    public synchronized void updateLastMessage(SQLiteDatabase database, int conversationType, String targetId, HMMessage lastMessage) {
        // Updates only an existing row and never inserts one. The title, avatar, draft, unread
        // count and flags are left as stored.
        boolean exits = databaseHelper.hasRows(database, "t_last_msg", targetIdColumn + "=? and " + conversationTypeColumn + "=?", new String[]{targetId, conversationType + ""});
        if (exits) {
            ContentValues values = new ContentValues();
            values.put(messageIdColumn, lastMessage.getMsgId());
            values.put(conversationTypeColumn, lastMessage.getConversationType());
            values.put(messageTypeColumn, lastMessage.getMsgType());
            values.put(contentColumn, lastMessage.getBody().toLocalBody());
            values.put(timeColumn, lastMessage.getMsgTime());
            values.put(sendStatusColumn, lastMessage.getSendState().getValue());
            database.update("t_last_msg", values, targetIdColumn + "=? and " + conversationTypeColumn + "=?", new String[]{targetId, conversationType + ""});
        }
    }

    /**
     * 通过消息更新会话
     */
    public synchronized void updateConversationFromMessage(SQLiteDatabase database, HMMessage message) {
        // Each received message adds 1 to the stored unread count through saveConversation's
        // increment branch; a sent message adds nothing.
        HMConversation conversation = HMConversation.fromMessage(message);
        // update unread count
        conversation.setUnreadCount(HMMessage.Direction.RECEIVE == message.getDirection() ? 1 : 0);
        saveConversation(database, conversation);
    }

    /**
     * 保存会话
     * 1.存在 更新会话
     * 2.不存在 新建会话
     */
    public synchronized void saveConversation(SQLiteDatabase database, HMConversation conversation) {
        // These columns are written in both branches; they are collected before the existence
        // check.
        ContentValues values = new ContentValues();
        values.put(messageIdColumn, conversation.getMsgId());
        values.put(targetIdColumn, conversation.getTargetId());
        values.put(titleColumn, conversation.getName());
        values.put(userLoginNameColumn, conversation.getLoginName());
        values.put(avatarColumn, conversation.getAvatar());
        values.put(conversationTypeColumn, conversation.getType());
        values.put(messageTypeColumn, conversation.getMsgType());
        values.put(contentColumn, conversation.getContent().toLocalBody());
        values.put(timeColumn, conversation.getMsgTime());
        values.put(sendStatusColumn, conversation.getSendState().getValue());
        boolean exits = databaseHelper.hasRows(database, "t_last_msg", targetIdColumn + "=? and " + conversationTypeColumn + "=?", new String[]{conversation.getTargetId(), conversation.getType() + ""});
        if (exits) {
            // On update the draft is written only when it is non-empty, so a null or empty draft
            // keeps the stored draft instead of clearing it.
            if (!TextUtils.isEmpty(conversation.getDraft())) {
                values.put(draftColumn, conversation.getDraft());
            }
            // This update leaves isTop, isNoDisturb and the unread count untouched, so the user's
            // flags survive new messages.
            database.update("t_last_msg", values, targetIdColumn + "=? and " + conversationTypeColumn + "=?", new String[]{conversation.getTargetId(), conversation.getType() + ""});
            // update unread count
            if (conversation.getUnreadCount() > 0) {
                // Adds to the stored value inside SQL rather than overwriting it: stored 3 plus an
                // unread count of 2 gives 5. The count is an int concatenated into the statement,
                // while the target and type are bound as arguments.
                database.execSQL("update t_last_msg set " + unreadCountColumn + "=" + unreadCountColumn + "+" + conversation.getUnreadCount() + " where " + targetIdColumn + "=? and " + conversationTypeColumn + "=?", new String[]{conversation.getTargetId(), conversation.getType() + ""});
            }
        } else {
            // Only a new row takes its flags and starting unread count from the object itself.
            values.put(isTopColumn, conversation.isTopped() ? 1 : 0);
            values.put(isNoDisturbColumn, conversation.isMuted() ? 1 : 0);
            values.put(draftColumn, conversation.getDraft());
            values.put(unreadCountColumn, conversation.getUnreadCount());
            database.insert("t_last_msg", null, values);
        }
    }

    /**
     * 更新草稿
     */
    public synchronized void updateDraft(int conversationType, TargetInfo targetInfo, String draft) {
        // Acquires its own database and releases it at the end, unlike the other write methods.
        SQLiteDatabase database = databaseHelper.getDatabase();
        if (null != database && database.isOpen()) {
            boolean exits = databaseHelper.hasRows(database, "t_last_msg", targetIdColumn + "=? and " + conversationTypeColumn + "=?", new String[]{targetInfo.getId(), conversationType + ""});
            if (exits) {
                ContentValues values = new ContentValues();
                values.put(draftColumn, draft);
                database.update("t_last_msg", values, targetIdColumn + "=? and " + conversationTypeColumn + "=?", new String[]{targetInfo.getId(), conversationType + ""});
            } else {
                // With no row yet, a conversation holding only the draft is created and goes
                // through saveConversation's insert branch.
                HMConversation conversation = HMConversation.create(conversationType, targetInfo, draft);
                saveConversation(database, conversation);
            }
        }
        databaseHelper.releaseDatabase();
    }

    /**
     * 更新未读消息数量
     *
     * @param read true 未读消息数量-1 false 清空未读消息
     */
    public synchronized void updateUnreadCount(SQLiteDatabase database, String targetID, int conversationType, boolean read) {
        // Nothing changes when no row matches.
        boolean exits = databaseHelper.hasRows(database, "t_last_msg", targetIdColumn + "=? and " + conversationTypeColumn + "=?", new String[]{targetID, conversationType + ""});
        if (exits) {
            if (read) {
                // A read of true subtracts one in SQL (4 becomes 3); false sets the count to 0
                // through the update below.
                database.execSQL("update t_last_msg set " + unreadCountColumn + "=" + unreadCountColumn + "-1 where " + targetIdColumn + "=? and " + conversationTypeColumn + "=?", new String[]{targetID, conversationType + ""});
            } else {
                ContentValues values = new ContentValues();
                values.put(unreadCountColumn, 0);
                database.update("t_last_msg", values, targetIdColumn + "=? and " + conversationTypeColumn + "=?", new String[]{targetID, conversationType + ""});
            }
        }
    }

    /**
     * 更新最近会话发送状态
     *
     * @param msgID msgID
     */
    public synchronized void updateSendStatus(SQLiteDatabase database, String msgID, HMMessage.SendState sendState) {
        ContentValues values = new ContentValues();
        values.put(sendStatusColumn, sendState.getValue());
        // Matches on the message ID column, so only a conversation whose stored last message is
        // msgID changes. Once a newer message replaces it, no row is updated.
        database.update("t_last_msg", values, messageIdColumn + "=?", new String[]{msgID});
    }

    /**
     * 删除会话
     */
    public synchronized void deleteConversation(SQLiteDatabase database, String targetId, int type) {
        // Removes only the summary row for the target and type pair.
        database.delete("t_last_msg", targetIdColumn + "=? and " + conversationTypeColumn + "=?", new String[]{targetId, type + ""});
    }

    /**
     * The JVM initializes this holder on first access, so the instance is built once and lazily.
     */
    private static class SingletonHolder {
        static ConversationDao INSTANCE = new ConversationDao();
    }
}
