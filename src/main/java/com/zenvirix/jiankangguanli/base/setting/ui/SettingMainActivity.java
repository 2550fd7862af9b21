/*
 * Shows the settings page in the HHBaseActivity pattern: initView inflates the layout and finds
 * the rows, initValues fills them and initListeners wires the clicks. Both later steps use fields
 * set in initView, so it must run first. Every click lands in the one onClick, which branches on
 * the view id. Help and about open the same web page activity and differ only in title and helper
 * id.
 */
package com.zenvirix.jiankangguanli.base.setting.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.huahan.hhbaseutils.AppInfoUtils;
import com.huahan.hhbaseutils.imp.HHDialogListener;
import com.huahan.hhbaseutils.ui.HHBaseActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.ui.WebViewHelperActivity;
import com.zenvirix.jiankangguanli.utils.CacheManager;
import com.zenvirix.jiankangguanli.utils.DialogHelper;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.zenvirix.jiankangguanli.utils.version.VersionUpdateManager;

/**
 * 系统设置: cache size and clearing, the help and about pages, the version check and, when
 * signed in, logout.
 */
public class SettingMainActivity extends HHBaseActivity implements View.OnClickListener {

    /** Help pages of the backend: "1" about the app, "3" common questions. */
    private static final String HELPER_ABOUT = "1";
    private static final String HELPER_HELP = "3";

    /**
     * Row containers take the clicks, while the TextViews show values or, for logout, are
     * themselves clickable.
     */
    private View clearCacheLayout;
    private TextView cacheSizeView;
    private View helpLayout;
    private View aboutLayout;
    private View versionLayout;
    private TextView versionView;
    private TextView logoutView;

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_setting_main, null);
        clearCacheLayout = getViewByID(view, R.id.ll_setting_clear_cache);
        cacheSizeView = getViewByID(view, R.id.tv_setting_cache_size);
        helpLayout = getViewByID(view, R.id.ll_setting_help);
        aboutLayout = getViewByID(view, R.id.ll_setting_about);
        versionLayout = getViewByID(view, R.id.ll_setting_version);
        versionView = getViewByID(view, R.id.tv_setting_version);
        logoutView = getViewByID(view, R.id.tv_setting_logout);
        return view;
    }

    @Override
    public void initValues() {
        setPageTitle(R.string.setting_title);
        // Shows the installed version name, read from the package each time the page opens.
        versionView.setText(AppInfoUtils.getVersionName(getPageContext()));
        // Login state is read once here, so the logout entry keeps its visibility until the page
        // is recreated.
        logoutView.setVisibility(UserPrefs.isLoggedIn(getPageContext()) ? View.VISIBLE : View.GONE);
        // Measures the app cache directory and writes the result into cacheSizeView; clearing
        // later uses the same directory and view.
        CacheManager.getInstance().calculateCacheSize(getCacheDir().getAbsolutePath(), cacheSizeView, getPageContext());
    }

    @Override
    public void initListeners() {
        clearCacheLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        logoutView.setOnClickListener(this);
    }

    /**
     * Both help entries go through here, sending the page title as text under "title" and the
     * backend help id under "helper_id".
     */
    private void openHelper(int titleRes, String helperId) {
        Intent intent = new Intent(getPageContext(), WebViewHelperActivity.class);
        intent.putExtra("title", getString(titleRes));
        intent.putExtra("helper_id", helperId);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_setting_clear_cache:
                // Clears the same cache directory the size was measured from and updates
                // cacheSizeView.
                CacheManager.getInstance().clearCache(getCacheDir().getAbsolutePath(), cacheSizeView, getPageContext(), true);
                break;
            case R.id.ll_setting_help:
                openHelper(R.string.setting_help, HELPER_HELP);
                break;
            case R.id.ll_setting_about:
                openHelper(R.string.setting_about, HELPER_ABOUT);
                break;
            case R.id.ll_setting_version:
                VersionUpdateManager.getInstance().checkUpdate(getPageContext(), true);
                break;
            case R.id.tv_setting_logout:
                // Confirming dismisses the dialog, logs out and closes this page; cancelling only
                // dismisses.
                DialogHelper.showConfirmDialog(getPageContext(), getString(R.string.setting_sure_logout), new HHDialogListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        dialog.dismiss();
                        UserPrefs.logout(getPageContext());
                        finish();
                    }
                }, new HHDialogListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        dialog.dismiss();
                    }
                }, true);
                break;
            default:
                break;
        }
    }

    /**
     * No handler messages are acted on here.
     */
    @Override
    public void processHandlerMsg(Message msg) {
    }
}
