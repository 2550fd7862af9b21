package com.wx.wheelview.adapter;

import android.content.Context;

/**
 * Stand-in for the wheel-view library's (not served) array adapter: it turns each item of the
 * wheel's data into the text the wheel shows.
 */
public class ArrayWheelAdapter<T> {

    private final Context context;

    public ArrayWheelAdapter(Context context) {
        this.context = context;
    }

    public String getText(T item) {
        return String.valueOf(item);
    }
}
