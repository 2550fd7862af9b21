package com.huahan.hhbaseutils;

import android.os.Build;

/** Stand-in for the huahan framework's device info helper. */
public class DeviceUtils {

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
