/*
 * Nordic DFU service whose library progress and error broadcasts go out a second time on the
 * support LocalBroadcastManager, where the device page listens. Notifications open
 * UserDeviceActivity.
 */
package com.zenvirix.jiankangguanli.bluetooth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvirix.jiankangguanli.ui.user.UserDeviceActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * 固件升级服务 (Nordic DFU). 库的进度和错误广播再以本地广播发出, 设备页面在那里接收.
 */
public class DddService extends DfuBaseService {
    /**
     * Static so the relay receiver is registered only once per process, however often the service
     * is created.
     */
    private static boolean relaying;

    @Override
    public void onCreate() {
        super.onCreate();
        // The check and set happen under the class lock so two creations cannot both register a
        // receiver.
        synchronized (DddService.class) {
            if (!relaying) {
                relaying = true;
                IntentFilter filter = new IntentFilter(BROADCAST_PROGRESS);
                filter.addAction(BROADCAST_ERROR);
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getApplicationContext())
                        .registerReceiver(new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                // A copy of the intent is sent, keeping the action and extras of
                                // the original.
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(intent));
                            }
                        }, filter);
            }
        }
    }

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return UserDeviceActivity.class;
    }
}
