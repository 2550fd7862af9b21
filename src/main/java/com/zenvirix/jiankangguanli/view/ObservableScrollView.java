/*
 * A ScrollView that reports each scroll position change to one optional ScrollListener. It passes
 * the new x and y offsets and the previous ones, after ScrollView's own handling in
 * onScrollChanged.
 */
package com.zenvirix.jiankangguanli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

    private ScrollListener scrollListener = null;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces any earlier listener, and null stops the callbacks.
     */
    public void setScrollViewListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Checked on every change, because a listener is not required.
        if (scrollListener != null) {
            scrollListener.onScrolled(this, l, t, oldl, oldt);
        }
    }

    public interface ScrollListener {
        void onScrolled(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
    }
}
