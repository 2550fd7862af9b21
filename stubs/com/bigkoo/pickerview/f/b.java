package com.bigkoo.pickerview.f;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.b.a_2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Stand-in for the picker library's (not served) date picker view: one NumberPicker per field
 * shown (year, month, day, hour, minute, second) with its label, kept inside the range; the
 * submit button hands the date to the builder's listener. i() is the content box, j() the
 * dialog (when built as one) and c() shows it.
 */
public class b {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final a_2 options;
    private final LinearLayout content;
    private final List<NumberPicker> pickers = new ArrayList<>();
    private final List<Integer> fields = new ArrayList<>();
    private final Dialog dialog;

    public b(a_2 options) {
        this.options = options;
        content = new LinearLayout(options.context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(options.context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = button("取消", options.cancelColor);
        TextView title = new TextView(options.context);
        title.setText(options.title);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(options.titleColor);
        title.setTextSize(options.titleSize);
        Button submit = button("确定", options.submitColor);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        content.addView(bar);
        LinearLayout wheels = new LinearLayout(options.context);
        wheels.setGravity(Gravity.CENTER);
        Calendar date = options.date;
        for (int i = 0; i < FIELDS.length; i++) {
            if (i >= options.type.length || !options.type[i]) {
                continue;
            }
            NumberPicker picker = new NumberPicker(options.context);
            picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                    fitRanges();
                    if (options.changeListener != null) {
                        options.changeListener.a(currentDate().getTime());
                    }
                }
            });
            pickers.add(picker);
            fields.add(FIELDS[i]);
            wheels.addView(picker);
            TextView label = new TextView(options.context);
            label.setText(options.labels[i]);
            label.setTextSize(options.contentSize);
            wheels.addView(label);
        }
        content.addView(wheels);
        for (int i = 0; i < pickers.size(); i++) {
            pickers.get(i).setMinValue(0);
            pickers.get(i).setMaxValue(9999);
            pickers.get(i).setValue(value(date, fields.get(i)));
        }
        fitRanges();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                options.selectListener.a(currentDate().getTime(), v);
                dismiss();
            }
        });
        if (options.dialog) {
            dialog = new Dialog(options.context);
            FrameLayout box = new FrameLayout(options.context);
            box.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            dialog.setContentView(box);
        } else {
            dialog = null;
        }
    }

    /** The content box; the caller sets its layout parameters. */
    public ViewGroup i() {
        return content;
    }

    /** The dialog the picker shows in, or null when it is not built as a dialog. */
    public Dialog j() {
        return dialog;
    }

    /** Shows the picker. */
    public void c() {
        if (dialog != null) {
            dialog.show();
        }
    }

    private void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** Keeps each wheel inside the range and the day inside its month. */
    private void fitRanges() {
        Calendar date = currentDate();
        Calendar start = options.start;
        Calendar end = options.end;
        for (int i = 0; i < pickers.size(); i++) {
            int field = fields.get(i);
            NumberPicker picker = pickers.get(i);
            int min = value(date, field) - date.get(field) + date.getActualMinimum(field);
            int max = value(date, field) - date.get(field) + date.getActualMaximum(field);
            if (field == Calendar.YEAR) {
                min = start != null ? start.get(Calendar.YEAR) : 1900;
                max = end != null ? end.get(Calendar.YEAR) : 2100;
            }
            int value = Math.max(min, Math.min(max, value(date, field)));
            picker.setMinValue(min);
            picker.setMaxValue(max);
            picker.setValue(value);
        }
        Calendar now = currentDate();
        Calendar bound = start != null && now.before(start) ? start : end != null && now.after(end) ? end : null;
        if (bound != null) {
            for (int i = 0; i < pickers.size(); i++) {
                pickers.get(i).setValue(value(bound, fields.get(i)));
            }
        }
    }

    private Calendar currentDate() {
        Calendar date = (Calendar) options.date.clone();
        date.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < pickers.size(); i++) {
            int field = fields.get(i);
            if (field != Calendar.DAY_OF_MONTH) {
                date.set(field, field == Calendar.MONTH ? pickers.get(i).getValue() - 1 : pickers.get(i).getValue());
            }
        }
        int day = fields.indexOf(Calendar.DAY_OF_MONTH);
        if (day >= 0) {
            date.set(Calendar.DAY_OF_MONTH, Math.min(pickers.get(day).getValue(),
                    date.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
        return date;
    }

    private static int value(Calendar date, int field) {
        return field == Calendar.MONTH ? date.get(field) + 1 : date.get(field);
    }

    private Button button(String text, int color) {
        Button button = new Button(options.context);
        button.setText(text);
        button.setTextColor(color);
        button.setBackgroundColor(Color.TRANSPARENT);
        return button;
    }

}
