/*
 * Looks up the notification, audio and vibrator services from a context on each call, with no
 * caching.
 */
package com.zenvirix.jiankangguanli.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;

/**
 * 实时获取系统服务的工具类
 */
public class SystemServices {

    public static NotificationManager getNotificationManager(Context context) {
        // Goes through the application context, while the other two lookups use the given context
        // directly.
        return (NotificationManager) context.getApplicationContext().
                getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static int getRingerMode(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am.getRingerMode();
    }

    public static Vibrator getVibrator(Context context) {
        return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }
}
