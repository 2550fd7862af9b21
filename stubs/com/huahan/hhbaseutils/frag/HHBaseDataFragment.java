package com.huahan.hhbaseutils.frag;

import com.huahan.hhbaseutils.manager.HHLoadViewManager;
import com.huahan.hhbaseutils.model.HHLoadState;

/**
 * Stand-in for the huahan framework's data fragment base: the load states of the data activity
 * base (initOnCreate, then LOADING and onPageLoad unless it returned true).
 */
public abstract class HHBaseDataFragment extends HHBaseFragment {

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
