package com.veltabex.lib.imsmacklib.database;

import android.content.Context;
import android.text.TextUtils;

import com.veltabex.lib.imsmacklib.util.Logger;

public class DatabasePaths {
    /**
     * Example: package com.example and uid u1 give /data/data/com.example/DatabaseCache/u1.
     */
    public static String getDatabasePath(Context context, String uid) {
        Logger.log("chatdb", "getDatabasePath==" + uid);
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        Object[] objArr;
        // A null or empty uid maps to the shared file "user", which UserDatabaseHelper also opens.
        if (TextUtils.isEmpty(uid)) {
            objArr = new Object[2];
            objArr[0] = context.getPackageName();
            objArr[1] = "user";
            return String.format("/data/data/%s/DatabaseCache/%s", objArr);
        }
        objArr = new Object[2];
        objArr[0] = context.getPackageName();
        objArr[1] = uid;
        return String.format("/data/data/%s/DatabaseCache/%s", objArr);
    }
}
