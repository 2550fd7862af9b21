/*
 * Reports whether the device's active network is connected, using ConnectivityManager.
 */
package com.veltabex.lib.imsmacklib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络相关
 *
 */

public class NetworkUtil {
    private static final String TAG = NetworkUtil.class.getName();

    public static boolean isNetworkAvailable(final Context context) {
        NetworkInfo info = NetworkUtil.getActiveNetworkInfo(context);
        // No active network means null info, which counts as unavailable.
        return info != null && info.isConnected();
    }


    public static NetworkInfo getActiveNetworkInfo(final Context context) {
        // The context must be non-null, because it is used to look up the connectivity system
        // service.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }
}
