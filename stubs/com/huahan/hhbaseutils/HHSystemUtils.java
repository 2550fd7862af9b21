package com.huahan.hhbaseutils;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.huahan.hhbaseutils.model.HHSystemContactModel;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the huahan framework's system helper: the phone's contacts, and whether the app is in front. */
public class HHSystemUtils {

    /** Name and number of each phone entry in the contacts (empty when none can be read). */
    public static List<HHSystemContactModel> getSystemContacts(Context context) {
        List<HHSystemContactModel> list = new ArrayList<HHSystemContactModel>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String number = cursor.getString(1);
                if (number != null) {
                    String name = cursor.getString(0);
                    list.add(new HHSystemContactModel(name == null ? "" : name, number.replaceAll("[\\s-]", "")));
                }
            }
        } catch (SecurityException e) {
            // no contacts permission: nothing to read
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /** True when no activity of this app is in the foreground (or the app's process is not running one). */
    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.processName.equals(context.getPackageName())) {
                return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return true;
    }
}
