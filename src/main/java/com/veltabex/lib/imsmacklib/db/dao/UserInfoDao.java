/*
 * Holds the column names of the t_user_info table and can clear that table. The shared instance
 * comes from getInstance, and building any instance also stores the UserDatabaseManager instance
 * in a static field.
 */
package com.veltabex.lib.imsmacklib.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.veltabex.lib.imsmacklib.database.UserDatabaseManager;

/**
 * 用户账号管理
 *
 */

public class UserInfoDao {
    private final String idColumn = "_id";
    private final String userIdColumn = "userID";
    private final String loginNameColumn = "loginName";
    private final String nickNameColumn = "nickName";
    private final String sexColumn = "sex";
    private final String birthdayColumn = "birthday";
    private final String signColumn = "sign";
    private final String certificationStateColumn = "certificationState";
    private final String certificationStatusColumn = "certificationStatus";
    private final String registerDateColumn = "registerDate";
    private final String reserved1Column = "reserved1";
    private final String reserved2Column = "reserved2";
    private final String reserved3Column = "reserved3";
    private final String reserved4Column = "reserved4";
    private final String reserved5Column = "reserved5";
    private final String reserved6Column = "reserved6";

    private static UserDatabaseManager userDatabaseManager;

    /**
     * The field written here is static, so every new instance overwrites the one reference shared
     * by all instances.
     */
    public UserInfoDao() {
        userDatabaseManager = UserDatabaseManager.getInstance();
    }

    /**
     * The holder class is first loaded on the first getInstance call, and JVM class initialization
     * builds the instance exactly once, even across threads.
     */
    private static class SingletonHolder {
        static UserInfoDao instance = new UserInfoDao();
    }

    public static UserInfoDao getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 删除所有用户信息
     *
     */
    public synchronized void deleteAllUserInfo(SQLiteDatabase db) {
        // Null where clause and arguments delete every row. The caller supplies the database, and
        // synchronized only serializes calls made on the same instance.
        db.delete("t_user_info", null, null);
    }
}
