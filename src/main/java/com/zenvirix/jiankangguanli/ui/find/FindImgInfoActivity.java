/*
 * Shows a news item as a swipeable image gallery: the pager takes its pages from the gallery list
 * in getDetail(), and a caption overlay pinned to the bottom of the pager container shows
 * "page/total", the news title and the current image's description. initValues builds the adapter
 * and the overlay and stores the two caption views. onPageSelected then rewrites both views each
 * time the page changes. When the screen was started with the "collect" extra, the back key
 * returns the current collect flag to the caller.
 */
package com.zenvirix.jiankangguanli.ui.find;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huahan.hhbaseutils.titlebar.TitleBarHelper;
import com.huahan.hhbaseutils.view.HHSelectCircleView;
import com.huahan.utils.view.scaleimage.ScaleViewPager;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.adapter.find.FindDetailImgAdapter;
import com.zenvirix.jiankangguanli.base.BaseNewsInfoActivity;
import com.zenvirix.jiankangguanli.model.find.FindDetailModel;
import com.umeng.analytics.MobclickAgent;
import com.huahan.hhbaseutils.HHDensityUtils;
import com.huahan.hhbaseutils.HHViewHelper;

/**
 * <p>
 * 发现详情界面
 * </p>
 */
public class FindImgInfoActivity extends BaseNewsInfoActivity implements
		ViewPager.OnPageChangeListener {
	private ScaleViewPager imageViewPager;
	private HHSelectCircleView circleIndicator;
	private FrameLayout msgContainer;
	private TextView titleView, descView;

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
		View view = View.inflate(getPageContext(), R.layout.activity_news_image,
				null);
		imageViewPager = getViewByID(view, R.id.svp_vp_image_news);
		circleIndicator = getViewByID(view, R.id.scv_image_news);
		msgContainer = getViewByID(view, R.id.fl_image_news_viewpager);
		return view;
	}

	@Override
	public void initValues() {
		super.initValues();
		// The dot indicator is hidden because the page position is shown as text in the caption
		// instead.
		circleIndicator.setVisibility(View.GONE);
		FindDetailModel model = getDetail();
		FindDetailImgAdapter adapter = new FindDetailImgAdapter(model.getNews_gallery_list(), getPageContext());
		imageViewPager.setAdapter(adapter);
		View msgView = View.inflate(getPageContext(), R.layout.view_news_img_msg, null);
		titleView = HHViewHelper.getViewByID(msgView, R.id.tv_img_news_title);
		descView = HHViewHelper.getViewByID(msgView, R.id.tv_img_news_msg);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the caption spans the full width, and
		// BOTTOM gravity places it over the lower edge of the images.
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(-1, -2);
		fl.gravity = Gravity.BOTTOM;
		msgContainer.addView(msgView, fl);
		// The caption starts on page 1, and the get(0) call below needs a non-empty gallery list.
		String dangquanPageNum = "1/" + model.getNews_gallery_list().size();
		SpannableString dangpage = new SpannableString(dangquanPageNum + model.getNews_title());
		// The span covers only index 0 to 1, the digit "1", and enlarges it to 16sp.
		dangpage.setSpan(new AbsoluteSizeSpan(HHDensityUtils.sp2px(getPageContext(), 16)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		titleView.setText(dangpage);
		descView.setText(model.getNews_gallery_list().get(0).getImg_desc());
		((TitleBarHelper) getTitleBarManager().getCurrentTopBar()).setTopBackgroundColor(0);
	}

	@Override
	protected void updateCollectState(boolean isCollect) {
	}

	@Override
	public void initListeners() {
		super.initListeners();
		imageViewPager.addOnPageChangeListener(this);
	}

	@Override
	protected void refreshData() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and always returns true, while every other key goes to the
		// superclass.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getIntent().getBooleanExtra("collect", false)) {
				Intent intent = new Intent();
				intent.putExtra("collect", getDetail().getIs_collect());
				// Result code 111 carries the latest is_collect value, and it is set only when the
				// caller passed the "collect" extra as true.
				setResult(111, intent);
			}
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onPageScrolled(int i, float v, int i1) {

	}

	@Override
	public void onPageSelected(int i) {
		String dangquanPageNum = (1 + i) + "/" + getDetail().getNews_gallery_list().size();
		SpannableString blank = new SpannableString(getResources().getString(R.string.blank_space));
		SpannableString dangpage = new SpannableString(dangquanPageNum + blank + getDetail().getNews_title());
		// The span length is the digit count of the current page number. For example, i = 11 gives
		// "12/20…", so "12", the first two characters, is enlarged.
		dangpage.setSpan(new AbsoluteSizeSpan(HHDensityUtils.sp2px(getPageContext(), 16)), 0, String.valueOf(1+i).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		titleView.setText(dangpage);
		descView.setText(getDetail().getNews_gallery_list().get(i).getImg_desc());
	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}
}
