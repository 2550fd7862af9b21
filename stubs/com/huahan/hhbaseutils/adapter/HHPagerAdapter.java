package com.huahan.hhbaseutils.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Stand-in for the huahan framework's pager adapter base: one page per list item; the subclass
 * builds the page, adds it to the container and returns it.
 */
public abstract class HHPagerAdapter<T> extends PagerAdapter {

    private final List<T> list;
    private final Context context;

    public HHPagerAdapter(List<T> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract Object instantiateItem(ViewGroup container, int position, T item);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return instantiateItem(container, position, list.get(position));
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
