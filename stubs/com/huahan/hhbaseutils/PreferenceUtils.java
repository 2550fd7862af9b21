package com.huahan.hhbaseutils;

import android.content.Context;

/** Stand-in for the huahan framework's shared-preferences writer. */
public class PreferenceUtils {

    public static void saveString(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
