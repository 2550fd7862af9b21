/*
 * Hosts the camera preview for QR scanning and leaves what to do with a decoded string to
 * subclasses through handleResult. The SurfaceHolder callbacks and onResume both lead into
 * initCamera, which opens the camera, creates the CaptureActivityHandler and computes cropRect.
 * DecodeHandler then reads cropRect, the camera manager and the capture handler back through the
 * public getters. Live scans arrive through handleDecode. Images picked from the gallery are
 * decoded on a worker thread and return as message 200 to processHandlerMsg. Both paths end in
 * handleResult.
 */
package com.zenvirix.huahansoftqrcodeutils.activity;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.google.zxing.Result;
import com.huahan.hhbaseutils.LogUtils;
import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.dialog.ConfirmDialogBuilder;
import com.huahan.hhbaseutils.imp.HHDialogListener;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.ui.HHBaseImageActivity;
import com.zenvirix.huahansoftqrcodeutils.R;
import com.zenvirix.huahansoftqrcodeutils.camera.CameraManager;
import com.zenvirix.huahansoftqrcodeutils.decode.BeepManager;
import com.zenvirix.huahansoftqrcodeutils.decode.CaptureActivityHandler;
import com.zenvirix.huahansoftqrcodeutils.decode.InactivityTimer;
import com.zenvirix.huahansoftqrcodeutils.decode.QRCodeDecoder;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 抽离二维码扫描的公用部分
 */
public abstract class BaseCaptureActivity extends HHBaseImageActivity implements SurfaceHolder.Callback {
	private static String tag = "CaptureActivity";
	/** 拍照引用的surfaceview */
	private SurfaceView preview = null;
	/** 管理摄像头类 */
	private CameraManager cameraManager;
	/** SurfaceView的容器布局 */
	private RelativeLayout captureContainer;
	/** 裁剪区域布局 */
	private RelativeLayout cropView;
	/** 扫描线 */
	private ImageView scanLine;
	/** 裁剪区域Rect */
	private Rect cropRect = null;
	/**
	 * Created only once the camera is open. It is set back to null in onPause so the next
	 * initCamera builds a fresh one.
	 */
	private CaptureActivityHandler captureHandler;
	/**
	 * Tracks whether the preview surface exists. onResume and onPause use it to decide whether to
	 * open the camera now or wait for surfaceCreated.
	 */
	private boolean hasSurface = false;
	private InactivityTimer inactivityTimer;
	/** 扫描音效管理类 */
	private BeepManager beepManager;
	/** 闪关灯开关 */
	private ToggleButton flashlightToggle;
	/** 闪关灯默认是关的 */
	private boolean flashlightOn;
	/** 扫描图片 */
	private Button scanPhotoButton;

	@Override
	protected void prepareWindow() {
		// Keeps the screen awake while the camera is aiming, so the display does not sleep in the
		// middle of a scan.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.prepareWindow();
	}
	@Override
	public boolean initOnCreate() {
		setPageTitle(R.string.scan);
		changeLoadState(HHLoadState.SUCCESS);
		return true;
	}
	@Override
	public void onPageLoad() {
	}
	@Override
	public View initView() {
		View view = View.inflate(getPageContext(), R.layout.activity_capture, null);
		preview = (SurfaceView) getViewByID(view, R.id.capture_preview);
		captureContainer = (RelativeLayout) getViewByID(view, R.id.capture_container);
		cropView = (RelativeLayout) getViewByID(view, R.id.capture_crop_view);
		scanLine = (ImageView) getViewByID(view, R.id.capture_scan_line);
		flashlightToggle = (ToggleButton) getViewByID(view, R.id.capture_flashlight);
		scanPhotoButton = (Button) getViewByID(view, R.id.capture_scan_photo);
		return view;
	}
	@Override
	public void initValues() {
		inactivityTimer = new InactivityTimer(this);
		beepManager = new BeepManager(this);
		startScanLineAnimation();
	}
	@Override
	public void initListeners() {
		flashlightToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// flashlightOn starts false and is flipped only here, so it mirrors the last torch
				// state this button requested.
				if (flashlightOn) {
					//关闭闪光灯
					cameraManager.setTorch(false);
					flashlightOn = false;
				} else {
					//打开闪光灯
					cameraManager.setTorch(true);
					flashlightOn = true;
				}
			}
		});
		scanPhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectImageWindow(1, R.color.black_text);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// A new CameraManager is built on every resume because onPause closes the previous driver.
		cameraManager = new CameraManager(getApplication());

		// After a pause with the surface still alive, surfaceCreated will not fire again, so the
		// camera has to be opened directly.
		if (hasSurface) {
			// The surface still exists, so surfaceCreated() won't be called;
			// init the camera here.
			initCamera(preview.getHolder());
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			preview.getHolder().addCallback(this);
		}

		inactivityTimer.onResume();
	}
	@Override
	protected void onPause() {
		// The capture handler is stopped before closeDriver so that decoding stops before the
		// camera it reads from is closed.
		if (captureHandler != null) {
			captureHandler.quitSynchronously();
			captureHandler = null;
		}
		inactivityTimer.onPause();
		// 关闭扫描音效管理类
		beepManager.close();
		// 关闭摄像头
		cameraManager.closeDriver();
		// The callback is removed only when no surface exists. While a surface is alive,
		// surfaceDestroyed must still be able to clear hasSurface.
		if (!hasSurface) {
			// 移除SurfaceHolder.Callback
			preview.getHolder().removeCallback(this);
		}
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	/**
	 * 开始扫面线动画
	 */
	private void startScanLineAnimation() {
		// 扫码线垂直移动动画
		TranslateAnimation mAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT,
				0, TranslateAnimation.RELATIVE_TO_PARENT, 0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.9f);
		// The line moves from the top of its parent to 90% of the parent's height over 4.5
		// seconds, then jumps back and repeats without end.
		mAnimation.setDuration(4500);
		mAnimation.setRepeatCount(-1);
		mAnimation.setRepeatMode(Animation.RESTART);
		scanLine.startAnimation(mAnimation);
	}

	/**
	 * 初始化摄像头
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		LogUtils.info(tag, "initCamera==");
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		// A late surface callback can reach this point after the camera is already open. Returning
		// early avoids opening it twice.
		if (cameraManager.isOpen()) {
			Log.w(tag, "initCamera() while already open -- late SurfaceView callback?");
			return;
		}
		try {
			// 打开Camera硬件设备
			cameraManager.openDriver(surfaceHolder);
			// 创建一个handler来打开预览
			if (captureHandler == null) {
				captureHandler = new CaptureActivityHandler(this, cameraManager, 768);
			}
			// This runs after openDriver because the crop mapping needs the camera resolution,
			// which is only known once the camera is open.
			updateCropRect();
		} catch (IOException ioe) {
			LogUtils.error(tag, "initCamera==" + ioe);
			showCameraErrorDialog();
		} catch (RuntimeException e) {
			LogUtils.error(tag, "Unexpected error initializing camera", e);
			showCameraErrorDialog();
		}
	}

	/**
	 * 根据屏幕和手机的长宽设置裁剪区域
	 */
	private void updateCropRect() {
		// 摄像头的宽和高
		int cameraWidth = cameraManager.getCameraResolution().y;
		// The x and y axes are swapped because DecodeHandler rotates each preview frame by 90
		// degrees and swaps its width and height. The crop rectangle is therefore expressed in the
		// rotated frame's coordinates.
		int caemraHeight = cameraManager.getCameraResolution().x;
		// 裁切区域的位置
		int[] location = new int[2];
		cropView.getLocationInWindow(location);
		int cropLeft = location[0];
		// The status bar height is subtracted so that the top edge is measured inside the content
		// area rather than from the top of the window.
		int cropTop = location[1] - getStatusBarHeight();

		int cropWidth = cropView.getWidth();
		int cropHeight = cropView.getHeight();

		// 容器的宽和高
		int captureWidth = captureContainer.getWidth();
		int captureHeight = captureContainer.getHeight();

		// 根据截取区域那位置，宽高及屏幕宽高设置Rect area
		int x = cropLeft * cameraWidth / captureWidth;
		// The crop view's position is scaled from container pixels to camera pixels. For example,
		// with cropLeft 100, captureWidth 1080 and cameraWidth 720, x is 100*720/1080 = 66, using
		// integer division.
		int y = cropTop * caemraHeight / captureHeight;

		int width = cropWidth * cameraWidth / captureWidth;
		int hight = cropHeight * caemraHeight / captureHeight;

		// Rect takes right and bottom edges, not sizes, so the offset is added to each size.
		cropRect = new Rect(x, y, width + x, hight + y);
	}

	/**
	 * 获取状态栏高度
	 */
	private int getStatusBarHeight() {
		int x = 0;
		int statusBarHeight = 0;
		try {
			// Reads the platform's internal status_bar_height resource id by reflection. Any
			// failure is caught, so the method then returns 0 and no offset is applied.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}

	/**
	 * 显示打开摄像头失败对话框
	 */
	private void showCameraErrorDialog() {
		ConfirmDialogBuilder dialogBuilder =
				new ConfirmDialogBuilder(getPageContext());
		dialogBuilder.setMessage(getString(R.string.scan_camera_open_failed));
		dialogBuilder.setPositiveListener(new HHDialogListener() {

			@Override
			public void onClick(Dialog dialog, View v) {
				dialog.dismiss();
				finish();
			}
		});
		dialogBuilder.setNegativeListener(new HHDialogListener() {

			@Override
			public void onClick(Dialog dialog, View v) {
				dialog.dismiss();
				finish();
			}
		});
		// The dialog cannot be dismissed by tapping outside it. Either button finishes the
		// activity, so a camera failure always leaves the page.
		dialogBuilder.setCancelable(false);
		dialogBuilder.build().show();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (holder == null) {
			LogUtils.info(tag, "surfaceCreated==");
		}
		// Only the first creation opens the camera. A repeated callback while hasSurface is
		// already true is ignored.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared here so that the next onResume waits for surfaceCreated instead of using a
		// surface that no longer exists.
		hasSurface = false;
		cameraManager.stopPreview();
	}
	public Handler getCaptureHandler() {
		return captureHandler;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}
	public Rect getCropRect() {
		return cropRect;
	}

	/**
	 * 识别二维码返回结果
	 */
	protected abstract void handleResult(String result);

	/**
	 * 识别图中二维码图片
	 */
	private void identifyQRCode(final String path) {
		// Decoding a picked image runs off the UI thread. The result is posted to the page handler
		// as message 200, and processHandlerMsg passes it on to handleResult.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				String result = QRCodeDecoder.decode(getPageContext(), path);
				LogUtils.info(tag, "identificationQRCode==" + result);
				Message message = getNewHandlerMessage();
				message.what = 200;
				message.obj = result;
				sendHandlerMessage(message);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 处理扫描成功的结果
	 */
	public void handleDecode(Result result, Bundle barcode) {
		inactivityTimer.onActivity();
		// 扫描声音
		beepManager.playBeep();
		// Every live scan restarts the inactivity timer and plays the beep before the trimmed text
		// reaches the subclass.
		handleResult(result.getText().toString().trim());
	}
	@Override
	protected void onImageSelected(ArrayList<String> imagePathList) {
		// Only the first selected path is decoded; any further paths in the list are ignored.
		identifyQRCode(imagePathList.get(0));
	}

	@Override
	public void processHandlerMsg(Message msg) {
		ToastHelper.getInstance().dismissProgressDialog();
		// The progress dialog is dismissed for every message, before its code is checked.
		switch (msg.what) {
			case 200:
				handleResult(msg.obj.toString());
				break;
			default:
				break;
		}
	}

}
