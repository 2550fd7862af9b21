package com.huahan.hhbaseutils.imp;

/** Stand-in for the huahan framework's download progress callback. */
public interface DownLoadListener {

    /** The download's progress: current and total. */
    void onSizeChangedListener(int current, int total);
}
