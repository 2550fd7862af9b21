/*
 * Resizes an activity's first content child so it stays above the soft keyboard. attach creates an
 * instance that the global layout listener keeps alive; on each layout pass the visible window
 * height is measured. When that height changes, the child gets the visible height if the hidden
 * part exceeds a quarter of the root view, or the full root height otherwise. attach must run
 * after setContentView, since the child has to exist.
 */
package com.zenvirix.jiankangguanli.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftKeyboardFixer {
    public static void attach(final Activity activity){
        new SoftKeyboardFixer(activity);
    }

    private View contentView;
    private int lastVisibleHeight;
    private FrameLayout.LayoutParams layoutParams;

    private SoftKeyboardFixer(final Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        this.contentView = content.getChildAt(0);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                adjustContentHeight(activity);
            }
        });

        // The cast requires the child to sit directly in the content FrameLayout.
        layoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private void adjustContentHeight(Activity activity) {
        int visibleHeight = computeVisibleHeight(activity);
        if(visibleHeight != lastVisibleHeight){

            int rootViewHeight = contentView.getRootView().getHeight();

            int heightDifference = rootViewHeight - visibleHeight;
            // With a root of 1920 and visible height 1000, the difference 920 exceeds 480, so the
            // child becomes 1000 pixels tall; smaller gaps restore the full root height.
            if(heightDifference > (rootViewHeight / 4)){
                // 键盘是打开的
                layoutParams.height = rootViewHeight - heightDifference;
            }else{
                // 键盘是收起的
                layoutParams.height = rootViewHeight;
            }
            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }

    private int computeVisibleHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;

        Rect frame0 = new Rect();
        contentView.getWindowVisibleDisplayFrame(frame0);
        int visibleFrameHeight;
        if(Build.VERSION.SDK_INT >= 19){
            // On API 19 and up the status bar height is added back, so the visible height counts
            // from the top of the screen.
            visibleFrameHeight = statusBarHeight + (frame0.bottom - frame0.top);
        } else{
            visibleFrameHeight = frame0.bottom - frame0.top;
        }

        return visibleFrameHeight;

    }
}
