package com.huahan.hhbaseutils.titlebar;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvirix.jiankangguanli.R;

/**
 * Stand-in for the huahan framework's title bar of a page: a back view on the left, the title in
 * the middle, a "more" area on the right and a divider line below. Built in code. The page's
 * getTitleBarManager() returns it, and {@link #getCurrentTopBar()} returns the same object.
 */
public class TitleBarHelper {

    private final LinearLayout barView;
    private final RelativeLayout bar;
    private final TextView backTextView;
    private final TextView titleTextView;
    private final LinearLayout moreLayout;
    private final TextView moreTextView;
    private final View lineView;

    public TitleBarHelper(Context context) {
        float dp = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * dp);
        barView = new LinearLayout(context);
        barView.setOrientation(LinearLayout.VERTICAL);
        barView.setBackgroundResource(R.color.hh_title_bg);

        bar = new RelativeLayout(context);
        barView.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * dp)));

        backTextView = new TextView(context);
        backTextView.setId(R.id.hh_tv_top_back);
        backTextView.setGravity(Gravity.CENTER_VERTICAL);
        backTextView.setPadding(pad, 0, pad, 0);
        backTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hh_top_back, 0, 0, 0);
        RelativeLayout.LayoutParams backLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bar.addView(backTextView, backLp);

        moreLayout = new LinearLayout(context);
        moreLayout.setId(R.id.hh_ll_top_more);
        moreLayout.setGravity(Gravity.CENTER_VERTICAL);
        moreLayout.setPadding(pad, 0, pad, 0);
        RelativeLayout.LayoutParams moreLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        moreLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bar.addView(moreLayout, moreLp);
        moreTextView = new TextView(context);
        moreTextView.setId(R.id.hh_tv_top_more);
        moreTextView.setGravity(Gravity.CENTER);
        moreTextView.setTextColor(context.getResources().getColor(R.color.hh_title_text));
        moreTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        moreLayout.addView(moreTextView);

        titleTextView = new TextView(context);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setSingleLine(true);
        titleTextView.setTextColor(context.getResources().getColor(R.color.hh_title_text));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleLp.leftMargin = titleLp.rightMargin = (int) (64 * dp);
        bar.addView(titleTextView, titleLp);

        lineView = new View(context);
        lineView.setBackgroundResource(R.color.hh_line);
        barView.addView(lineView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) dp)));
    }

    public TitleBarHelper getCurrentTopBar() {
        return this;
    }

    /** The whole bar, line included. */
    public View getTitleBarView() {
        return barView;
    }

    public TextView getBackTextView() {
        return backTextView;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public LinearLayout getMoreLayout() {
        return moreLayout;
    }

    public TextView getMoreTextView() {
        return moreTextView;
    }

    public void setTopBackgroundColor(int color) {
        barView.setBackgroundColor(color);
    }

    public void setTitleBarBackground(int resId) {
        barView.setBackgroundResource(resId);
    }

    public void setLineVisibility(int visibility) {
        lineView.setVisibility(visibility);
    }

    public void setLineViewColor(int color) {
        lineView.setBackgroundColor(color);
    }

    public void setMoreLayoutVisibility(int visibility) {
        moreLayout.setVisibility(visibility);
    }

    public void setMoreTextVisibility(int visibility) {
        moreTextView.setVisibility(visibility);
    }
}
