package com.huahan.hhbaseutils;

import android.view.View;

/** Stand-in for the huahan framework's typed view lookup. */
public class HHViewHelper {

    @SuppressWarnings("unchecked")
    public static <T extends View> T getViewByID(View parent, int id) {
        return (T) parent.findViewById(id);
    }
}
