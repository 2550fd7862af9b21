/*
 * Fetches the signed-in user's share summary on a worker thread and renders it, then shares a
 * screenshot of the scrolled content to WeChat. loadData fills userInfo and posts handler message
 * 0 with the response code. processHandlerMsg turns that code into a load state. updateViews reads
 * userInfo, so it depends on that load having finished. A share click hides the controls and shows
 * the QR code, then queues message 10; shareScreenshot captures the ScrollView, puts the controls
 * back and hands the bitmap to startShare.
 */
package com.zenvirix.jiankangguanli.ui.user;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.huahan.hhbaseutils.DateUtil;
import com.huahan.hhbaseutils.JsonParser;
import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.model.HHShareModel;
import com.huahan.hhbaseutils.ui.HHShareActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.AccountRequest;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.model.user.UserShareUserInfoModel;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.zenvirix.jiankangguanli.utils.image.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 用户自己的信息
 *
 */
public class UserShareUserInfoActivity extends HHShareActivity implements OnClickListener {

	/**
	 * Reports page sessions to the Umeng analytics agent, paired with the onPause call below.
	 */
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

	private LinearLayout pageLayout;
	private RelativeLayout topLayout;
	/** 返回按钮 */
	private ImageView backView;
	private ScrollView scrollView;
	/** 当前日期 */
	private TextView currentTimeView, dayView;
	/** 昵称，健康值，卡路里，今日活动时间，今日步数 */
	private TextView nicknameView, valueView, calorieView, activeTimeView, stepNumView;
	/** 微信好友，微信朋友圈，二维码 */
	private ImageView wxView, friendCircleView, qrCodeView;

	/**
	 * Chooses the layout of the three stat views: "0" shows calorie, active time and steps, and
	 * any other non-empty value from the "type" extra shows today's rank and health score.
	 */
	private String type = "0";

	/**
	 * Written by the loadData worker thread and read by updateViews and shareScreenshot, so it is
	 * null until the load result arrives.
	 */
	private UserShareUserInfoModel userInfo;

	/**
	 * 初始化页面
	 */
	@Override
	public boolean initOnCreate() {
		return false;
	}

	@Override
	public void onPageLoad() {
		// A missing or empty "type" extra keeps the default "0".
		if (!TextUtils.isEmpty(getIntent().getStringExtra("type"))) {
			type = getIntent().getStringExtra("type");
		}
		loadData();
	}

	@Override
	public View initView() {
		View view = View.inflate(getPageContext(), R.layout.activity_user_share_user_info, null);
		pageLayout = (LinearLayout) getViewByID(view, R.id.ll_user_share_user_info_page);
		topLayout = (RelativeLayout) getViewByID(view, R.id.rl_user_share_user_info_top);
		backView = (ImageView) getViewByID(view, R.id.iv_user_share_user_info_back);
		scrollView = (ScrollView) getViewByID(view, R.id.sv_user_share_user_info);
		currentTimeView = (TextView) getViewByID(view, R.id.tv_user_share_user_info_current_time);
		dayView = (TextView) getViewByID(view, R.id.tv_user_share_user_info_day);
		nicknameView = (TextView) getViewByID(view, R.id.tv_user_share_user_info_nickname);
		valueView = (TextView) getViewByID(view, R.id.tv_user_share_user_info_value);
		calorieView = (TextView) getViewByID(view, R.id.tv_user_share_user_info_calorie);
		activeTimeView = (TextView) getViewByID(view, R.id.tv_user_share_user_info_active_time);
		stepNumView = (TextView) getViewByID(view, R.id.tv_user_share_user_info_step_num);
		wxView = (ImageView) getViewByID(view, R.id.iv_user_share_user_info_wx);
		friendCircleView = (ImageView) getViewByID(view, R.id.iv_user_share_user_info_friend_circle);
		qrCodeView = (ImageView) getViewByID(view, R.id.iv_user_share_user_info_qr_code);
		return view;
	}

	@Override
	public void initValues() {
		// Clears the base class's top bar, leaving only this layout's own header with the back
		// icon.
		getBaseTopLayout().removeAllViews();
		updateViews();
	}

	@Override
	public void initListeners() {
		backView.setOnClickListener(this);
		wxView.setOnClickListener(this);
		friendCircleView.setOnClickListener(this);
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// The user id is read on the UI thread before the worker starts.
		final String userId = UserPrefs.getUserId(getPageContext());
		new Thread(new Runnable() {
			public void run() {
				// 调用接口得到json数据
				String json = AccountRequest.getShareUserInfo(userId);
				// 更新实体
				userInfo = JsonParser.parseModel(UserShareUserInfoModel.class, json);
				// 解析状态码
				int resultCode = ResponseParser.getResponseCode(json);
				// userInfo is assigned before this message is queued, so the handler sees the
				// parsed model when it processes message 0.
				Message msg = getNewHandlerMessage();
				msg.what = 0;
				msg.arg1 = resultCode;
				sendHandlerMessage(msg);
			}
		}).start();
	}

	/**
	 * 更新数据
	 */
	private void updateViews() {
		// 日期取当前系统的时间
		Calendar calendar = Calendar.getInstance();
		// Slashes in now_time are turned into dashes so the yyyy-MM-dd pattern can parse it, and
		// only year and month are shown; the day number below comes from the device calendar, not
		// from now_time.
		String time = DateUtil.formatDate(DateUtil.parseDate(userInfo.getNow_time().replace("/", "-"), "yyyy-MM-dd"),
				"yyyy年MM月");
		currentTimeView.setText(time);
		// Appending "" makes this a String; passing the int alone would make setText look it up as
		// a resource id.
		dayView.setText(calendar.get(Calendar.DAY_OF_MONTH) + "");
		nicknameView.setText(userInfo.getNick_name());
		valueView.setText(userInfo.getSet_value());

		// The 1.8x span covers only the value before the newline, so the number is drawn large and
		// the label stays normal size; a calorie value "350" gives "350\n<label>" with the span on
		// 0 to 3.
		if ("0".equals(type)) {
			String cal = userInfo.getCalorie() + "\n" + getString(R.string.calorie);
			RelativeSizeSpan sizeSpan1 = new RelativeSizeSpan(1.8f);
			SpannableString spannableString1 = new SpannableString(cal);
			spannableString1.setSpan(sizeSpan1, 0, userInfo.getCalorie().length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);

			calorieView.setText(spannableString1);

			String date = userInfo.getDate_movement() + "\n" + getString(R.string.active_time);
			RelativeSizeSpan sizeSpan2 = new RelativeSizeSpan(1.8f);
			SpannableString spannableString2 = new SpannableString(date);
			spannableString2.setSpan(sizeSpan2, 0, userInfo.getDate_movement().length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			activeTimeView.setText(spannableString2);

			String step = userInfo.getStep_number() + "\n" + getString(R.string.step_num);
			RelativeSizeSpan sizeSpan3 = new RelativeSizeSpan(1.8f);
			SpannableString spannableString3 = new SpannableString(step);
			spannableString3.setSpan(sizeSpan3, 0, userInfo.getStep_number().length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			stepNumView.setText(spannableString3);
		} else {
			// Rank and score reuse calorieView and activeTimeView, and stepNumView is hidden
			// because this mode has only two stats.
			String todayRank = userInfo.getToday_num() + "\n" + getString(R.string.today_rank);
			RelativeSizeSpan sizeRank = new RelativeSizeSpan(1.8f);
			SpannableString spannableStringRank = new SpannableString(todayRank);
			spannableStringRank.setSpan(sizeRank, 0, userInfo.getToday_num().length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);

			calorieView.setText(spannableStringRank);
			String score = userInfo.getHealth_score() + "\n" + getString(R.string.mp_healthy_value);
			RelativeSizeSpan sizeScore = new RelativeSizeSpan(1.8f);
			SpannableString spannableStringScore = new SpannableString(score);
			spannableStringScore.setSpan(sizeScore, 0, userInfo.getHealth_score().length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			activeTimeView.setText(spannableStringScore);

			stepNumView.setVisibility(View.GONE);
		}

		// The QR code loads with default_img as placeholder and only becomes visible while a share
		// is being prepared.
		ImageLoader.getInstance().loadImage(getPageContext(), R.drawable.default_img, userInfo.getQrcode(),
				qrCodeView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_user_share_user_info_back:
			finish();
			break;
		case R.id.iv_user_share_user_info_wx:
			// 0 and 1 are passed through unchanged to startShare as the share type, for WeChat
			// friends and moments respectively.
			prepareShare(0);
			break;
		case R.id.iv_user_share_user_info_friend_circle:
			prepareShare(1);
			break;
		default:
			break;
		}
	}

	/**
	 * 准备分享
	 */
	private void prepareShare(final int shareType) {
		// Controls are hidden and the QR code shown so the captured image contains the QR code but
		// no buttons.
		backView.setVisibility(View.GONE);
		wxView.setVisibility(View.GONE);
		friendCircleView.setVisibility(View.GONE);
		qrCodeView.setVisibility(View.VISIBLE);
		// The capture is queued as handler message 10 instead of being drawn inside this click
		// callback, so it runs in a later handler pass after these visibility changes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = getNewHandlerMessage();
				msg.what = 10;
				msg.arg1 = shareType;
				sendHandlerMessage(msg);
			}
		}).start();
	}

	/**
	 * 分享截屏
	 */
	private void shareScreenshot(final int shareType) {
		View view = pageLayout;
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap newBitmap = captureScrollView(scrollView);

		// The controls are restored right after the bitmap is drawn, so they are hidden only for
		// the capture.
		qrCodeView.setVisibility(View.GONE);
		backView.setVisibility(View.VISIBLE);
		wxView.setVisibility(View.VISIBLE);
		friendCircleView.setVisibility(View.VISIBLE);

		HHShareModel shareModel = new HHShareModel();
		shareModel.setTitle(userInfo.getNick_name());
		shareModel.setWxShareType(1);
		// The screenshot is passed to the share model as its thumb bitmap.
		shareModel.setThumpBitmap(newBitmap);
		startShare(shareType, shareModel);

		// Clears the background that captureScrollView set on each child; resource 0 removes the
		// background entirely.
		for (int i = 0; i < scrollView.getChildCount(); i++) {
			scrollView.getChildAt(i).setBackgroundResource(0);
		}
	}

	/**
	 * scrollview截屏
	 * 
	 * @param scrollView
	 * @return
	 */
	private Bitmap captureScrollView(ScrollView scrollView) {
		// 真实的内容高度
		int h = 0;
		// Summing child heights sizes the bitmap to the full content instead of the visible
		// viewport; a single 2400 px child inside a 1600 px tall ScrollView yields a 2400 px tall
		// image. The background is applied first so the picture is not drawn on an empty backdrop.
		for (int i = 0; i < scrollView.getChildCount(); i++) {
			h += scrollView.getChildAt(i).getHeight();
			scrollView.getChildAt(i).setBackgroundResource(R.drawable.healthy_journey_bg);
		}
		// 创建对应大小的bitmap
		Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Config.RGB_565);
		// RGB_565 uses two bytes per pixel with no alpha, so a 1080 x 2400 capture takes about 5.2
		// MB.
		final Canvas canvas = new Canvas(bitmap);
		scrollView.draw(canvas);
		return bitmap;
	}

	@Override
	public void processHandlerMsg(Message msg) {
		// Dismisses any progress dialog on every message, whichever branch follows.
		ToastHelper.getInstance().dismissProgressDialog();
		switch (msg.what) {
		case 0:
			switch (msg.arg1) {
			// 100 means success and -1 means failure; any other code is shown as no data.
			case 100:
				changeLoadState(HHLoadState.SUCCESS);
				break;
			case -1:
				changeLoadState(HHLoadState.FAILED);
				break;
			default:
				changeLoadState(HHLoadState.NODATA);
				break;
			}
			break;
		case 10:
			// 截图分享
			shareScreenshot(msg.arg1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onImageSelected(ArrayList<String> imagePathList) {
	}

	@Override
	protected void onShareFinish(int share_platform_type, int errorCode) {
	}
}
