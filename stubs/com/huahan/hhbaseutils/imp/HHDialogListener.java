package com.huahan.hhbaseutils.imp;

import android.app.Dialog;
import android.view.View;

/** Stand-in for the huahan framework's dialog button callback; the callback dismisses the dialog itself. */
public interface HHDialogListener {

    void onClick(Dialog dialog, View view);
}
