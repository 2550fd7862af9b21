/*
 * Defines the SQLite schema for one user's chat store, in a file named after that user's id. The
 * two tables hold one summary row per conversation and one row per stored message.
 * ChatDatabaseManager creates this helper and opens it through getWritableDatabase.
 */
package com.veltabex.lib.imsmacklib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChatDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Puts the database at DataDir/DatabaseCache/uid, so each logged-in user gets a separate file;
     * version is fixed at 1.
     */
    public ChatDatabaseHelper(Context ctx, String uid) {
        this(ctx, DatabasePaths.getDatabasePath(ctx, uid), null, 1);
    }

    public ChatDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One row per conversation: the latest message's id, type, content and time, plus the
        // draft, unread count, send status and the isTop/isNoDisturb flags. "if not exists" makes
        // a repeated onCreate harmless.
        db.execSQL("create table if not exists t_last_msg" +
                "(_id integer primary key autoincrement," +
                "messageID varchar(50)," +
                "targetID varchar(50)," +
                "conversationTitle varchar(50)," +
                "userLoginName varchar(50)," +
                "avatar varchar(50)," +
                "conversationType integer," +
                "messageType integer," +
                "content varchar(50)," +
                "draft varchar(50)," +
                "time varchar(50)," +
                "unreadMessageCount integer," +
                "sendStatus integer," +
                "isTop integer," +
                "isNoDisturb integer," +
                "reserved1 varchar(10)," +
                "reserved2 varchar(10)," +
                "reserved3 varchar(10)," +
                "reserved4 varchar(10)," +
                "reserved5 varchar(10)," +
                "reserved6 varchar(10)" +
                ")");

        // One row per message, keyed by msgID and operID, with send, play and read states stored
        // as integers.
        db.execSQL("create table if not exists t_chat_msg"
                + "(_id integer primary key autoincrement,"
                + "msgID varchar(50),"
                + "operID varchar(50),"
                + "msgFrom integer,"
                + "chatType integer,"
                + "msgType integer,"
                + "sendState integer,"
                + "playState integer,"
                + "readState integer,"
                + "content varchar(50),"
                + "time varchar(50),"
                + "baseInfo varchar(50),"
                + "reserved1 varchar(10),"
                + "reserved2 varchar(10),"
                + "reserved3 varchar(10),"
                + "reserved4 varchar(10),"
                + "reserved5 varchar(10)"
                + ")");
    }

    /**
     * Left empty, so raising the version number passed in the constructor changes no tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
