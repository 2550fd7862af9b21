/*
 * Keeps the saved login account in table t_user_account. loadAccount creates the table if needed
 * and reads the name and password. saveAccount clears the table and writes the new account inside
 * one transaction. deleteAccount works on a database supplied by the caller and does not release
 * it. The static helper is set by the constructor, which the holder runs once.
 */
package com.veltabex.lib.imsmacklib.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltabex.lib.imsmacklib.model2.UserAccount;
import com.veltabex.lib.imsmacklib.database.UserDatabaseManager;

/**
 * 用户账号数据访问类。
 */
public class UserAccountDao {

    /**
     * Initialized lazily by the JVM on first use of getInstance, giving one shared instance.
     */
    private static class SingletonHolder {
        static UserAccountDao INSTANCE = new UserAccountDao();
    }

    /**
     * Get an instance of the Database Accessing Class
     *
     * @return The instance of the class
     */
    public static UserAccountDao getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static UserDatabaseManager databaseHelper;
    private final String idColumn = "_id";
    private final String userNameColumn = "userName";
    private final String passwordColumn = "passWord";
    private final String tokenColumn = "token";

    public UserAccountDao() {
        // Each constructed instance reassigns the static helper that all methods use.
        databaseHelper = UserDatabaseManager.getInstance();
    }

    /**
     * 获取登录账户
     *
     * @return UserAccount or null
     */
    public synchronized UserAccount loadAccount() {
        SQLiteDatabase database = databaseHelper.getDatabase();
        // A null database returns null. Otherwise an account object is always returned, with its
        // fields unset when the table is empty.
        if (null != database) {
            UserAccount userAccount = new UserAccount();
            // Creating the table if needed before querying lets a first run on a fresh database
            // read an empty table instead of failing on a missing one.
            database.execSQL("create table if not exists t_user_account(" + idColumn + " integer primary key autoincrement," + userNameColumn + " varchar(50)," + passwordColumn + " varchar(50)," + tokenColumn + " varchar(50),reserved3 varchar(10),reserved4 varchar(10),reserved5 varchar(10))");
            Cursor cursor = database.query("t_user_account", null, null, null, null, null, null);
            if (cursor.getCount() > 0) {
                // If several rows exist, each pass overwrites the fields and the last row wins;
                // the token column is not read.
                while (cursor.moveToNext()) {
                    userAccount.setUserName(cursor.getString(cursor.getColumnIndex(userNameColumn)));
                    userAccount.setPassword(cursor.getString(cursor.getColumnIndex(passwordColumn)));
                }
            }
            cursor.close();
            // The release happens only in the non-null branch, matching the successful getDatabase
            // call.
            databaseHelper.releaseDatabase();
            return userAccount;
        }
        return null;
    }

    /**
     * Delete Account
     */
    public synchronized void deleteAccount(SQLiteDatabase database) {
        database.delete("t_user_account", null, null);
    }

    /**
     * 保存账户信息
     */
    public synchronized void saveAccount(String username, String password) {
        SQLiteDatabase database = databaseHelper.getDatabase();
        if (null != database) {
            database.beginTransaction();
            try {
                // Clearing all rows first leaves only the new account after commit; the
                // transaction applies the delete and the write together or not at all.
                database.delete("t_user_account", null, null);
                ContentValues values = new ContentValues();
                values.put(userNameColumn, username);
                values.put(passwordColumn, password);
                boolean exits = databaseHelper.hasRows(database, "t_user_account", userNameColumn + "=?", new String[]{username});
                if (exits) {
                    database.update("t_user_account", values, userNameColumn + "=?", new String[]{username});
                } else {
                    database.insert("t_user_account", null, values);
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            databaseHelper.releaseDatabase();
        }
    }
}
