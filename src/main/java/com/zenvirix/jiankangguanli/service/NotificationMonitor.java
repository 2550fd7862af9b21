/*
 * Forwards selected system notifications to a connected band over Bluetooth. When a notification
 * is posted, its package name picks the kind: phone, SMS or WeChat. Unless the user's preference
 * for that kind is "0", it calls BluetoothHolder.connectedDevice.sendNotice with a type code and
 * one text field. Removal events are only logged by package.
 */
package com.zenvirix.jiankangguanli.service;

import android.app.Notification;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.zenvirix.jiankangguanli.bluetooth.BluetoothHolder;
import com.zenvirix.jiankangguanli.utils.UserPrefs;

/**
 * 通知监听器
 * 监听到各种通知后发送push通知到手环
 */
public class NotificationMonitor extends NotificationListenerService {
    /**
     * 当系统收到新的通知后出发回调
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
        String pkg = sbn.getPackageName();
        Notification notification = sbn.getNotification();

        // A posted entry without a Notification object is ignored before any field is read.
        if (notification == null)
            return;
        Bundle extras = notification.extras;
        // The defaults are empty strings, so sendNotice still gets a non-null string when extras
        // is missing.
        String notificationTitle = "";
        String notificationText = "";
        if (extras != null) {
            // 通知标题
            notificationTitle  = extras.getString(Notification.EXTRA_TITLE, "");
            notificationText  = extras.getString(Notification.EXTRA_TEXT, "");
            Log.i("wu",pkg);
        }
        switch (pkg) {
            // With no break here, the stock in-call UI shares the phone branch below with the Sony
            // dialer.
            case "com.android.incallui":
                //默认电话
            case "com.sonymobile.android.dialer":
                //索尼电话
                if (!"0".equals(UserPrefs.getPrefString(this, "notice_phone"))){
                    // Type code 0 carries the notification body. Because equals is called on the
                    // literal "0", any other stored value, including null, leaves forwarding on.
                    BluetoothHolder.connectedDevice.sendNotice(0,notificationText);
                }
                break;
            case "com.android.mms":
                //默认短信
                if (!"0".equals(UserPrefs.getPrefString(this, "notice_msg"))){
                    // SMS is sent with type code 2 and the title rather than the body.
                    BluetoothHolder.connectedDevice.sendNotice(2,notificationTitle);
                }
                break;
            case "com.tencent.mm":
                //微信
                if (!"0".equals(UserPrefs.getPrefString(this, "notice_wx"))){
                    // WeChat is sent with type code 1 and the body text.
                    BluetoothHolder.connectedDevice.sendNotice(1,notificationText);
                }
                break;
            // QQ and TIM fall through to default, so nothing is sent for them.
            case "com.tencent.mqq":
                //QQ
            case "com.tencent.tim":
                //TIM
            default:

                break;
        }

    }

    /**
     * Matches the same packages as onNotificationPosted but only writes log lines and sends
     * nothing to the band.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
        String pkg = sbn.getPackageName();
        Notification notification = sbn.getNotification();
        if (notification == null)
            return;
        Bundle extras = notification.extras;
        String notificationText = "";
        if (extras != null) {
            // 通知标题
            String notificationTitle = extras.getString(Notification.EXTRA_TITLE, "");
            notificationText = extras.getString(Notification.EXTRA_TEXT, "");
            Log.i("删包名：",pkg);
        }
        switch (pkg) {
            case "com.android.incallui":
                Log.i("删电话",pkg);
                break;
            case "com.android.mms":
                //默认短信
                Log.i("删短信",pkg);
                break;
            case "com.tencent.mm":
                //微信
                Log.i("删微信",pkg);
                break;
            case "com.tencent.mqq":
                //QQ
                Log.i("删qq",pkg);
                break;
            case "com.tencent.tim":
                //TIM
                Log.i("删tim",pkg);
            default:
                break;
        }
    }

}
