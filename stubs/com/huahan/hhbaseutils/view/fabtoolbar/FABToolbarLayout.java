package com.huahan.hhbaseutils.view.fabtoolbar;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the huahan framework's FAB toolbar: it holds a FloatingActionButton and a toolbar
 * view; a tap on the button hides it and shows the toolbar, {@link #hideToolbar()} turns it back.
 */
public class FABToolbarLayout extends FrameLayout {

    private View fab;
    private View toolbar;

    public FABToolbarLayout(Context context) {
        super(context);
    }

    public FABToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof FloatingActionButton) {
                fab = child;
            } else {
                toolbar = child;
            }
        }
        if (fab != null) {
            fab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showToolbar();
                }
            });
        }
    }

    private void showToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(VISIBLE);
            fab.setVisibility(GONE);
        }
    }

    public boolean isToolbarShown() {
        return toolbar != null && toolbar.getVisibility() == VISIBLE;
    }

    public void hideToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(GONE);
        }
        if (fab != null) {
            fab.setVisibility(VISIBLE);
        }
    }
}
