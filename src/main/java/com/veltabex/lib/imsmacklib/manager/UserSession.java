/*
 * Process-wide holder of the login name and the account, with a HandlerThread that runs database
 * work off the caller's thread. getUserAccount returns the cached account, or returns null and
 * queues a background load that fills the cache for later calls. setUserAccount caches the account
 * at once and saves it in the background. setContext should run before the database managers are
 * used.
 */
package com.veltabex.lib.imsmacklib.manager;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.veltabex.lib.imsmacklib.database.ChatDatabaseManager;
import com.veltabex.lib.imsmacklib.database.UserDatabaseManager;
import com.veltabex.lib.imsmacklib.model2.UserAccount;
import com.veltabex.lib.imsmacklib.dao.UserAccountDao;

/**
 * 用户信息管理器
 *
 */

public class UserSession implements Handler.Callback {
    private String loginName;
    private UserAccount userAccount;
    private Handler handler;
    private Context context;

    private static class SingletonHolder {
        static UserSession instance = new UserSession();
    }

    public static UserSession getInstance() {
        return SingletonHolder.instance;
    }
    public UserSession() {
        // The constructor is public, and each construction starts another HandlerThread with its
        // own looper.
        HandlerThread handler_thread = new HandlerThread("SmackUserInfoManager");
        handler_thread.start();
        handler = new Handler(handler_thread.getLooper(), this);
    }
    public void setContext(Context context) {
        // This writes the context of the singleton, not of this, and hands the same context to
        // both database managers.
        SingletonHolder.instance.context = context;
        UserDatabaseManager.setContext(context);
        ChatDatabaseManager.setContext(context);
    }
    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getLoginName() {
        return loginName;
    }

    /**
     * 登出
     */
    public void logout() {
        // In-memory state is cleared first, so getLoginName returns null at once, which also stops
        // the reconnect thread.
        loginName = null;
        userAccount = null;
        ChatDatabaseManager.getInstance().reset();
        if (handler != null) {
            // Posted work runs in order on the handler thread, so a saveAccount queued before
            // logout finishes before createTables runs.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    UserDatabaseManager.getInstance().createTables();
                }
            });
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // The stored account only fills an empty cache; an account set meanwhile is kept.
            case 0:                 // load the stored account from the database
                UserAccount account = UserAccountDao.getInstance().loadAccount();
                if (account != null && userAccount == null) {
                    userAccount = account;
                }
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }
    public void setUserAccount(final UserAccount account) {
        userAccount = account;
        // The account must not be null: its getters are called later on the handler thread, where
        // a null would throw.
        handler.post(new Runnable() {
            @Override
            public void run() {
                UserAccountDao.getInstance().saveAccount(account.getUserName(), account.getPassword());
            }
        });
    }

    public UserAccount getUserAccount() {
        if (userAccount != null) {
            return userAccount;
        }

        // Worked trace: the first call with an empty cache returns null and queues message 0. Once
        // the load finishes, the next call returns the stored account.
        handler.sendEmptyMessage(0);
        return null;
    }
}
