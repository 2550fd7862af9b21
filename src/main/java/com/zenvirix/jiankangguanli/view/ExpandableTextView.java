/*
 * A text view that, once laid out, clips text longer than shrinkLines lines and lets toggle switch
 * between the clipped and full height, reporting each state to an ExpandListener. Text must go
 * through setInitText for the measuring step to run. The listener must be set first, or no state
 * is chosen and toggle does nothing.
 */
package com.zenvirix.jiankangguanli.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

public class ExpandableTextView extends AppCompatTextView {

	/**
	 * Static, so this two-line limit is shared by every instance.
	 */
	private static int shrinkLines = 2;
	private ExpandState state;

	public enum ExpandState {
		EXPAND, SHRINK, NONE
	}

	private ExpandListener expandListener;

	public ExpandableTextView(Context context) {
		super(context);
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * 设置折叠监听器
	 */
	public void setExpandListener(ExpandListener expandListener) {
		this.expandListener = expandListener;
	}

	/**
	 * 设置文本内容
	 */
	public void setInitText(CharSequence text) {
		ViewTreeObserver observer = getViewTreeObserver();
		// The listener is registered before setText so the line count is read on the first draw
		// after the new text is laid out. It removes itself, so it runs once per call.
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				getViewTreeObserver().removeOnPreDrawListener(this);
				int lines = getLineCount();
				setContentShow(lines);
				return true;
			}
		});
		setText(text);
	}

	private void setContentShow(int lines) {

		if (expandListener != null) {
			// Example: 5 lines become SHRINK capped at 2, while 2 or fewer lines become NONE and
			// keep their count.
			if (lines > shrinkLines) {
				shrink(shrinkLines);
			} else {
				resetLines(lines);

			}
		}
	}

	private void expand(int lines) {
		state = ExpandState.EXPAND;
		setMaxLines(lines);
		expandListener.onExpand(this);

	}

	private void shrink(int lines) {
		state = ExpandState.SHRINK;
		setMaxLines(lines);
		expandListener.onShrink(this);
	}

	private void resetLines(int lines) {
		state = ExpandState.NONE;
		setMaxLines(lines);
		expandListener.onNoExpand(this);
	}

	public void toggle() {
		if (expandListener != null) {
			if (state == ExpandState.EXPAND) {
				shrink(shrinkLines);
			} else if (state == ExpandState.SHRINK) {
				// Integer.MAX_VALUE lifts the line cap. A NONE or unset state leaves the text as
				// it is.
				expand(Integer.MAX_VALUE);
			}
		}
	}

	public interface ExpandListener {
		void onExpand(ExpandableTextView textView);

		void onShrink(ExpandableTextView textView);

		void onNoExpand(ExpandableTextView textView);
	}

}
