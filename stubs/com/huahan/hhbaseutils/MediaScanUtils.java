package com.huahan.hhbaseutils;

import android.content.Context;
import android.media.MediaScannerConnection;

/** Stand-in for the huahan framework's media-scanner notice: adds a saved file to the gallery. */
public class MediaScanUtils {

    public static void notifyMediaScanner(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
}
