package com.veltabex.lib.imsmacklib.database;

import android.content.Context;
import android.text.TextUtils;

import com.veltabex.lib.imsmacklib.util.Logger;

public class DatabasePaths {
    /**
     * Example: package com.example and uid u1 give /data/data/com.example/DatabaseCache/u1 (the
     * app's data folder, which is where the host keeps it: another folder for a second device
     * user, a temporary one under Robolectric).
     */
    public static String getDatabasePath(Context context, String uid) {
        Logger.info("chatdb", "getDatabasePath==" + uid);
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        Object[] objArr;
        // A null or empty uid maps to the shared file "user", which UserDatabaseHelper also opens.
        if (TextUtils.isEmpty(uid)) {
            objArr = new Object[2];
            objArr[0] = context.getApplicationInfo().dataDir;
            objArr[1] = "user";
            return String.format("%s/DatabaseCache/%s", objArr);
        }
        objArr = new Object[2];
        objArr[0] = context.getApplicationInfo().dataDir;
        objArr[1] = uid;
        return String.format("%s/DatabaseCache/%s", objArr);
    }
}
