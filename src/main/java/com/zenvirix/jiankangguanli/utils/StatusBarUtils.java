/*
 * Switches the status bar to dark icons, trying the vendor hooks first. setDarkStatusBar does
 * nothing below KitKat. Otherwise it tries setMiuiDarkIcon, then setMeizuDarkIcon, then the
 * Android M light-status-bar flag, and on 4.4 to 5.1 it stores a translucent color in
 * StatusBarColor. It returns a number saying which path worked, and applyDarkStatusBar runs it and
 * then applies the matching path once more. Both vendor helpers reach nonpublic members by
 * reflection and return false when those members are missing.
 */
package com.zenvirix.jiankangguanli.utils;

import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static android.os.Build.VERSION_CODES.KITKAT;
import static android.os.Build.VERSION_CODES.LOLLIPOP_MR1;
import static android.os.Build.VERSION_CODES.M;
import static android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

public class StatusBarUtils {

    /**
     * @param window Activity window see Activity.getWindow
     * @return StatusType 0 status bar default; 1 MIUI; 2 Flyme; 3 Android 6.0 and up
     */
    public static int setDarkStatusBar(Window window) {
        int StatusType = 0;
        if (Build.VERSION.SDK_INT < KITKAT) {
            return StatusType;
        }
        if (setMiuiDarkIcon(window, true)) {
            StatusType = 1;
        } else if (setMeizuDarkIcon(window, true)) {
            StatusType = 2;
        } else if (Build.VERSION.SDK_INT >= M) {
            // setSystemUiVisibility replaces all the window's UI visibility flags with just the
            // light-status-bar flag.
            window.getDecorView().setSystemUiVisibility(SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            StatusType = 3;
        } else if (Build.VERSION.SDK_INT <= LOLLIPOP_MR1) {
//        4.4 to 5.1
            StatusBarColor.statusBarColor = Color.parseColor("#33FFFFFF");
        }
        return StatusType;
    }

    public static void applyDarkStatusBar(Window window) {
        // Status 1 to 3 applies the same change a second time; status 0 below KitKat still passes
        // the version check below and stores the color.
        int status = setDarkStatusBar(window);
        if (status == 1) {
            setMiuiDarkIcon(window, true);
        } else if (status == 2) {
            setMeizuDarkIcon(window, true);
        } else if (status == 3) {
            window.getDecorView().setSystemUiVisibility(SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else if (Build.VERSION.SDK_INT <= LOLLIPOP_MR1) {
//        4.4 to 5.1
            StatusBarColor.statusBarColor = Color.parseColor("#33FFFFFF");
        }

    }

    /**
     * @param window     :the window
     * @param isDarkIcon :true if dark icon
     * @return success<p>
     */
    public static boolean setMeizuDarkIcon(Window window, boolean isDarkIcon) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The dark-icon bit comes from a static field read with a null target; the flags
                // word belongs to this LayoutParams instance.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (isDarkIcon) {
                    // OR sets the bit for dark icons and AND with its complement clears it,
                    // leaving the other bits as they were.
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The edited LayoutParams take effect only once they are set back on the window.
                window.setAttributes(lp);
                // A missing field or an access failure lands in the catch and leaves result false.
                result = true;
            } catch (Exception e) {

            }

        }
        return result;
    }


    /**
     * @param window     :the window
     * @param isDarkMode :true if dark mode
     * @return success
     */
    public static boolean setMiuiDarkIcon(Window window, boolean isDarkMode) {
        boolean result = false;
        if (window != null) {
            Class<? extends Window> clazz = window.getClass();
            try {
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                // The field is static, so the object passed to getInt is ignored.
                int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (isDarkMode) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
                result = true;
            } catch (Exception e) {

            }

        }
        return result;
    }
}
