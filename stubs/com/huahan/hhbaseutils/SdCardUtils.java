package com.huahan.hhbaseutils;

import android.os.Environment;

/** Stand-in for the huahan framework's external storage check. */
public class SdCardUtils {

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
