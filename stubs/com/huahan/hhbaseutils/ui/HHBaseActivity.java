package com.huahan.hhbaseutils.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.huahan.hhbaseutils.titlebar.TitleBarHelper;

/**
 * Stand-in for the huahan framework's activity base. onCreate: prepareWindow(), the page root as
 * content (title bar on top, container, bottom layout), then initView (added to the container),
 * initValues and initListeners. Messages sent through getHandler() reach processHandlerMsg on the
 * main thread.
 */
public abstract class HHBaseActivity extends FragmentActivity implements HHPageHelper.Page {

    private HHPageHelper pageHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepareWindow();
        pageHelper = new HHPageHelper(this, this, null);
        setContentView(pageHelper.getBaseParentLayout());
        onPageCreate();
    }

    /** What runs once the root is set; the data base replaces it with initOnCreate and the load states. */
    void onPageCreate() {
        pageHelper.showContent();
    }

    HHPageHelper getPageHelper() {
        return pageHelper;
    }

    /** Runs before the content is set: the page has no window title (the title bar stands in). */
    protected void prepareWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onDestroy() {
        pageHelper.clearMessages();
        super.onDestroy();
    }

    public Context getPageContext() {
        return this;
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

    public RelativeLayout getBaseParentLayout() {
        return pageHelper.getBaseParentLayout();
    }

    public LinearLayout getBaseTopLayout() {
        return pageHelper.getBaseTopLayout();
    }

    public FrameLayout getBaseContainerLayout() {
        return pageHelper.getBaseContainerLayout();
    }

    public LinearLayout getBottomLayout() {
        return pageHelper.getBottomLayout();
    }

    /** Asks for what is not granted yet; true while something is missing. */
    public boolean requestPermissionsIfNeeded(String[] permissions, String rationale) {
        return pageHelper.requestPermissionsIfNeeded(permissions, rationale);
    }
}
