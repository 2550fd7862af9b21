package com.huahan.utils.view.scaleimage.listener;

import android.view.View;

/** Stand-in for the huahan scale-image listener of a single tap on the image. */
public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
