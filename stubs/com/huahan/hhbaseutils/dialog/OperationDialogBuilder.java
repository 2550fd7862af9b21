package com.huahan.hhbaseutils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huahan.hhbaseutils.imp.HHDialogOperListener;

/**
 * Stand-in for the huahan framework's operation-list dialog: an optional title and one row per
 * item of a string array; a tap hands the row's position to the listener, which dismisses the dialog.
 * Heights are in dp, text sizes in sp, colours are colour resources.
 */
public class OperationDialogBuilder {

    private final Context context;
    private int titleId;
    private int operationArrayId;
    private int itemHeight = 45;
    private int titleTextSize = 14;
    private int itemTextSize = 16;
    private int titleTextColor;
    private int itemTextColor;
    private HHDialogOperListener listener;

    public OperationDialogBuilder(Context context) {
        this.context = context;
    }

    /** 0 means no title. */
    public OperationDialogBuilder setTitleId(int titleId) {
        this.titleId = titleId;
        return this;
    }

    public OperationDialogBuilder setOperationArrayId(int arrayId) {
        this.operationArrayId = arrayId;
        return this;
    }

    public OperationDialogBuilder setItemHeight(int dp) {
        this.itemHeight = dp;
        return this;
    }

    public OperationDialogBuilder setTitleTextSize(int sp) {
        this.titleTextSize = sp;
        return this;
    }

    public OperationDialogBuilder setItemTextSize(int sp) {
        this.itemTextSize = sp;
        return this;
    }

    public OperationDialogBuilder setTitleTextColor(int colorRes) {
        this.titleTextColor = colorRes;
        return this;
    }

    public OperationDialogBuilder setItemTextColor(int colorRes) {
        this.itemTextColor = colorRes;
        return this;
    }

    public OperationDialogBuilder setOperListener(HHDialogOperListener listener) {
        this.listener = listener;
        return this;
    }

    public Dialog build() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * density);
        root.setBackground(bg);
        root.setMinimumWidth((int) (270 * density));

        if (titleId != 0) {
            TextView title = new TextView(context);
            title.setText(titleId);
            title.setTextSize(titleTextSize);
            title.setTextColor(color(titleTextColor, 0xFF888888));
            title.setGravity(Gravity.CENTER);
            title.setPadding(pad, pad / 2, pad, pad / 2);
            root.addView(title, new LinearLayout.LayoutParams(-1, (int) (itemHeight * density)));
        }
        String[] items = operationArrayId == 0 ? new String[0] : context.getResources().getStringArray(operationArrayId);
        for (int i = 0; i < items.length; i++) {
            if (i > 0 || titleId != 0) {
                View line = new View(context);
                line.setBackgroundColor(0xFFDDDDDD);
                root.addView(line, new LinearLayout.LayoutParams(-1, Math.max(1, (int) density)));
            }
            final int position = i;
            TextView item = new TextView(context);
            item.setText(items[i]);
            item.setTextSize(itemTextSize);
            item.setTextColor(color(itemTextColor, 0xFF333333));
            item.setGravity(Gravity.CENTER);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, position);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            root.addView(item, new LinearLayout.LayoutParams(-1, (int) (itemHeight * density)));
        }
        dialog.setContentView(root);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    private int color(int colorRes, int fallback) {
        return colorRes == 0 ? fallback : ContextCompat.getColor(context, colorRes);
    }
}
