package com.huahan.hhbaseutils.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.huahan.hhbaseutils.manager.HHLoadViewManager;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.titlebar.TitleBarHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the huahan framework stand-in: the page plumbing that the activity and fragment bases
 * share. It builds the page root (a RelativeLayout with the top layout holding the title bar, the
 * container and the bottom layout), owns the main-thread handler that feeds processHandlerMsg and,
 * for data pages, the load states: LOADING shows the loading view and calls the page's loader;
 * the first SUCCESS runs initView (its view goes into the container), initValues and
 * initListeners, later ones only show the content; FAILED and NODATA show their views.
 */
public class HHPageHelper {

    /** The hooks of a page, as its subclasses override them. */
    public interface Page {
        View initView();

        void initValues();

        void initListeners();

        void processHandlerMsg(Message msg);
    }

    private static final int REQUEST_PERMISSIONS = 0x4848;

    private final Context context;
    private final Page page;
    private final Fragment fragment;
    private final RelativeLayout parentLayout;
    private final LinearLayout topLayout;
    private final FrameLayout containerLayout;
    private final LinearLayout bottomLayout;
    private final TitleBarHelper titleBar;
    private final Handler handler;
    private HHLoadViewManager loadViewManager;
    private Runnable loader;
    private View contentView;
    private boolean contentShown;

    /**
     * @param fragment the fragment whose page this is, or null for an activity (whose back view
     *                 then finishes it; a fragment's back view starts hidden)
     */
    public HHPageHelper(final Context context, Page page, Fragment fragment) {
        this.context = context;
        this.page = page;
        this.fragment = fragment;
        parentLayout = new RelativeLayout(context);
        topLayout = new LinearLayout(context);
        topLayout.setOrientation(LinearLayout.VERTICAL);
        topLayout.setId(View.generateViewId());
        bottomLayout = new LinearLayout(context);
        bottomLayout.setOrientation(LinearLayout.VERTICAL);
        bottomLayout.setId(View.generateViewId());
        containerLayout = new FrameLayout(context);
        containerLayout.setId(View.generateViewId());

        RelativeLayout.LayoutParams topLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        topLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        parentLayout.addView(topLayout, topLp);
        RelativeLayout.LayoutParams bottomLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        parentLayout.addView(bottomLayout, bottomLp);
        RelativeLayout.LayoutParams containerLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containerLp.addRule(RelativeLayout.BELOW, topLayout.getId());
        containerLp.addRule(RelativeLayout.ABOVE, bottomLayout.getId());
        parentLayout.addView(containerLayout, containerLp);

        titleBar = new TitleBarHelper(context);
        topLayout.addView(titleBar.getTitleBarView());
        if (fragment == null) {
            titleBar.getBackTextView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) context).finish();
                }
            });
        } else {
            titleBar.getBackTextView().setVisibility(View.GONE);
        }

        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                HHPageHelper.this.page.processHandlerMsg(msg);
            }
        };
    }

    /** Makes this a data page: the load views go over the container and LOADING runs the loader. */
    public void setLoader(Runnable loader) {
        this.loader = loader;
        loadViewManager = new HHLoadViewManager(context, containerLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLoadState(HHLoadState.LOADING);
            }
        });
    }

    /** Runs initView (once), initValues and initListeners, and shows the content. */
    public void showContent() {
        if (!contentShown) {
            contentShown = true;
            contentView = page.initView();
            if (contentView != null && contentView.getParent() == null) {
                containerLayout.addView(contentView, 0, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            page.initValues();
            page.initListeners();
        }
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    public void changeLoadState(HHLoadState state) {
        if (loadViewManager != null) {
            loadViewManager.changeLoadState(state);
        }
        if (state == HHLoadState.SUCCESS) {
            showContent();
            return;
        }
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
        if (state == HHLoadState.LOADING && loader != null) {
            loader.run();
        }
    }

    public HHLoadViewManager getLoadViewManager() {
        return loadViewManager;
    }

    public Handler getHandler() {
        return handler;
    }

    /** Drops the messages still queued for a page that is going away. */
    public void clearMessages() {
        handler.removeCallbacksAndMessages(null);
    }

    public TitleBarHelper getTitleBarManager() {
        return titleBar;
    }

    public RelativeLayout getBaseParentLayout() {
        return parentLayout;
    }

    public LinearLayout getBaseTopLayout() {
        return topLayout;
    }

    public FrameLayout getBaseContainerLayout() {
        return containerLayout;
    }

    public LinearLayout getBottomLayout() {
        return bottomLayout;
    }

    /**
     * Asks for the permissions not yet granted, with the rationale as a toast when the user has
     * refused before. Returns true while something is missing (the caller then waits).
     */
    public boolean requestPermissionsIfNeeded(String[] permissions, String rationale) {
        List<String> missing = new ArrayList<>();
        boolean refusedBefore = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                refusedBefore |= ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission);
            }
        }
        if (missing.isEmpty()) {
            return false;
        }
        if (refusedBefore && !TextUtils.isEmpty(rationale)) {
            Toast.makeText(context, rationale, Toast.LENGTH_LONG).show();
        }
        String[] ask = missing.toArray(new String[0]);
        if (fragment != null) {
            fragment.requestPermissions(ask, REQUEST_PERMISSIONS);
        } else {
            ActivityCompat.requestPermissions((Activity) context, ask, REQUEST_PERMISSIONS);
        }
        return true;
    }
}
