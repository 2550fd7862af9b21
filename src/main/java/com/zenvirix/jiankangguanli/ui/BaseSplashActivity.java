package com.zenvirix.jiankangguanli.ui;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.huahan.hhbaseutils.PreferenceUtils;
import com.huahan.hhbaseutils.ui.HHBaseActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.config.StoragePaths;
import com.zenvirix.jiankangguanli.utils.UserPrefs;

import java.util.Timer;
import java.util.TimerTask;
import com.huahan.hhbaseutils.HHViewHelper;
import com.huahan.hhbaseutils.HHFileUtils;

/**
 * 启动页
 *
 * Abstract base class for splash/welcome activities.
 * Subclasses must provide the default splash drawable resource.
 */
public abstract class BaseSplashActivity extends HHBaseActivity {
	private RelativeLayout splashLayout;
	private ImageView splashImage;
	private Timer splashTimer;

	@Override
	public View initView() {
		View view = View.inflate(getPageContext(), R.layout.hh_activity_splash, null);
		splashImage = (ImageView) HHViewHelper.getViewByID(view, R.id.hh_img_splash);
		splashLayout = (RelativeLayout) HHViewHelper.getViewByID(view, R.id.hh_rl_splash);
		return view;
	}

	@Override
	public void initValues() {
		// 创建所需的目录
		if (!HHFileUtils.isFileExist(StoragePaths.rootDir)) {
			HHFileUtils.createDirectory(StoragePaths.rootDir);
		}
		if (!HHFileUtils.isFileExist(StoragePaths.saveImageDir)) {
			HHFileUtils.createDirectory(StoragePaths.saveImageDir);
		}
		if (!HHFileUtils.isFileExist(StoragePaths.logDir)) {
			HHFileUtils.createDirectory(StoragePaths.logDir);
		}
		// The timer is created before the image loads so the delay counts from this point,
		// whatever the image source.
		splashTimer=new Timer();
		loadSplashImage();
		// The 1000 ms period never repeats: the task cancels its own timer on the first run, so it
		// fires once after getSplashDelay() ms. It runs on the Timer's background thread, not the
		// UI thread.
		splashTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				onSplashFinished();
				splashTimer.cancel();
				splashTimer = null;
			}
		}, getSplashDelay(),1000);
	}

	@Override
	protected void onDestroy() {
		// The task may clear splashTimer on its own thread meanwhile, so it is read once.
		Timer timer = splashTimer;
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void initListeners() {
	}

	@Override
	public void processHandlerMsg(Message msg) {
	}

	/**
	 * Called when the splash delay has elapsed. Subclasses navigate to the next
	 * screen here.
	 */
	protected abstract void onSplashFinished();

	/**
	 * Returns the default splash drawable resource ID used as fallback when no
	 * local splash URL is cached.
	 */
	protected abstract int getDefaultSplashResId();

	private void loadSplashImage() {
		if (isLocalSplashEnabled()) {
			String imgUrl = UserPrefs.getPrefString(getPageContext(),
					"preference_splash_drawable_local_path");
			Log.i("cyb", "setSplashImage path==" + imgUrl);
			// A null or empty stored path is written back as "" and the bundled drawable is shown
			// instead.
			if (TextUtils.isEmpty(imgUrl)) {
				PreferenceUtils.saveString(this, "preference_file",
						"preference_splash_drawable_local_path", "");
				splashImage.setImageResource(getDefaultSplashResId());
			} else {
				// Glide loads asynchronously, so the image may appear after the timer has already
				// started counting.
				Glide.with(this).load(imgUrl).into(splashImage);
			}
		} else {
			splashImage.setImageResource(getDefaultSplashResId());
		}
	}

	/**
	 * Override to change how long the splash screen is shown (in milliseconds).
	 * Default is 1500.
	 */
	protected int getSplashDelay() {
		return 1500;
	}

	/**
	 * Override to return true if splash image should be loaded from a local
	 * preference path. Default is false (uses drawable resource directly).
	 */
	protected boolean isLocalSplashEnabled() {
		return false;
	}
}
