package com.zenvirix.jiankangguanli.base;

import android.app.Application;
import android.content.Context;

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
    }

    public static Context getAppContext() {
        return appContext;
    }
}
