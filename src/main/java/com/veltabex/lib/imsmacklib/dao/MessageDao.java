/*
 * Stores individual chat messages in t_chat_msg, one row per message ID. Each row holds the
 * direction, conversation type, message type, send, play and read states, the time, the target
 * info as JSON and the body serialized by toLocalBody. Saving a message inserts the row through
 * insertMessageRow and then, in the same transaction, calls ConversationDao to refresh the
 * matching t_last_msg row, so the message list and the conversation list change together. Methods
 * that fetch their own connection from ChatDatabaseManager release it afterwards; the others take
 * the caller's database and leave transactions to it. Rows are read back into HMMessage objects
 * through ChatMessage plus a MessageBody rebuilt from the stored type, play state and content.
 */
package com.veltabex.lib.imsmacklib.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltabex.lib.imsmacklib.database.ChatDatabaseManager;
import com.veltabex.lib.imsmacklib.model.ChatMessageResult;
import com.veltabex.lib.imsmacklib.message.ChatMessage;
import com.veltabex.lib.imsmacklib.message.HMMessage;
import com.veltabex.lib.imsmacklib.message.TargetInfo;
import com.veltabex.lib.imsmacklib.message.body.NoticeBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 消息数据访问类。
 */
public class MessageDao {

    /**
     * INSTANCE is created once, when this holder class is first initialized by getInstance.
     */
    private static class SingletonHolder {
        static MessageDao INSTANCE = new MessageDao();
    }

    /**
     * Get an instance of the Database Accessing Class
     *
     * @return The instance of the class
     */
    public static MessageDao getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Static and set by the constructor, so it is filled once the holder creates the instance.
     */
    private static ChatDatabaseManager databaseHelper;
    /**
     * _id is the row key that insert returns. Paging and the newest-message lookup filter and sort
     * on it rather than on time.
     */
    private final String idColumn = "_id";
    /**
     * Message IDs are treated as unique: insertMessageRow skips any message whose ID already has a
     * row, and the updates and deletes match on it.
     */
    private final String msgIdColumn = "msgID";//消息id
    private final String operIdColumn = "operID";//对手id
    private final String msgFromColumn = "msgFrom";//消息方向
    private final String chatTypeColumn = "chatType";//会话类型
    private final String msgTypeColumn = "msgType";//消息类型
    private final String sendStateColumn = "sendState";//发送状态
    private final String playStateColumn = "playState";//播放状态
    private final String readStateColumn = "readState";//阅读状态
    private final String contentColumn = "content";//消息内容
    private final String timeColumn = "time";//发送时间
    private final String baseInfoColumn = "baseInfo";//基础信息

    public MessageDao() {
        databaseHelper = ChatDatabaseManager.getInstance();
    }

    /**
     * ChatPage的获取历史数据
     */
    public synchronized List<HMMessage> loadMessagesBefore(String operID, int minID, int limit) {
        // Pages backwards through one conversation: rows whose _id is below minID, newest first,
        // at most limit rows. With minID 100 and limit 20 it returns up to 20 rows counting down
        // from _id 99, and passing the smallest key ID returned as the next minID continues the
        // paging.
        SQLiteDatabase database = databaseHelper.getDatabase();
        List<HMMessage> result = new ArrayList<>();
        if (null != database && database.isOpen()) {
            database.beginTransaction();
            try {
                if (databaseHelper.tableExists(database, "t_chat_msg")) {
                    // The limit is written as offset 0 and count limit and concatenated into the
                    // SQL, while operID, the type and minID are bound.
                    String limitStr = "0," + limit;
                    // Only chatType 0 is queried, and each message built below is given
                    // conversation type 0 to match.
                    Cursor cursor = database.rawQuery("select t_chat_msg.* from t_chat_msg where operID=? and chatType=? and _id<? order by _id desc limit " + limitStr, new String[]{operID, "0", minID + ""});
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            ChatMessage chatMessage = new ChatMessage();
                            chatMessage.setConversatcionType(0);
                            chatMessage.setKeyID(cursor.getInt(cursor.getColumnIndex(idColumn)));
                            chatMessage.setMsgID(cursor.getString(cursor.getColumnIndex(msgIdColumn)));
                            chatMessage.setDirection(HMMessage.Direction.setValue(cursor.getInt(cursor.getColumnIndex(msgFromColumn))));
                            HMMessage.SendState sendState = HMMessage.SendState.setValue(cursor.getInt(cursor.getColumnIndex(sendStateColumn)));
                            // A row still stored as SENDING is returned as FAILED, and the stored
                            // value is left as it is.
                            if (HMMessage.SendState.SENDING == sendState) {
                                sendState = HMMessage.SendState.FAILED;
                            }
                            chatMessage.setSendState(sendState);
                            chatMessage.setReadState(HMMessage.ReadState.setValue(cursor.getInt(cursor.getColumnIndex(readStateColumn))));
                            chatMessage.setMsgTime(cursor.getString(cursor.getColumnIndex(timeColumn)));
                            chatMessage.setJsonInfo(cursor.getString(cursor.getColumnIndex(baseInfoColumn)));

                            // HMMessage wraps the ChatMessage fields, and its body is set
                            // separately from the stored type, play state and content.
                            HMMessage message = new HMMessage(chatMessage);
                            int msgType = cursor.getInt(cursor.getColumnIndex(msgTypeColumn));
                            String content = cursor.getString(cursor.getColumnIndex(contentColumn));
                            HMMessage.PlayState playState = HMMessage.PlayState.setValue(cursor.getInt(cursor.getColumnIndex(playStateColumn)));
                            com.veltabex.lib.imsmacklib.message.MessageBody body = com.veltabex.lib.imsmacklib.message.MessageBody.createJsonBody(msgType, playState, content);
                            message.setBody(body);
                            result.add(message);
                        }
                    }
                    cursor.close();
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
        // Released on every path, including when the database was null or closed.
        databaseHelper.releaseDatabase();
        return result;
    }

    /**
     * 获取最新消息
     *
     * @param operID 对手id
     * @param type   消息列表会话类型
     */
    public synchronized HMMessage queryLastMessage(SQLiteDatabase db, int type, String operID) {
        // Returns the row with the highest _id for the given target and type, or null when there
        // is none. Uses the caller's database and does not release it.
        HMMessage message = null;
        // The limit "0,1" keeps only the first row of the descending order.
        Cursor cursor = db.query("t_chat_msg", null, operIdColumn + "=? and " + chatTypeColumn + "=?", new String[]{operID, type + ""}, null, null, idColumn + " desc", "0,1");
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ChatMessage chatMessage = new ChatMessage();
                // The requested type is copied in, unlike loadMessagesBefore, which always sets 0.
                chatMessage.setConversatcionType(type);
                chatMessage.setKeyID(cursor.getInt(cursor.getColumnIndex(idColumn)));
                chatMessage.setMsgID(cursor.getString(cursor.getColumnIndex(msgIdColumn)));
                chatMessage.setDirection(HMMessage.Direction.setValue(cursor.getInt(cursor.getColumnIndex(msgFromColumn))));
                HMMessage.SendState sendState = HMMessage.SendState.setValue(cursor.getInt(cursor.getColumnIndex(sendStateColumn)));
                // Same mapping as in loadMessagesBefore: a stored SENDING state is returned as
                // FAILED.
                if (HMMessage.SendState.SENDING == sendState) {
                    sendState = HMMessage.SendState.FAILED;
                }
                chatMessage.setSendState(sendState);
                chatMessage.setReadState(HMMessage.ReadState.setValue(cursor.getInt(cursor.getColumnIndex(readStateColumn))));
                chatMessage.setMsgTime(cursor.getString(cursor.getColumnIndex(timeColumn)));
                chatMessage.setJsonInfo(cursor.getString(cursor.getColumnIndex(baseInfoColumn)));

                message = new HMMessage(chatMessage);
                int msgType = cursor.getInt(cursor.getColumnIndex(msgTypeColumn));
                String content = cursor.getString(cursor.getColumnIndex(contentColumn));
                HMMessage.PlayState playState = HMMessage.PlayState.setValue(cursor.getInt(cursor.getColumnIndex(playStateColumn)));
                com.veltabex.lib.imsmacklib.message.MessageBody body = com.veltabex.lib.imsmacklib.message.MessageBody.createJsonBody(msgType, playState, content);
                message.setBody(body);
            }
        }
        cursor.close();
        return message;
    }

    /**
     * 缓存消息
     *
     * @return 插入数据库的行ID，未插入时为-1
     */
    public synchronized long saveMessage(HMMessage message) {
        // Returns -1 when the database is unavailable or the message ID is already stored, and in
        // both cases the conversation row is not touched.
        SQLiteDatabase database = databaseHelper.getDatabase();
        long lastRowID = -1;
        if (null != database && database.isOpen()) {
            // The insert, the optional delete and the conversation update share one transaction,
            // so if any step throws, endTransaction rolls all of them back.
            database.beginTransaction();
            try {
                lastRowID = insertMessageRow(database, message);
                if (lastRowID > -1) {
                    //添加会话
                    if (11 == message.getMsgType()) {// cancel msg
                        NoticeBody cNotice = (NoticeBody) message.getBody();
                        if (1 == cNotice.getType()) {
                            database.delete("t_chat_msg", msgIdColumn + "=?", new String[]{cNotice.getMsg_id()});
                        }
                    }
                    // ConversationDao writes through the same database and transaction, and a
                    // received message adds one to the unread count.
                    ConversationDao.getInstance().updateConversationFromMessage(database, message);
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
        databaseHelper.releaseDatabase();
        return lastRowID;
    }

    /**
     * 批量缓存消息
     */
    public synchronized Map<String, List<HMMessage>> saveMessagesByGroup(SQLiteDatabase read, Map<String, List<HMMessage>> messageGroup) {
        // Each map entry is one batch. Messages already stored are skipped, and the rest receive
        // their new row ID as key ID. Runs on the caller's database without a transaction of its
        // own.
        Map<String, List<HMMessage>> chatGroup = new HashMap<>();
        Iterator<Map.Entry<String, List<HMMessage>>> it = messageGroup.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, List<HMMessage>> itEntry = it.next();
            List<HMMessage> saveValue = new ArrayList<>();
            List<HMMessage> messages = itEntry.getValue();
            for (HMMessage message : messages) {
                long lastRowID = insertMessageRow(read, message);
                if (lastRowID > -1) {
                    // The long row ID is narrowed to int for the key ID.
                    message.setKeyId((int) lastRowID);
                    saveValue.add(message);
                }
            }
            if (saveValue.size() > 0) {
                // The result key is the input key prefixed with "private", so key "42" becomes
                // "private42". Entries with nothing newly stored are left out.
                chatGroup.put("private" + itEntry.getKey(), saveValue);
                // Only the newly stored messages reach the conversation update. The last of them
                // becomes the preview, and if it was received the unread count grows by their
                // number.
                ConversationDao.getInstance().updateConversationByMessages(read, saveValue);
            }
        }
        return chatGroup;
    }

    /**
     * 缓存消息
     */
    public synchronized long saveMessageAndRefresh(HMMessage message) {
        // Follows the same steps as saveMessage: insert, the delete for type 11 notices of type 1,
        // then the conversation update, all in one transaction. Returns the new row ID or -1.
        SQLiteDatabase database = databaseHelper.getDatabase();
        long lastRowID = -1;
        if (null != database && database.isOpen()) {
            database.beginTransaction();
            try {
                lastRowID = insertMessageRow(database, message);
                if (lastRowID > -1) {
                    //添加会话
                    if (11 == message.getMsgType()) {// cancel msg
                        NoticeBody cNotice = (NoticeBody) message.getBody();
                        if (1 == cNotice.getType()) {
                            database.delete("t_chat_msg", msgIdColumn + "=?", new String[]{cNotice.getMsg_id()});
                        }
                    }
                    ConversationDao.getInstance().updateConversationFromMessage(database, message);
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
        databaseHelper.releaseDatabase();
        return lastRowID;
    }

    /**
     * 插入一行数据
     */
    public synchronized long insertMessageRow(SQLiteDatabase database, HMMessage message) {
        // Returns -1 without writing when a row with the same message ID exists. Otherwise it
        // returns what SQLiteDatabase.insert gives, which is also -1 when the insert fails.
        long lastRowId = -1;
        // The target's ID fills operID and its whole JSON form fills baseInfo, which the read
        // methods pass back to ChatMessage.setJsonInfo.
        TargetInfo info = message.getTargetInfo();
        ContentValues values = new ContentValues();
        values.put(msgIdColumn, message.getMsgId());
        values.put(operIdColumn, info.getId());
        values.put(msgFromColumn, message.getDirection().getValue());
        values.put(chatTypeColumn, message.getConversationType());
        values.put(msgTypeColumn, message.getMsgType());
        values.put(sendStateColumn, message.getSendState().getValue());
        values.put(playStateColumn, message.getPlayStatus().getValue());
        values.put(readStateColumn, message.getReadState().getValue());
        values.put(timeColumn, message.getMsgTime());
        values.put(baseInfoColumn, info.toJson());
        values.put(contentColumn, message.getBody().toLocalBody());

        // Existence is checked by message ID alone, whatever the target or conversation type.
        boolean exits = databaseHelper.hasRows(database, "t_chat_msg", msgIdColumn + "=?", new String[]{message.getMsgId()});
        if (!exits) {
            lastRowId = database.insert("t_chat_msg", null, values);
        }
        return lastRowId;
    }

    /**
     * 搜索聊天记录
     */
    public synchronized ChatMessageResult queryTextMessages(String operId, String msgId) {
        // Collects the content of every message of type 1 in chatType 0 for the target, oldest
        // first by _id, and records where msgId falls in that list; if msgId is the third such
        // row, the position is 2. When msgId is not among them the position keeps its default 0,
        // and when no rows match the contents stay null. msgId must be non-null for the equals
        // call.
        ChatMessageResult result = new ChatMessageResult();
        List<String> content = new ArrayList<>();
        SQLiteDatabase database = databaseHelper.getDatabase();
        database.beginTransaction();
        try {
            Cursor cursor = database.query("t_chat_msg", new String[]{msgIdColumn, contentColumn}, operIdColumn + "=? and " + chatTypeColumn + "=? and " + msgTypeColumn + "=?", new String[]{operId, "0", "1"}, null, null, idColumn + " asc");
            if (cursor.getCount() > 0) {
                int index = 0;
                while (cursor.moveToNext()) {
                    String message = cursor.getString(cursor.getColumnIndex(contentColumn));
                    String rowMsgId = cursor.getString(cursor.getColumnIndex(msgIdColumn));
                    content.add(message);
                    if (msgId.equals(rowMsgId)) {
                        result.setPosition(index);
                    }
                    index++;
                }
                // The cast holds because content was created as an ArrayList above.
                result.setContents((ArrayList<String>) content);
            }
            cursor.close();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        databaseHelper.releaseDatabase();
        return result;
    }

    /**
     * 批量删除聊天记录
     *
     * @param operID 对手
     */
    public synchronized void deleteMessages(SQLiteDatabase database, String operID, List<String> messageIds) {
        // Each ID is deleted by its own statement on msgID, and IDs with no row are ignored.
        for (String messageId : messageIds) {
            database.delete("t_chat_msg", msgIdColumn + "=?", new String[]{messageId});
        }
    }

    /**
     * 删除会话消息
     */
    public synchronized void deleteConversationMessages(SQLiteDatabase database, String operID, int conversationType) {
        // Removes every message for the target and type, while ConversationDao.deleteConversation
        // handles the t_last_msg row.
        database.delete("t_chat_msg", operIdColumn + "=? and " + chatTypeColumn + "=?", new String[]{operID, conversationType + ""});
    }

    /**
     * 更新消息内容
     */
    public synchronized void updateMessageContent(String msgId, String msgContent) {
        // Overwrites the stored content string of the message with that ID, and the connection is
        // released on both branches.
        SQLiteDatabase database = databaseHelper.getDatabase();
        if (null != database && database.isOpen()) {
            ContentValues values = new ContentValues();
            values.put(contentColumn, msgContent);
            database.update("t_chat_msg", values, msgIdColumn + "=?", new String[]{msgId});
            databaseHelper.releaseDatabase();
        } else {
            databaseHelper.releaseDatabase();
        }
    }

    /**
     * 更新消息发送状态
     *
     * @param msgID msgID
     */
    public synchronized void updateSendState(SQLiteDatabase database, String msgID, HMMessage.SendState state) {
        // Changes only t_chat_msg. ConversationDao.updateSendStatus updates the preview row for
        // the same message ID.
        ContentValues values = new ContentValues();
        values.put(sendStateColumn, state.getValue());
        database.update("t_chat_msg", values, msgIdColumn + "=?", new String[]{msgID});
    }

    /**
     * 更新消息阅读状态
     *
     * @param msgId   已经read 的消息id
     * @param markAll true 只标记msgId对应的未读消息 false 标记全部未读消息
     */
    public synchronized void markRead(SQLiteDatabase database, String operID, String msgId, boolean markAll) {
        // Both branches change only rows of chatType 0 for the given target that are still
        // READ_NO. When markAll is true the update also filters on msgId, so only rows with that
        // ID change; when false every unread row for the target becomes READ_YES.
        ContentValues values = new ContentValues();
        values.put(readStateColumn, HMMessage.ReadState.READ_YES.getValue());
        if (markAll) {
            database.update("t_chat_msg", values, operIdColumn + "=? and " + chatTypeColumn + "=? and " + readStateColumn + "=? and " + msgIdColumn + "=?", new String[]{operID, "0",
                    HMMessage.ReadState.READ_NO.getValue() + "", msgId});
        } else {
            database.update("t_chat_msg", values, operIdColumn + "=? and " + chatTypeColumn + "=? and " + readStateColumn + "=?", new String[]{operID, "0",
                    HMMessage.ReadState.READ_NO.getValue() + ""});
        }
    }
}
