/*
 * Helpers that write and read single Parcel fields. Values must be read back in the same order and
 * with the same types as they were written.
 */
package com.veltabex.lib.imsmacklib.util;

import android.os.Parcel;

import java.io.Serializable;

/**
 * Parcel工具类
 */

public class ParcelUtils {

    public static void writeString(Parcel out, String str) {
        out.writeString(str);
    }

    public static void writeInteger(Parcel out, Integer value) {
        // A null Integer is written as 0, so the matching readInteger returns 0, never null.
        int v = 0;
        if (value != null) {
            v = value;
        }
        out.writeInt(v);
    }

    public static void writeSerializable(Parcel out, Serializable obj) {
        out.writeSerializable((Serializable) obj);
    }

    public static Integer readInteger(Parcel in) {
        // The int read here is autoboxed and is never null.
        return in.readInt();
    }

    public static String readString(Parcel in) {
        return in.readString();
    }
}
