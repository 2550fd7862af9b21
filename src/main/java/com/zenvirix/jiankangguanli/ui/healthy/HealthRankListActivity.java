/*
 * Shows the health-value ranking in tabs backed by one pager, with one list fragment per entry of
 * the friend_list title array. Each fragment learns its tab through a "type" argument. A radio
 * group and the pager keep each other in step through their listeners, which map the three button
 * ids to pages 0, 1 and 2. The launching intent's extras supply the starting tab and the counts
 * shown in the button labels. A share icon added to the title bar opens the user-share screen.
 */
package com.zenvirix.jiankangguanli.ui.healthy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.huahan.hhbaseutils.titlebar.TitleBarHelper;
import com.huahan.hhbaseutils.ui.HHBaseActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.adapter.CommonPSTAdapter;
import com.zenvirix.jiankangguanli.fragment.health.HealthListFragment;
import com.zenvirix.jiankangguanli.ui.user.UserShareUserInfoActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>健康排行榜</p>
 */
public class HealthRankListActivity extends HHBaseActivity {
	private RadioGroup tabGroup;
	private ViewPager viewPager;
	private List<Fragment> fragments;
	private RadioButton todayButton, weekButton, totalButton;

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
		View view = View.inflate(getPageContext(), R.layout.activity_friend_list_main,null);
		tabGroup = getViewByID(view, R.id.rg_friend_list_main);
		todayButton = getViewByID(view, R.id.rb_friend_list_main_today);
		weekButton = getViewByID(view, R.id.rb_friend_list_main_week);
		totalButton = getViewByID(view, R.id.rb_friend_list_main_total);
		viewPager = getViewByID(view, R.id.vp_friend_list_main);
		return view;
	}

	@Override
	public void initValues() {
		setPageTitle(R.string.health_value_ranking);
		addShareButton();
		String[] titles = getResources().getStringArray(R.array.friend_list);
		fragments = new ArrayList<>();
		// The string array sets the number of fragments, but the radio and page switches below
		// handle only pages 0 to 2.
		for (int i = 0; i < titles.length; i++) {
			HealthListFragment fragment = new HealthListFragment();
			Bundle bundle = new Bundle();
			// Fragment types are 1-based: index 0 gets "1", index 1 gets "2", and so on.
			bundle.putString("type", (i+1) + "");
			fragment.setArguments(bundle);
			fragments.add(fragment);
		}
		CommonPSTAdapter adapter = new CommonPSTAdapter(getSupportFragmentManager(), getPageContext(), fragments, titles);
		viewPager.setAdapter(adapter);
		// The limit equals the page count, so every fragment stays alive and switching tabs does
		// not rebuild a list.
		viewPager.setOffscreenPageLimit(titles.length);
		viewPager.setCurrentItem(0);

//		为标题赋值
		todayButton.setText(getString(R.string.today_ranking) + "(" + getIntent().getStringExtra("todayNum") + ")");
		weekButton.setText(getString(R.string.week_ranking) + "(" + getIntent().getStringExtra("weekNum")+ ")");
		totalButton.setText(getString(R.string.total_ranking) + "(" + getIntent().getStringExtra("totalNum") + ")");
		// The "type" extra picks the start tab with the same 1-based numbering as the fragments.
		// Any other value keeps page 0 from above and checks no button here.
		switch (getIntent().getStringExtra("type")) {
			case "1":
				viewPager.setCurrentItem(0);
				todayButton.setChecked(true);
				break;
			case "2":
				viewPager.setCurrentItem(1);
				weekButton.setChecked(true);
				break;
			case "3":
				viewPager.setCurrentItem(2);
				totalButton.setChecked(true);
				break;
		}
	}

	@Override
	public void initListeners() {
		// A tab tap moves the pager, and the page listener below moves the check back to match a
		// swipe.
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.rb_friend_list_main_today:
						viewPager.setCurrentItem(0);
						break;
					case R.id.rb_friend_list_main_week:
						viewPager.setCurrentItem(1);
						break;

					case R.id.rb_friend_list_main_total:
						viewPager.setCurrentItem(2);
						break;
				}
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// RadioGroup.check on the id that is already checked returns without notifying, so
				// a page change caused by a tap does not bounce between the two listeners.
				switch (position) {
					case 0:
						tabGroup.check(R.id.rb_friend_list_main_today);
						break;
					case 1:
						tabGroup.check(R.id.rb_friend_list_main_week);
						break;
					case 2:
						tabGroup.check(R.id.rb_friend_list_main_total);
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void addShareButton() {
		// The share icon goes into the title bar's extra-buttons area, which is switched to a
		// horizontal layout.
		LinearLayout container = ((TitleBarHelper) getTitleBarManager().getCurrentTopBar()).getMoreLayout();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
		lp.rightMargin = 40;
		container.setOrientation(LinearLayout.HORIZONTAL);
		TextView shareTextView = new TextView(getPageContext());
		shareTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share_blue, 0, 0, 0);
		container.addView(shareTextView);
		shareTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getPageContext(), UserShareUserInfoActivity.class);
				intent.putExtra("type", "1");
				startActivity(intent);
			}
		});
	}

	@Override
	public void processHandlerMsg(Message msg) {

	}
}
