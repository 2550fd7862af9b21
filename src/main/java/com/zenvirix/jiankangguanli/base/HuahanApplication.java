/*
 * Sets up app-wide services once per process start and keeps the application context in a static
 * field for classes that have no context.
 */
package com.zenvirix.jiankangguanli.base;

import android.app.Application;
import android.content.Context;

import com.veltabex.lib.imsmacklib.imlib.SmackIM;
import com.zenvirix.jiankangguanli.base.smack.c.ChatRegistry;
import com.zenvirix.jiankangguanli.base.smack.c.NotificationHelper;
import com.zenvirix.jiankangguanli.utils.CrashHandler;

/**
 * The application: starts what nothing else starts (the crash handler, the chat library, its
 * notifications and registry); getAppContext serves the parts that have no context of their own.
 */
public class HuahanApplication extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // It is stored before the other setups run, so getAppContext already answers while they
        // start; before onCreate it returns null.
        appContext = getApplicationContext();
        CrashHandler.getInstance().init(this);
        // chat library: session, databases and client (main process only)
        SmackIM.init(this);
        NotificationHelper.init(this);
        ChatRegistry.init(this);
    }

    public static Context getAppContext() {
        return appContext;
    }
}
