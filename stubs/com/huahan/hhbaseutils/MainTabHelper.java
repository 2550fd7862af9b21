package com.huahan.hhbaseutils;

import com.huahan.hhbaseutils.ui.HHBaseMainActivity;

import java.lang.ref.WeakReference;

/** Stand-in for the huahan framework's handle on the live main (tab) activity, to switch its tab from elsewhere. */
public class MainTabHelper {

    private static final MainTabHelper INSTANCE = new MainTabHelper();
    private WeakReference<HHBaseMainActivity> main = new WeakReference<>(null);

    public static MainTabHelper getInstance() {
        return INSTANCE;
    }

    /** Called by HHBaseMainActivity when it is created (the activity) and destroyed (null). */
    public void setMainActivity(HHBaseMainActivity activity) {
        main = new WeakReference<>(activity);
    }

    /** Selects a tab of the main activity, if it is running. */
    public void selectTab(int position) {
        HHBaseMainActivity activity = main.get();
        if (activity != null) {
            activity.selectTab(position);
        }
    }
}
