/*
 * Defines the SQLite schema for account data kept outside any one user's chat store. The database
 * sits at the shared DatabaseCache/user path, and it holds stored account credentials and a user
 * profile table. UserDatabaseManager owns the single helper.
 */
package com.veltabex.lib.imsmacklib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserDatabaseHelper extends SQLiteOpenHelper {
    public UserDatabaseHelper(Context ctx) {
        // A null uid makes DatabasePaths fall back to DataDir/DatabaseCache/user, so every login
        // shares this file.
        this(ctx, DatabasePaths.getDatabasePath(ctx, null), null, 1);
    }

    public UserDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Account row: user name, password and token.
        db.execSQL("create table if not exists t_user_account(_id integer primary key autoincrement,"
                + "userName varchar(50),"
                + "passWord varchar(50),"
                + "token varchar(50),"
                + "reserved3 varchar(10),"
                + "reserved4 varchar(10),"
                + "reserved5 varchar(10)"
                + ")");

        // Profile fields for a user, including login name, nickname, sex, certification state,
        // birthday, signature and registration date.
        db.execSQL("create table if not exists t_user_info(_id integer primary key autoincrement,"
                + "userID varchar(50),"
                + "loginName varchar(50),"
                + "nickName varchar(50),"
                + "sex integer,"
                + "certificationState integer,"
                + "certificationStatus varchar(50),"
                + "birthday varchar(50),"
                + "sign varchar(50),"
                + "registerDate varchar(50),"
                + "reserved1 varchar(10),"
                + "reserved2 varchar(10),"
                + "reserved3 varchar(10),"
                + "reserved4 varchar(10),"
                + "reserved5 varchar(10),"
                + "reserved6 varchar(10)"
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
