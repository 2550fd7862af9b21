/*
 * Thin wrapper over android.util.Log that drops messages below a static level.
 */
package com.veltabex.lib.imsmacklib.util;

import android.util.Log;

public class Logger {
    /**
     * Each method needs a higher level: 0 silences all three, 1 allows info, 2 adds warn, and the
     * current 3 also allows error.
     */
    private static int level = 3;

    public static void info(String tag, final String msg) {
        if (level > 0) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, final String msg) {
        if (level > 1) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, final String msg) {
        if (level > 2) {
            Log.e(tag, msg);
        }
    }
}
