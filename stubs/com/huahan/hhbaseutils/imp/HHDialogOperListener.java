package com.huahan.hhbaseutils.imp;

import android.app.Dialog;

/** Stand-in for the huahan framework's operation-list dialog callback: the chosen item's position. */
public interface HHDialogOperListener {

    void onClick(Dialog dialog, int position);
}
