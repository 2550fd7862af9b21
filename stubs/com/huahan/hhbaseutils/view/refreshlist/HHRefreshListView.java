package com.huahan.hhbaseutils.view.refreshlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvirix.jiankangguanli.R;

/**
 * Stand-in for the huahan framework's pull-to-refresh ListView. It adds exactly one header of its
 * own (the pull header); pulling it fully down and letting go calls {@link OnRefreshListener#onRefresh()},
 * and {@link #onRefreshComplete()} hides it again. The owner forwards its scroll position through
 * {@link #setFirstVisibleItem(int)} so that a pull only starts at the top.
 */
public class HHRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int IDLE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
    private LinearLayout header;
    private TextView headerText;
    private int headerHeight;
    private int state = IDLE;
    private int firstVisibleItem;
    private float downY = -1;
    private OnRefreshListener listener;

    public HHRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public HHRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        headerHeight = (int) (50 * getResources().getDisplayMetrics().density);
        header = new LinearLayout(context);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setTextColor(getResources().getColor(R.color.hh_hint_text));
        header.addView(headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight));
        addHeaderView(header, null, false);
        setState(IDLE, -headerHeight);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setFirstVisibleItem(int firstVisibleItem) {
        this.firstVisibleItem = firstVisibleItem;
    }

    /** Hides the pull header after a refresh has finished. */
    public void onRefreshComplete() {
        setState(IDLE, -headerHeight);
    }

    private void setState(int state, int topPadding) {
        this.state = state;
        header.setPadding(0, topPadding, 0, 0);
        headerText.setText(state == REFRESHING ? R.string.hh_refreshing
                : state == RELEASE ? R.string.hh_release_to_refresh : R.string.hh_pull_to_refresh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = atTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == REFRESHING || listener == null) {
                    break;
                }
                if (downY < 0 && atTop()) {
                    downY = ev.getY();
                }
                int pulled = downY < 0 ? 0 : (int) ((ev.getY() - downY) / 2);
                if (pulled > 0 && atTop()) {
                    setState(pulled >= headerHeight ? RELEASE : PULL, pulled - headerHeight);
                    setSelection(0);
                    return true;
                } else if (state != IDLE) {
                    setState(IDLE, -headerHeight);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                if (state == RELEASE || state == PULL) {
                    // the gesture was a pull, not a tap on a row
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    if (state == RELEASE) {
                        setState(REFRESHING, 0);
                        listener.onRefresh();
                    } else {
                        setState(IDLE, -headerHeight);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean atTop() {
        return firstVisibleItem == 0 && getFirstVisiblePosition() == 0;
    }
}
