/*
 * Hands out one BluetoothClient for the app, created with the application context on the first
 * getClient call under a lock on this class; later calls return that same instance.
 */
package com.zenvirix.jiankangguanli.utils.bluetooth;

import com.zenvirix.jiankangguanli.base.HuahanApplication;
import com.inuker.bluetooth.library.BluetoothClient;

/**
 * 开放给外部用的 BluetoothClient 实例.
 */

public class BluetoothClientHolder {

    private static BluetoothClient client;

    public static BluetoothClient getClient() {
        if (client == null) {
            synchronized (BluetoothClientHolder.class) {
                if (client == null) {
                    client = new BluetoothClient(HuahanApplication.getAppContext());
                }
            }
        }
        return client;
    }

}
