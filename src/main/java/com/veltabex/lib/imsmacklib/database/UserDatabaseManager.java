/*
 * Process-wide access point to the shared user database. setContext stores the context statically;
 * the singleton's constructor builds the UserDatabaseHelper from that context, so setContext must
 * run before the first getInstance. Callers pair getDatabase with releaseDatabase, and openCount
 * closes the connection when the last borrower releases it. createTables uses this pairing to
 * clear the account and profile tables in a single transaction.
 */
package com.veltabex.lib.imsmacklib.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltabex.lib.imsmacklib.dao.UserAccountDao;
import com.veltabex.lib.imsmacklib.db.dao.UserInfoDao;

import java.util.concurrent.atomic.AtomicInteger;

public class UserDatabaseManager {
    /**
     * Static so that setContext can store it before the singleton exists; the constructor reads
     * it.
     */
    private static Context context;
    private static AtomicInteger openCount = new AtomicInteger();
    private static UserDatabaseHelper userHelper;
    private SQLiteDatabase database;

    private static class SingletonHolder {
        static UserDatabaseManager instance = new UserDatabaseManager();

        private SingletonHolder() {
        }
    }

    /**
     * Runs once, when the holder class is first loaded. If context is still null, getDatabasePath
     * throws, the exception is caught, and userHelper stays null, so getDatabase then returns null
     * for the life of the process.
     */
    public UserDatabaseManager() {
        try {
            userHelper = new UserDatabaseHelper(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized UserDatabaseManager getInstance() {
        UserDatabaseManager userdbManager = SingletonHolder.instance;
        return userdbManager;
    }

    public static void setContext(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context exception");
        }
        UserDatabaseManager.context = context;
    }

    /**
     * Despite the name, this creates nothing: in one transaction it deletes the stored account and
     * all user info rows, and rolls both back if either call throws.
     */
    public synchronized void createTables() {
        SQLiteDatabase db = getDatabase();
        if (db != null && db.isOpen()) {
            db.beginTransaction();
            try {
                UserAccountDao.getInstance().deleteAccount(db);
                UserInfoDao.getInstance().deleteAllUserInfo(db);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        releaseDatabase();
    }

    // Reference-counted access: the first caller (re)opens the writable database.
    public synchronized SQLiteDatabase getDatabase() {
        SQLiteDatabase sQLiteDatabase = null;
        int count = openCount.incrementAndGet();
        // Unlike the chat manager, this method is synchronized, so the count check and the open
        // happen under the instance lock.
        if (count == 1 || this.database == null) {
            if (userHelper != null) {
                this.database = userHelper.getWritableDatabase();
                sQLiteDatabase = this.database;
            }
        } else {
            sQLiteDatabase = this.database;
        }
        return sQLiteDatabase;
    }

    public synchronized void releaseDatabase() {
        // Closes only when the count returns to 0. For example, two gets followed by one release
        // leave the connection open.
        if (openCount.decrementAndGet() == 0 && this.database != null) {
            this.database.close();
        }
    }

    public synchronized boolean hasRows(SQLiteDatabase db, String table, String selection, String[] selectionArgs) {
        return countRows(db, table, selection, selectionArgs) > 0;
    }

    public synchronized int countRows(SQLiteDatabase db, String table, String selection, String[] selectionArgs) {
        // The selection is required because "where" is always added. The values in selectionArgs
        // bind to its ? placeholders, and the query yields a single row with the count.
        Cursor cursor = db.rawQuery("select count(*) from " + table + " where " + selection, selectionArgs);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }
}
