package com.zenvirix.jiankangguanli.base;

import android.app.Application;
import android.content.Context;

import com.veltabex.lib.imsmacklib.imlib.SmackIM;

/**
 * Owner: lead (issue 10). Written by band with only the member BluetoothClientHolder needs; the
 * owner extends it.
 */
public class HuahanApplication extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // chat library: session, databases and client (main process only)
        SmackIM.init(this);
    }

    public static Context getAppContext() {
        return appContext;
    }
}
