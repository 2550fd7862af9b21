package com.bigkoo.pickerview.d;

import android.view.View;

import java.util.Date;

/** Stand-in for the picker library's (not served) listener: the date confirmed by the user. */
public interface f {

    void a(Date date, View v);
}
