/*
 * Hosts the friend ranking screen: a ViewPager of ranking fragments kept in step with a
 * three-button radio group, plus title-bar shortcuts for adding a friend and scanning a code.
 * initValues builds one fragment per entry in the friend_list string array and hands the titles to
 * the pager adapter, and initListeners wires the two-way sync between buttons and pages. Other
 * code can relabel the buttons with counts through updateRankTitles or reload every page through
 * refreshFragments, both of which depend on initView and initValues having run.
 */
package com.zenvirix.jiankangguanli.ui.chat;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.huahan.hhbaseutils.titlebar.TitleBarHelper;
import com.huahan.hhbaseutils.ui.HHBaseActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.adapter.CommonPSTAdapter;
import com.zenvirix.jiankangguanli.fragment.chat.FriendListFragment;
import com.zenvirix.utils.qrcode.CaptureActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友排行榜页面
 */
public class FriendListMainActivity extends HHBaseActivity {
	/**
	 * 组件
	 */
	private RadioGroup rankGroup;
	/**
	 * 组件
	 */
	private RadioButton todayButton;
	private RadioButton weekButton;
	private RadioButton totalButton;
	
	/**
	 * 排行榜类型列表
	 */
	private ViewPager viewPager;
	/**
	 * fragment的list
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
		View view = View.inflate(getPageContext(), R.layout.activity_friend_list_main, null);
		rankGroup = (RadioGroup) getViewByID(view, R.id.rg_friend_list_main);
		todayButton = (RadioButton) getViewByID(view, R.id.rb_friend_list_main_today);
		weekButton = (RadioButton) getViewByID(view, R.id.rb_friend_list_main_week);
		totalButton = (RadioButton) getViewByID(view, R.id.rb_friend_list_main_total);
		viewPager = (ViewPager) getViewByID(view, R.id.vp_friend_list_main);
		return view;
	}

	@Override
	public void initValues() {
		setPageTitle(R.string.friend_ranking);
		initTitleButtons();
		String[] types = getResources().getStringArray(R.array.friend_list);
		fragments = new ArrayList<Fragment>();
		// Each fragment gets its ranking type as text starting at one: 1 + i is added as numbers
		// before the "" turns it into a string, so i = 0 gives "1" and i = 2 gives "3".
		for (int i = 0; i < types.length; i++) {
			FriendListFragment fragment = new FriendListFragment();
			Bundle bundle = new Bundle();
			bundle.putString("type", 1 + i + "");
			fragment.setArguments(bundle);
			fragments.add(fragment);
		}
		CommonPSTAdapter adapter = new CommonPSTAdapter(getSupportFragmentManager(), getPageContext(),
				fragments, types);
		viewPager.setAdapter(adapter);
		// An offscreen limit equal to the page count keeps every fragment alive, so
		// refreshFragments also reaches pages that are not showing.
		viewPager.setOffscreenPageLimit(types.length);
		viewPager.setCurrentItem(0);
	}

	@Override
	public void initListeners() {
		rankGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Button-to-page mapping is fixed: today is page 0, week is page 1, total is page
				// 2; any page past index 2 has no button.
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
				default:
					break;
				}
			}
		});
		viewPager.addOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// The reverse mapping keeps the checked button in line when the user swipes;
				// indexes outside 0 to 2 leave the selection unchanged.
				switch (index) {
				case 0:
					rankGroup.check(R.id.rb_friend_list_main_today);
					break;
				case 1:
					rankGroup.check(R.id.rb_friend_list_main_week);
					break;
				case 2:
					rankGroup.check(R.id.rb_friend_list_main_total);
					break;

				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * 初始化标题栏按钮
	 */
	private void initTitleButtons() {
		// Both shortcuts go into the title bar's extra area side by side; only the add icon gets
		// the params with a right margin of 40, which spaces it from the scan icon.
		LinearLayout layout = ((TitleBarHelper) getTitleBarManager().getCurrentTopBar()).getMoreLayout();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.rightMargin = 40;
		layout.setOrientation(LinearLayout.HORIZONTAL);
		TextView addText = new TextView(getPageContext());
		addText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.add_friend_blue, 0, 0, 0);
		addText.setLayoutParams(params);
		TextView scanText = new TextView(getPageContext());
		scanText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.scan_blue, 0, 0, 0);
		layout.addView(addText);
		layout.addView(scanText);
		addText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getPageContext(), AddFriendActivity.class);
				startActivity(intent);
			}
		});
		scanText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] permissions = { Manifest.permission.CAMERA };
				// The scanner opens only when the permission helper returns false; otherwise this
				// tap does nothing more than that call with its camera prompt text.
				if (!requestPermissionsIfNeeded(permissions, getString(R.string.capture_please_open_camera))) {
					Intent intent = new Intent(getPageContext(), CaptureActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 设置排行榜个数
	 * 
	 * @param todayCount
	 *            今日
	 * @param weekCount
	 *            周
	 * @param totalCount
	 *            总
	 */
	public void updateRankTitles(String todayCount, String weekCount, String totalCount) {
		// Each label becomes the localized title followed by the count in brackets, so a week
		// count of "7" gives the week title plus "(7)".
		todayButton.setText(getString(R.string.today_ranking) + "(" + todayCount + ")");
		weekButton.setText(getString(R.string.week_ranking) + "(" + weekCount + ")");
		totalButton.setText(getString(R.string.total_ranking) + "(" + totalCount + ")");

	}

	public void refreshFragments() {
		// The cast holds because initValues adds only FriendListFragment instances to this list.
		for (int i = 0; i < fragments.size(); i++) {
			((FriendListFragment) fragments.get(i)).refreshPageData();
		}
	}

	@Override
	public void processHandlerMsg(Message msg) {
	}

}
