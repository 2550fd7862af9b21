package com.huahan.hhbaseutils.frag;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.huahan.hhbaseutils.titlebar.TitleBarHelper;
import com.huahan.hhbaseutils.ui.HHPageHelper;

/**
 * Stand-in for the huahan framework's fragment base: the same page as the activity base (title bar
 * with its back view hidden, container, handler), built in onCreateView, which then runs initView,
 * initValues and initListeners. The page context is the host activity.
 */
public abstract class HHBaseFragment extends Fragment implements HHPageHelper.Page {

    private HHPageHelper pageHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (pageHelper == null) {
            pageHelper = new HHPageHelper(getActivity(), this, this);
            onPageCreate();
        } else if (pageHelper.getBaseParentLayout().getParent() != null) {
            ((ViewGroup) pageHelper.getBaseParentLayout().getParent()).removeView(pageHelper.getBaseParentLayout());
        }
        return pageHelper.getBaseParentLayout();
    }

    /** What runs once the root is built; the data base replaces it with initOnCreate and the load states. */
    void onPageCreate() {
        pageHelper.showContent();
    }

    HHPageHelper getPageHelper() {
        return pageHelper;
    }

    @Override
    public void onDestroy() {
        if (pageHelper != null) {
            pageHelper.clearMessages();
        }
        super.onDestroy();
    }

    public Context getPageContext() {
        return getActivity();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getViewByID(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    public void setPageTitle(int titleRes) {
        pageHelper.getTitleBarManager().getTitleTextView().setText(titleRes);
    }

    public void setPageTitleText(String title) {
        pageHelper.getTitleBarManager().getTitleTextView().setText(title);
    }

    public TitleBarHelper getTitleBarManager() {
        return pageHelper.getTitleBarManager();
    }

    public Handler getHandler() {
        return pageHelper.getHandler();
    }

    public Message getNewHandlerMessage() {
        return pageHelper.getHandler().obtainMessage();
    }

    public void sendHandlerMessage(Message msg) {
        pageHelper.getHandler().sendMessage(msg);
    }

    public void sendEmptyHandlerMessage(int what) {
        pageHelper.getHandler().sendEmptyMessage(what);
    }

    public LinearLayout getBaseTopLayout() {
        return pageHelper.getBaseTopLayout();
    }

    public FrameLayout getBaseContainerLayout() {
        return pageHelper.getBaseContainerLayout();
    }

    /** Asks for what is not granted yet; true while something is missing. */
    public boolean requestPermissionsIfNeeded(String[] permissions, String rationale) {
        return pageHelper.requestPermissionsIfNeeded(permissions, rationale);
    }
}
