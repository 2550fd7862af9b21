package com.huahan.hhbaseutils.manager;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huahan.hhbaseutils.model.HHLoadState;
import com.zenvirix.jiankangguanli.R;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the huahan framework's load views of a data page: one view laid over the page's
 * container that shows the loading, failed or no-data state (a spinner while loading, an optional
 * icon, a text) and is hidden on success. Each state's icon, text and click can be replaced.
 */
public class HHLoadViewManager {

    private final FrameLayout loadView;
    private final ProgressBar progressBar;
    private final ImageView iconView;
    private final TextView textView;
    private final Map<HHLoadState, Integer> icons = new EnumMap<>(HHLoadState.class);
    private final Map<HHLoadState, String> texts = new EnumMap<>(HHLoadState.class);
    private final Map<HHLoadState, View.OnClickListener> clicks = new EnumMap<>(HHLoadState.class);
    private final Map<HHLoadState, Boolean> iconOnly = new EnumMap<>(HHLoadState.class);

    /**
     * @param retry the click of the failed view unless one is set
     */
    public HHLoadViewManager(Context context, FrameLayout container, View.OnClickListener retry) {
        loadView = new FrameLayout(context);
        loadView.setBackgroundResource(R.color.hh_load_bg);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        progressBar = new ProgressBar(context);
        iconView = new ImageView(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(context.getResources().getColor(R.color.hh_hint_text));
        textView.setPadding(0, (int) (10 * context.getResources().getDisplayMetrics().density), 0, 0);
        box.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        box.addView(iconView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        box.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadView.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadView.setVisibility(View.GONE);
        container.addView(loadView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        texts.put(HHLoadState.LOADING, context.getString(R.string.hh_loading));
        texts.put(HHLoadState.FAILED, context.getString(R.string.hh_load_failed));
        texts.put(HHLoadState.NODATA, context.getString(R.string.hh_no_data));
        clicks.put(HHLoadState.FAILED, retry);
    }

    /**
     * Sets the click of a state's view.
     *
     * @param iconOnly true: only the icon takes the click; false: the whole view
     */
    public void setLoadStateClickListener(HHLoadState state, View.OnClickListener listener, boolean iconOnly) {
        clicks.put(state, listener);
        this.iconOnly.put(state, iconOnly);
    }

    /** Replaces a state's icon (0 for none) and text (null keeps the text). */
    public void setLoadStateContent(HHLoadState state, int drawableRes, String text) {
        icons.put(state, drawableRes);
        if (text != null) {
            texts.put(state, text);
        }
    }

    /** Shows the view of a state; SUCCESS hides it. */
    public void changeLoadState(HHLoadState state) {
        if (state == HHLoadState.SUCCESS) {
            loadView.setVisibility(View.GONE);
            return;
        }
        loadView.setVisibility(View.VISIBLE);
        loadView.bringToFront();
        progressBar.setVisibility(state == HHLoadState.LOADING ? View.VISIBLE : View.GONE);
        Integer icon = icons.get(state);
        iconView.setImageResource(icon == null ? 0 : icon);
        iconView.setVisibility(icon == null || icon == 0 ? View.GONE : View.VISIBLE);
        textView.setText(texts.get(state));
        View.OnClickListener click = clicks.get(state);
        boolean onIcon = Boolean.TRUE.equals(iconOnly.get(state));
        loadView.setOnClickListener(onIcon ? null : click);
        loadView.setClickable(true);
        iconView.setOnClickListener(onIcon ? click : null);
    }
}
