/*
 * Abstract full-screen image browser: subclasses supply the images, the starting position and the
 * floating-button actions. onPageLoad calls loadImages, which runs loadImageList on a worker
 * thread, stores the result in imageList and posts LOAD_DATA_SUCCESS_WHAT. processHandlerMsg then
 * maps a null list to FAILED, an empty list to NODATA and anything else to SUCCESS. initValues
 * throws on a null or empty list, so it can only run once loading has succeeded; it builds the
 * pager adapter, which reads getImageList, and fills the floating toolbar with one view per
 * action.
 */
package com.zenvirix.jiankangguanli.base.brower;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.huahan.hhbaseutils.model.HHFabActionModel;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.ui.HHBaseDataActivity;
import com.huahan.hhbaseutils.view.fabtoolbar.FABToolbarLayout;
import com.huahan.utils.view.scaleimage.ScaleViewPager;
import com.zenvirix.jiankangguanli.R;

import java.util.List;
import com.huahan.hhbaseutils.HHDensityUtils;
import com.huahan.hhbaseutils.HHViewHelper;

/**
 * 图片浏览界面界面
 *
 */
public abstract class BaseDataImageBrowerActivity extends HHBaseDataActivity
		implements OnClickListener {

	/**
	 * Intent extra keys read in initValues. When they are absent the defaults are
	 * hh_default_image, loading on non-Wi-Fi set to true, and GIF loading set to false.
	 */
	public static final String FLAG_DEFAULT_IMAGE_ID = "flag_default_image_id";
	public static final String FLAG_LOAD_IMAGE_NOT_WIFI = "flag_load_image_not_wifi";
	public static final String FLAG_LOAD_GIF = "flag_load_gif";

	private ScaleViewPager viewPager;

	/**
	 * Written by the loader thread and read on the UI thread by initValues and the adapter.
	 */
	private List<? extends BrowserImage> imageList;

	private TextView positionText;
	private FloatingActionButton fabButton;
	private LinearLayout fabToolbarContainer;
	private FABToolbarLayout fabToolbar;


	/**
	 * 控制数据加载成功失败
	 */
	private static final int LOAD_DATA_SUCCESS_WHAT = 1000;

	@Override
	public boolean initOnCreate() {

		setPageTitle(R.string.look_big_photo);
		return false;
	}

	@Override
	public void onPageLoad() {
		loadImages();
	}

	@Override
	public View initView() {
		View view = View.inflate(this, R.layout.hh_activity_image_brower, null);
		viewPager = (ScaleViewPager) HHViewHelper.getViewByID(view,
				R.id.hh_vp_image_brower);
		positionText = (TextView) HHViewHelper.getViewByID(view,
				R.id.hh_tv_brower_position);
		fabButton = (FloatingActionButton) HHViewHelper.getViewByID(view, R.id.hh_id_fab_float_button);
		fabToolbarContainer = (LinearLayout) HHViewHelper.getViewByID(view, R.id.hh_id_fab_toolbar);
		fabToolbar = (FABToolbarLayout) HHViewHelper.getViewByID(view, R.id.hh_fab_image_brower);
		return view;
	}

	@SuppressWarnings("deprecation")
	public ViewPager getViewPager() {
		return viewPager;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void initValues() {
		fabButton.setImageResource(getFabIcon());
		Intent intent = getIntent();
		int defaultImage = intent.getIntExtra(FLAG_DEFAULT_IMAGE_ID,
				R.drawable.hh_default_image);
		int defaultPosition = getDefaultPosition();
		// The error text refers to FLAG_IMAGE_LIST, but the list actually comes from
		// loadImageList.
		if (imageList == null || imageList.size() == 0) {
			throw new RuntimeException("please check flag " + "FLAG_IMAGE_LIST"
					+ ",and the image list can not be null or size is 0");
		}
		int imageSize = imageList.size();
		// An out-of-range start falls back to the first page; for example, position 5 with 3
		// images, or -1, becomes 0.
		if (defaultPosition < 0 || defaultPosition > imageSize - 1) {
			defaultPosition = 0;
		}
		boolean loadImageNotWifi = intent.getBooleanExtra(
				FLAG_LOAD_IMAGE_NOT_WIFI, true);
		boolean loadGif = intent.getBooleanExtra(FLAG_LOAD_GIF, false);
		BaseDataImageBrowerAdapter adapter = null;
		// The three-argument constructor forces GIF loading off, so both branches behave the same
		// when loadGif is false.
		if (loadGif) {
			adapter = new BaseDataImageBrowerAdapter(this, defaultImage,
					loadImageNotWifi, loadGif);
		} else {
			adapter = new BaseDataImageBrowerAdapter(this, defaultImage,
					loadImageNotWifi);
		}
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(defaultPosition, true);
		List<HHFabActionModel> actions=getFabActions();
		// With no actions the toolbar stays empty, and the adapter then makes a tap on the image
		// finish the screen.
		if(actions==null||actions.size()==0)
			return;
		for (int i = 0; i < actions.size(); i++) {
			View childImageView=createFabItemView(i);
			// createFabItemView may be overridden. A TextView gets the icon above its title, an
			// ImageView gets only the icon, and any other view type is added with neither.
			if(childImageView instanceof TextView){
				TextView text=(TextView)childImageView;
				text.setCompoundDrawablesWithIntrinsicBounds(0, actions
						.get(i).getImageID(), 0, 0);
				String title=actions.get(i).getTitle();
				if(TextUtils.isEmpty(title))
					title="";
				text.setText(title);
				text.setGravity(Gravity.CENTER);
			}else if(childImageView instanceof ImageView){
				ImageView imageView=(ImageView)childImageView;
				imageView.setScaleType(ScaleType.CENTER_INSIDE);
				imageView.setImageResource(actions.get(i).getImageID());
			}
			// Ids start at 1, so the third action reports id 3 to onFabActionClick.
			childImageView.setId(i+1);
			childImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onFabActionClick(v.getId());
				}
			});
			// Zero width with weight 1 splits the toolbar evenly among the actions.
			LayoutParams lp = new LayoutParams(0,LayoutParams.WRAP_CONTENT);
			lp.weight = 1f;
			fabToolbarContainer.addView(childImageView,lp);
		}
	}

	@Override
	public void initListeners() {
	}
	
	
	public List<? extends BrowserImage> getImageList() {
		return imageList;
	}

	@Override
	public void onClick(View v) {
		closeFabToolbar();
	}

	public abstract void onFabActionClick(int id);

	public void closeFabToolbar() {
		if (fabToolbar.isToolbarShown()) {
			fabToolbar.hideToolbar();
		}
	}

	protected abstract int getDefaultPosition();

	protected int getFabIcon(){
		return R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha;
	}

	protected View createFabItemView(int i){
		TextView text=new TextView(this);
		text.setTextSize(16);
		text.setTextColor(Color.WHITE);
		text.setCompoundDrawablePadding(HHDensityUtils.dip2px(this, 3));
		return text;
	}

	protected abstract List<HHFabActionModel> getFabActions();


	/**
	 * Calls getFabActions again on every check, so its result should not change while the screen
	 * is shown.
	 */
	public boolean isFabActionEmpty(){
		List<HHFabActionModel> fabAction=getFabActions();
		return  fabAction==null||fabAction.size()<=0;
	}

	/**
	 * 加载图片
	 */
	private void loadImages() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				imageList=loadImageList();
				sendEmptyHandlerMessage(LOAD_DATA_SUCCESS_WHAT);
			}
		}).start();
	}

	@Override
	public void processHandlerMsg(Message msg) {
		switch (msg.what) {
		case LOAD_DATA_SUCCESS_WHAT:
			if (imageList == null) {
				changeLoadState(HHLoadState.FAILED);
			} else if (imageList.size() == 0) {
				changeLoadState(HHLoadState.NODATA);
			} else {
				changeLoadState(HHLoadState.SUCCESS);
			}
			break;

		default:
			break;
		}
	}
	protected abstract List<? extends BrowserImage> loadImageList();
}
