package com.huahan.hhbaseutils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huahan.hhbaseutils.imp.HHDialogListener;

/**
 * Stand-in for the huahan framework's confirm dialog (message, "取消" and "确定"), built in code.
 * A button's listener dismisses the dialog itself; a button with no listener just dismisses it.
 */
public class ConfirmDialogBuilder {

    private final Context context;
    private String message;
    private HHDialogListener positiveListener;
    private HHDialogListener negativeListener;
    private boolean canceledOnTouchOutside = true;
    private boolean cancelable = true;
    private boolean showBothButtons = true;

    public ConfirmDialogBuilder(Context context) {
        this.context = context;
    }

    public ConfirmDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public ConfirmDialogBuilder setPositiveListener(HHDialogListener listener) {
        this.positiveListener = listener;
        return this;
    }

    public ConfirmDialogBuilder setNegativeListener(HHDialogListener listener) {
        this.negativeListener = listener;
        return this;
    }

    public ConfirmDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
        return this;
    }

    public ConfirmDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public ConfirmDialogBuilder setShowBothButtons(boolean showBoth) {
        this.showBothButtons = showBoth;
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

        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(0xFF333333);
        text.setTextSize(16);
        text.setGravity(Gravity.CENTER);
        text.setPadding(pad, pad * 3 / 2, pad, pad * 3 / 2);
        root.addView(text, new LinearLayout.LayoutParams(-1, -2));

        View line = new View(context);
        line.setBackgroundColor(0xFFDDDDDD);
        root.addView(line, new LinearLayout.LayoutParams(-1, Math.max(1, (int) density)));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        if (showBothButtons) {
            buttons.addView(button(dialog, "取消", 0xFF888888, negativeListener), new LinearLayout.LayoutParams(0, (int) (48 * density), 1));
            View divider = new View(context);
            divider.setBackgroundColor(0xFFDDDDDD);
            buttons.addView(divider, new LinearLayout.LayoutParams(Math.max(1, (int) density), -1));
        }
        buttons.addView(button(dialog, "确定", 0xFF2D8CF0, positiveListener), new LinearLayout.LayoutParams(0, (int) (48 * density), 1));
        root.addView(buttons, new LinearLayout.LayoutParams(-1, -2));

        dialog.setContentView(root);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);
        return dialog;
    }

    private TextView button(final Dialog dialog, String label, int color, final HHDialogListener listener) {
        TextView button = new TextView(context);
        button.setText(label);
        button.setTextColor(color);
        button.setTextSize(16);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(dialog, v);
                } else {
                    dialog.dismiss();
                }
            }
        });
        return button;
    }
}
