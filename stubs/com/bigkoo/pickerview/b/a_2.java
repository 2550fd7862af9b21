package com.bigkoo.pickerview.b;

import android.content.Context;

import com.bigkoo.pickerview.d.e;
import com.bigkoo.pickerview.d.f;
import com.bigkoo.pickerview.f.b;

import java.util.Calendar;

/**
 * Stand-in for the picker library's (not served) date picker builder, with the calls the
 * birthday picker makes: fields shown, their labels, title, colours, text sizes, the selected
 * date and its range, and whether the picker shows as a dialog. The picker view reads the fields.
 */
public class a_2 {

    public final Context context;
    public final f selectListener;
    public e changeListener;
    public boolean[] type = {true, true, true, false, false, false};
    public String[] labels = {"", "", "", "", "", ""};
    public String title = "";
    public int titleColor = 0xFF202020;
    public int cancelColor = 0xFF808080;
    public int submitColor = 0xFF0000FF;
    public int contentSize = 16;
    public int titleSize = 14;
    public Calendar date = Calendar.getInstance();
    public Calendar start;
    public Calendar end;
    public boolean dialog;

    public a_2(Context context, f listener) {
        this.context = context;
        this.selectListener = listener;
    }

    public a_2 a(e listener) {
        changeListener = listener;
        return this;
    }

    public a_2 a(boolean[] type) {
        this.type = type;
        return this;
    }

    public a_2 a(String year, String month, String day, String hours, String minutes, String seconds) {
        labels = new String[]{year, month, day, hours, minutes, seconds};
        return this;
    }

    public a_2 b(int contentSize) {
        this.contentSize = contentSize;
        return this;
    }

    public a_2 a(String title) {
        this.title = title;
        return this;
    }

    public a_2 a(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    public a_2 d(int cancelColor) {
        this.cancelColor = cancelColor;
        return this;
    }

    public a_2 f(int submitColor) {
        this.submitColor = submitColor;
        return this;
    }

    public a_2 c(int titleSize) {
        this.titleSize = titleSize;
        return this;
    }

    public a_2 a(Calendar date) {
        this.date = date;
        return this;
    }

    public a_2 a(Calendar start, Calendar end) {
        this.start = start;
        this.end = end;
        return this;
    }

    public a_2 a(boolean dialog) {
        this.dialog = dialog;
        return this;
    }

    public b a() {
        return new b(this);
    }
}
