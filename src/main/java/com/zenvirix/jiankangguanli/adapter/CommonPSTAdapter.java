/*
 * Gives a ViewPager one page per fragment in the given list. Each page title comes from typeArray
 * at the same index.
 */
package com.zenvirix.jiankangguanli.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * viewpager,fragment适配器
 */
public class CommonPSTAdapter extends FragmentPagerAdapter {

    private String[] typeArray;
    private List<Fragment> list;

    public CommonPSTAdapter(FragmentManager fm) {
        super(fm);
    }

    public CommonPSTAdapter(FragmentManager fm, Context context, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    public CommonPSTAdapter(FragmentManager fm, Context context, List<Fragment> list, String[] typeArray) {
        super(fm);
        this.list = list;
        this.typeArray = typeArray;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles exist only when the four-argument constructor supplied typeArray, which needs an
        // entry for every fragment position.
        return typeArray[position];
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
