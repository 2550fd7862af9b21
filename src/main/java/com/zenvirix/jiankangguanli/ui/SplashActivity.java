/*
 * Full-screen launch screen. It starts fetching the next splash image address on a worker thread,
 * lets the base class show the saved address or the start drawable, and opens MainActivity after
 * 3000 ms. A path saved with code 100 is what a later launch's loadSplashImage reads. An "error"
 * extra in the launch intent is uploaded through CrashHandler.
 */
package com.zenvirix.jiankangguanli.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.zenvirix.jiankangguanli.MainActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.DiseaseListRequest;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.utils.CrashHandler;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.umeng.analytics.MobclickAgent;

/**
 * 启动页
 */
public class SplashActivity extends BaseSplashActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature and fullscreen flags are set before super.onCreate, because Android
		// requires window features to be requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 强制全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
	}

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
	public void initValues() {
		getBaseTopLayout().removeAllViews();
		requestSplashImage();
		// The base initValues creates the storage directories, loads the saved image and starts
		// the timer, so the fetch above is already running by then.
		super.initValues();
		String errorStr = getIntent().getStringExtra("error");
		if (!TextUtils.isEmpty(errorStr)) {
			CrashHandler.getInstance().uploadError(getPageContext(), errorStr);
		}
	}

	@Override
	protected void onSplashFinished() {
		// This is called from the base class's timer thread once the delay ends; finishing keeps
		// the splash out of the back stack.
		startActivity(new Intent(getPageContext(), MainActivity.class));
		finish();
	}

	@Override
	protected int getDefaultSplashResId() {
		return R.drawable.start;
	}

	@Override
	protected boolean isLocalSplashEnabled() {
		return true;
	}

	@Override
	protected int getSplashDelay() {
		// Replaces the base default of 1500, so MainActivity opens 3000 ms after the timer is
		// scheduled.
		return 3000;
	}

	/**
	 * 请求启动页图片地址并保存，供下次启动时显示
	 */
	private void requestSplashImage() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String jsonString = DiseaseListRequest.getStartPage();
				int code = ResponseParser.getResponseCode(jsonString);
				// The path is read whatever the code, but it is saved only on code 100, so a
				// failed request leaves the earlier saved path in place.
				String imagePath = ResponseParser.getJsonValue(jsonString, "result", "start_page");
				if (code == 100) {
					UserPrefs.putString(getPageContext(),
							"preference_splash_drawable_local_path", imagePath);
				}
			}
		}).start();
	}
}
