package com.wx.wheelview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.List;

/**
 * Stand-in for the wheel-view library's (not served) wheel, built on Android's NumberPicker:
 * the data is shown through the adapter, the selection is the position in the data, a looped
 * wheel wraps around, and the style sets the background, text colour and text size.
 */
public class WheelView<T> extends NumberPicker {

    public enum Skin {
        Common, Holo, None
    }

    /** b: background colour, c: holo border width, d: text colour, e: selected text colour, g: text size (sp). */
    public static class WheelViewStyle {
        public int b = -1;
        public int c = -1;
        public int d = -1;
        public int e = -1;
        public int g = -1;
    }

    private ArrayWheelAdapter<T> adapter;

    public WheelView(Context context) {
        super(context);
        setWrapSelectorWheel(false);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWrapSelectorWheel(false);
    }

    public void setWheelAdapter(ArrayWheelAdapter<T> adapter) {
        this.adapter = adapter;
    }

    /**
     * Empty, so the skin changes nothing here, unlike the library, whose wheel is drawn
     * differently per skin.
     */
    public void setSkin(Skin skin) {
    }

    public void setWheelData(List<T> data) {
        String[] texts = new String[data.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = adapter != null ? adapter.getText(data.get(i)) : String.valueOf(data.get(i));
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, texts.length - 1));
        setDisplayedValues(texts.length > 0 ? texts : null);
    }

    public void setStyle(WheelViewStyle style) {
        // c and d are never read here, and e colours every item, not only the selected one.
        if (style.b != -1) {
            setBackgroundColor(style.b);
        }
        if (style.e != -1) {
            setTextColor(style.e);
        }
        if (style.g != -1) {
            setTextSize(style.g * getResources().getDisplayMetrics().scaledDensity);
        }
    }

    public void setLoop(boolean loop) {
        setWrapSelectorWheel(loop);
    }

    public void setSelection(int position) {
        setValue(position);
    }

    public int getCurrentPosition() {
        return getValue();
    }
}
