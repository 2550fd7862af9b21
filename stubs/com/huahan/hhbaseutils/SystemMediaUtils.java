package com.huahan.hhbaseutils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.huahan.hhbaseutils.model.HHSystemVideoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the huahan framework's media query: the videos on the device, oldest first. */
public class SystemMediaUtils {

    /** Never null. Run it off the main thread. */
    public static List<HHSystemVideoModel> getSystemVideoList(Context context) {
        List<HHSystemVideoModel> list = new ArrayList<HHSystemVideoModel>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media.DATA}, null, null,
                    MediaStore.Video.Media.DATE_ADDED + " ASC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).exists()) {
                    list.add(new HHSystemVideoModel(path, null));
                }
            }
        } catch (SecurityException e) {
            // no storage permission: nothing to list
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
