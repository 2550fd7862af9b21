/*
 * Supplies a ViewPager with a grid of extra chat actions whose item clicks go to the listener
 * given here, while the grid's entries come from a MessageMoreGridAdapter built with type.
 */
package com.zenvirix.jiankangguanli.base.smack.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.huahan.hhbaseutils.view.HHAtMostGridView;
import com.zenvirix.jiankangguanli.R;
import com.huahan.hhbaseutils.HHDensityUtils;

/**
 * This is a single-page pager that holds a four-column grid of extra actions. type is passed on to
 * MessageMoreGridAdapter.
 */
public class MessageMoreAdapter extends PagerAdapter {

    private AdapterView.OnItemClickListener itemClickListener;
    private int type;

    public MessageMoreAdapter(AdapterView.OnItemClickListener itemClickListener, int type) {
        this.itemClickListener = itemClickListener;
        this.type = type;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Pages are matched by identity because instantiateItem returns the grid view itself as
        // the page key.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new grid and grid adapter are built each time the pager instantiates the page, and the
        // same item-click listener is attached each time.
        HHAtMostGridView gridView = new HHAtMostGridView(container.getContext());
        gridView.setNumColumns(4);
        gridView.setVerticalSpacing(HHDensityUtils.dip2px(container.getContext(), 16));
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setSelector(R.color.transparent);
        container.addView(gridView);
        MessageMoreGridAdapter gridAdapter = new MessageMoreGridAdapter(type);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(itemClickListener);
        return gridView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the grid that instantiateItem added, so the container does not keep stale pages.
        container.removeView((View) object);
    }

}
