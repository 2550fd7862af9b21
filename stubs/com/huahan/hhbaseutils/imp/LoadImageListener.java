package com.huahan.hhbaseutils.imp;

import android.graphics.Bitmap;

/** Stand-in for the huahan framework's image-load callback (HHImageUtils.Builder); called on the main thread. */
public interface LoadImageListener extends DownLoadListener {

    /** The loaded bitmap, or null when it could not be loaded. */
    void onGetBitmap(Bitmap bitmap);
}
