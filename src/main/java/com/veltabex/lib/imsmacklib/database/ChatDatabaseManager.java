/*
 * Gives chat code one process-wide gateway to the current user's chat database. getInstance lazily
 * builds a ChatDatabaseHelper from the logged-in name and the context stored by setContext. Write
 * operations then borrow the shared SQLiteDatabase with getDatabase, hand it to MessageDao and
 * ConversationDao inside a transaction, and return it with releaseDatabase; a counter closes the
 * connection when the last borrower returns it. Only chatType 0 reaches the message table; other
 * types touch at most the conversation table or return -1/null. reset drops the helper so that the
 * next getInstance binds to whichever user is then logged in.
 */
package com.veltabex.lib.imsmacklib.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.veltabex.lib.imsmacklib.dao.ConversationDao;
import com.veltabex.lib.imsmacklib.dao.MessageDao;
import com.veltabex.lib.imsmacklib.model.ChatMessageResult;
import com.veltabex.lib.imsmacklib.message.HMMessage;
import com.veltabex.lib.imsmacklib.manager.UserSession;
import com.veltabex.lib.imsmacklib.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ChatDatabaseManager {
    /**
     * Stays null until a non-empty login name and a context are available; while null, getDatabase
     * returns null and every write method becomes a no-op.
     */
    private ChatDatabaseHelper chatHelper;
    private Context context;
    private SQLiteDatabase database;
    /**
     * Number of outstanding getDatabase calls not yet matched by releaseDatabase.
     */
    private AtomicInteger openCount = new AtomicInteger();

    /**
     * Double-checked creation under the class lock. If setContext has not run, DatabasePaths
     * throws on the null context; the exception is caught and logged, and the helper stays null so
     * that a later getInstance tries again.
     */
    private void openHelper() {
        if (chatHelper == null) {
            synchronized (ChatDatabaseManager.class) {
                if (chatHelper == null) {
                    try {
                        String loginName = UserSession.getInstance().getLoginName();
                        Logger.info("chatdb", "SmackChatDatabaseManager==" + loginName);
                        if (!TextUtils.isEmpty(loginName)) {
                            chatHelper = new ChatDatabaseHelper(context, loginName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.info("chatdb", "SmackChatDatabaseManager error==" + Log.getStackTraceString(e));
                    }
                }
            }
        }
    }

    /**
     * Every call re-runs openHelper, so a helper missing because no one was logged in is created
     * as soon as a login name exists.
     */
    public static synchronized ChatDatabaseManager getInstance() {
        ChatDatabaseManager chatdbManager = SingletonHolder.instance;
        chatdbManager.openHelper();
        return chatdbManager;
    }

    /**
     * Must run before the first getInstance that is meant to open a database, because openHelper
     * reads this context.
     */
    public static void setContext(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context exception");
        }
        SingletonHolder.instance.context = context;
    }

    // Reference-counted access: the first caller (re)opens the writable database.
    public SQLiteDatabase getDatabase() {
        SQLiteDatabase sQLiteDatabase = null;
        int count = openCount.incrementAndGet();
        Logger.info("chatdb", "getSQLiteDataBase==" + count + "==" + database + "==" + chatHelper);
        // Example: two nested borrowers give count 1, which calls getWritableDatabase, then count
        // 2, which reuses the same object. The null check reopens after reset has cleared the
        // reference even when the count is above 1.
        if (count == 1 || database == null) {
            if (chatHelper != null) {
                database = chatHelper.getWritableDatabase();
                sQLiteDatabase = database;
            }
        } else {
            sQLiteDatabase = database;
        }
        return sQLiteDatabase;
    }

    /**
     * Releasing from 2 to 1 keeps the connection open; only the drop to 0 closes it. Each get must
     * be matched by exactly one release, including when get returned null, because get increments
     * in every case.
     */
    public void releaseDatabase() {
        if (openCount.decrementAndGet() == 0 && database != null) {
            database.close();
        }
    }

    /**
     * Delegates to MessageDao, which opens its own connection; any chatType other than 0 returns
     * -1 without writing.
     */
    public synchronized long saveMessage(HMMessage message) {
        long msgId;
        if (message.getConversationType() == 0) {
            msgId = MessageDao.getInstance().saveMessage(message);
        } else {
            msgId = -1;
        }
        return msgId;
    }

    /**
     * For chatType 0, calls MessageDao.updateMessageContent with the target and message ids;
     * nothing happens for other types.
     */
    public synchronized void deleteMessage(int chatType, String targetId, String messageId) {
        if (chatType == 0) {
            MessageDao.getInstance().updateMessageContent(targetId, messageId);
        }
    }

    /**
     * The conversation row is updated for every chatType, but the message row only for type 0.
     * Release runs even when the database was unavailable, so the count stays balanced.
     */
    public synchronized void updateMessage(int chatType, String operId, HMMessage.SendState sendStatus) {
        SQLiteDatabase database = getDatabase();
        if (!(database == null || !database.isOpen())) {
            if (chatType == 0) {
                MessageDao.getInstance().updateSendState(database, operId, sendStatus);
            }
            ConversationDao.getInstance().updateSendStatus(database, operId, sendStatus);
        }
        releaseDatabase();
    }

    /**
     * Within one transaction, for type 0 calls markRead on the target's messages and then
     * updateUnreadCount on its conversation. If either call throws, endTransaction rolls back both
     * and result stays false.
     */
    public synchronized boolean deleteChat(int chatType, String targetId) {
        boolean result;
        result = false;
        SQLiteDatabase database = getDatabase();
        if (!(database == null || !database.isOpen())) {
            database.beginTransaction();
            try {
                if (chatType == 0) {
                    MessageDao.getInstance().markRead(database, targetId, "", false);
                }
                ConversationDao.getInstance().updateUnreadCount(database, targetId, chatType, false);
                result = true;
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
        releaseDatabase();
        return result;
    }

    /**
     * Paged load delegated to MessageDao; returns null rather than an empty list for any type
     * other than 0.
     */
    public synchronized List<HMMessage> getMessages(int chatType, String targetId, int start, int limit) {
        return chatType == 0 ? MessageDao.getInstance().loadMessagesBefore(targetId, start, limit) : null;
    }

    public synchronized boolean deleteMessages(int chatType, String targetId, List<String> messageIds) {
        boolean result = false;
        SQLiteDatabase database = getDatabase();
        if (database != null && database.isOpen()) {
            database.beginTransaction();
            try {
                if (chatType == 0) {
                    MessageDao.getInstance().deleteMessages(database, targetId, messageIds);
                    // After the deletion, the newest remaining message decides the conversation
                    // row: if none is left, the conversation is deleted; otherwise its
                    // last-message fields are rewritten from that message.
                    HMMessage lastMessage = MessageDao.getInstance().queryLastMessage(database, chatType, targetId);
                    if (lastMessage == null) {
                        ConversationDao.getInstance().deleteConversation(database, targetId, chatType);
                    } else {
                        ConversationDao.getInstance().updateLastMessage(database, chatType, targetId, lastMessage);
                    }
                }
                result = true;
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
        releaseDatabase();
        return result;
    }

    /**
     * Deletes the target's messages (type 0 only) and its conversation row in one transaction, so
     * that neither is left without the other on failure.
     */
    public synchronized boolean removeChat(int chatType, String targetId) {
        boolean result = false;
        SQLiteDatabase database = getDatabase();
        if (database != null && database.isOpen()) {
            database.beginTransaction();
            try {
                if (chatType == 0) {
                    MessageDao.getInstance().deleteConversationMessages(database, targetId, chatType);
                }
                ConversationDao.getInstance().deleteConversation(database, targetId, chatType);
                database.setTransactionSuccessful();
                result = true;
            } finally {
                database.endTransaction();
            }
        }
        releaseDatabase();
        return result;
    }

    /**
     * Like saveMessage, but calls saveMessageAndRefresh; -1 means the type is not handled.
     */
    public synchronized long saveRecord(HMMessage message) {
        long msgId;
        if (message.getConversationType() == 0) {
            msgId = MessageDao.getInstance().saveMessageAndRefresh(message);
        } else {
            msgId = -1;
        }
        return msgId;
    }

    /**
     * Saves each group of messages in one transaction and returns the groups that
     * saveMessagesByGroup reports as saved. The result is an empty map when the database is
     * unavailable or messageMap is null or empty.
     */
    public synchronized Map<String, List<HMMessage>> loadMessageMap(Map<String, List<HMMessage>> messageMap,
            Map<String, List<HMMessage>> extraMap) {
        Map<String, List<HMMessage>> result = new HashMap<>();
        SQLiteDatabase database = getDatabase();
        if (database != null && database.isOpen()) {
            database.beginTransaction();
            try {
                Map<String, List<HMMessage>> saved = new HashMap<>();
                if (messageMap != null && messageMap.size() > 0) {
                    saved = MessageDao.getInstance().saveMessagesByGroup(database, messageMap);
                }
                if (saved.size() > 0) {
                    result.putAll(saved);
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
        releaseDatabase();
        return result;
    }

    public synchronized ChatMessageResult getConversation(int chatType, String targetId, String content) {
        return chatType == 0 ? MessageDao.getInstance().queryTextMessages(targetId, content) : null;
    }

    public synchronized boolean tableExists(SQLiteDatabase db, String tableName) {
        boolean exists = false;
        if (tableName != null) {
            // Looks the trimmed name up in sqlite_master; a null name or a count of 0 yields
            // false. The finally block closes the cursor on the early return as well.
            Cursor cursor = db.rawQuery("select count(*) as c from sqlite_master where type ='table' and name =?",
                    new String[]{tableName.trim()});
            try {
                if (cursor.moveToNext() && cursor.getInt(0) > 0) {
                    return true;
                }
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return exists;
    }

    /**
     * True when countRows finds at least one matching row.
     */
    public synchronized boolean hasRows(SQLiteDatabase db, String table, String selection, String[] selectionArgs) {
        return countRows(db, table, selection, selectionArgs) > 0;
    }

    public synchronized int countRows(SQLiteDatabase db, String table, String selection, String[] selectionArgs) {
        // "where" is always appended, so selection must be a non-empty condition. Example: table
        // t_chat_msg, selection "msgID=?" and args {"m1"} run select count(*) from t_chat_msg
        // where msgID=? with m1 bound.
        Cursor cursor = db.rawQuery("select count(*) from " + table + " where " + selection, selectionArgs);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * Clears both references without closing the open connection and without resetting openCount;
     * the next getInstance builds a fresh helper.
     */
    public void reset() {
        if (this != null) {
            if (this.chatHelper != null) {
                this.chatHelper = null;
            }
            if (this.database != null) {
                this.database = null;
            }
        }
    }

    /**
     * The holder class is loaded on first use, so the instance is created at the first getInstance
     * or setContext.
     */
    private static class SingletonHolder {
        static ChatDatabaseManager instance = new ChatDatabaseManager();
    }
}
