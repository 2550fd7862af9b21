/*
 * Hosts two UserFansFollowFragment pages in a ViewPager: page 0 for follows and page 1 for fans,
 * told apart by their "mark" argument "0" or "1". The intent's int extra "type" picks the starting
 * page and title, and 0 or a missing extra means follows. Tab clicks move the pager, and page
 * changes check the matching radio button and reset the title. This keeps the tabs, the page and
 * the title in step whichever way the user switches.
 */
package com.zenvirix.jiankangguanli.ui.topic;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.huahan.hhbaseutils.ui.HHBaseActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.adapter.CommonPSTAdapter;
import com.zenvirix.jiankangguanli.fragment.community.UserFansFollowFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的关注、我的粉丝
 */
public class UserFansFollowListActivty extends HHBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager viewPager;
    private RadioGroup tabGroup;
    private RadioButton followButton;
    private RadioButton fansButton;
    /**
     * A fragment's index in this list is both its pager position and the mark value it receives.
     */
    private List<Fragment> fragments;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_fans_follow_list, null);
        viewPager = (ViewPager) getViewByID(view, R.id.vp_topic_fans_follow);
        tabGroup = (RadioGroup) getViewByID(view, R.id.rg_topic_fans_follow);
        followButton = (RadioButton) getViewByID(view, R.id.rg_topic_follow);
        fansButton = (RadioButton) getViewByID(view, R.id.rg_topic_fans);
        return view;
    }

    @Override
    public void initValues() {
        fragments = new ArrayList<>();
        UserFansFollowFragment fragment;
        // Builds exactly two fragments, each given its loop index as a string, so position 0 gets
        // mark "0" and position 1 gets mark "1".
        for (int i = 0; i < 2; i++) {
            fragment = new UserFansFollowFragment();
            Bundle bundle = new Bundle();
            bundle.putString("mark", "" + i);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        CommonPSTAdapter adapter = new CommonPSTAdapter(getSupportFragmentManager(), getPageContext(), fragments, new String[]{"0", "1"});
        viewPager.setAdapter(adapter);

        // Any type other than 0 opens the fans page with the fans title.
        if (getIntent().getIntExtra("type", 0) == 0) {
            setPageTitle(R.string.my_attion);
            followButton.setChecked(true);
            viewPager.setCurrentItem(0);
        } else {
            fansButton.setChecked(true);
            setPageTitle(R.string.my_fans);
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void initListeners() {
        // The listeners go on the buttons rather than on the group, so a click only moves the
        // pager. onPageSelected then re-checks the group and sets the title.
        followButton.setOnClickListener(this);
        fansButton.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rg_topic_follow:
                viewPager.setCurrentItem(0);
                break;
            case R.id.rg_topic_fans:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void processHandlerMsg(Message msg) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                tabGroup.check(R.id.rg_topic_follow);
                setPageTitle(R.string.my_attion);
                break;
            case 1:
                tabGroup.check(R.id.rg_topic_fans);
                setPageTitle(R.string.my_fans);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
