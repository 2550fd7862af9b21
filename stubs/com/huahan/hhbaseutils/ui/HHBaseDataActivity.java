package com.huahan.hhbaseutils.ui;

import com.huahan.hhbaseutils.manager.HHLoadViewManager;
import com.huahan.hhbaseutils.model.HHLoadState;

/**
 * Stand-in for the huahan framework's data activity base. After the root is set it calls
 * initOnCreate(); when that returns false the page goes to LOADING, which shows the loading view
 * and calls onPageLoad() (the page starts its own worker thread there). The first SUCCESS runs
 * initView, initValues and initListeners; FAILED (tap to retry) and NODATA show their views.
 */
public abstract class HHBaseDataActivity extends HHBaseActivity {

    /** @return true when the page has set its load state itself (nothing loads automatically) */
    public abstract boolean initOnCreate();

    public abstract void onPageLoad();

    @Override
    void onPageCreate() {
        getPageHelper().setLoader(this::onPageLoad);
        if (!initOnCreate()) {
            changeLoadState(HHLoadState.LOADING);
        }
    }

    public void changeLoadState(HHLoadState state) {
        getPageHelper().changeLoadState(state);
    }

    public HHLoadViewManager getLoadViewManager() {
        return getPageHelper().getLoadViewManager();
    }
}
