/*
 * Shows a full-screen camera preview and takes a picture either when the shutter button is tapped
 * or when a BLE data broadcast starts with a fixed three-byte header. The capturing flag gates
 * both triggers, so only one capture is in flight at a time. The camera callback receives the
 * picture bytes, checks storage permission and passes them to savePicture. savePicture writes the
 * file on a background HandlerThread that is created lazily, asks the media scanner to index it,
 * and loads it into the thumbnail on the UI thread. onCreate registers one receiver on both the
 * local and the global broadcast channels, and onDestroy unregisters both and quits the background
 * looper.
 */
package com.zenvirix.jiankangguanli.base.camera;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.cameraview.CameraView;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.bluetooth.BluetoothHolder;
import com.zenvirix.jiankangguanli.bluetooth.LightBLEService;
import com.zenvirix.jiankangguanli.utils.image.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CameraActivity extends Activity
		implements View.OnClickListener {

	private CameraView cameraView;

	/**
	 * Created on the first save by getBackgroundHandler and quit in onDestroy; null means no
	 * background thread is running.
	 */
	private Handler backgroundHandler;

	private ImageView takePictureButton, pictureView;
	private ImageView flashButton;
	private ImageView switchCameraButton;

	// flash modes: 3 auto, 0 off, 1 on
	private static final int[] flashModes = {
			3,
			0,
			1
	};
	/**
	 * Index i here pairs with index i in flashModes, so both arrays must keep the same length and
	 * order.
	 */
	private static final int[] flashIcons = {
			R.drawable.ic_flash_auto,
			R.drawable.ic_flash_off,
			R.drawable.ic_flash_on
	};
	/**
	 * Starts at 0, so successive taps on the flash button move it 1, 2, 0, 1 through the modulo in
	 * onClick.
	 */
	private int flashIndex;
	/**
	 * Set to true before takePicture by both triggers, so taps or BLE packets that arrive while a
	 * capture is pending are ignored until the flag is cleared.
	 */
	private boolean capturing = false;

	private CameraView.Callback pictureCallback = new CameraView.Callback() {

		@Override
		public void onCameraOpened(CameraView cameraView) {
			Log.d("CameraFragment", "onCameraOpened");
		}

		@Override
		public void onCameraClosed(CameraView cameraView) {
			Log.d("CameraFragment", "onCameraClosed");
		}

		@Override
		public void onPictureTaken(CameraView cameraView, final byte[] data) {
			Log.d("CameraFragment", "onPictureTaken " + data.length);

			try {
				// Only the granted branch keeps the picture. The other two branches drop the bytes
				// and clear capturing so the next trigger can fire. In the rationale branch
				// nothing is requested.
				if (ContextCompat.checkSelfPermission(CameraActivity.this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					savePicture(data);
				} else if (ActivityCompat.shouldShowRequestPermissionRationale(
						CameraActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					capturing = false;
				} else {
					capturing = false;
					// The picture is not kept; once granted, the next one is saved.
					ActivityCompat.requestPermissions(CameraActivity.this,
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
				}
			} catch (Exception e) {
				// Clearing the flag here keeps a failed save from blocking every later capture.
				e.printStackTrace();
				capturing = false;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_camera);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initViews();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.light.ble.service.ACTION_DATA_AVAILABLE");
		// The receiver listens on both the in-app and the system-wide channel. Global senders must
		// hold LightBLEService.BROADCAST_PERMISSION, and both registrations must be undone in
		// onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(bleReceiver, intentFilter);
		registerReceiver(bleReceiver, intentFilter, LightBLEService.BROADCAST_PERMISSION, null);
		// Dereferences connectedDevice directly, so a device must already be connected before this
		// screen is created.
		BluetoothHolder.connectedDevice.enterCameraMode();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The preview starts only with camera permission. Otherwise request code 1 is answered in
		// onRequestPermissionsResult. In the rationale branch nothing happens, and the preview
		// stays stopped until a later resume.
		try {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				cameraView.start();
			} else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.CAMERA)) {
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		cameraView.stop();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(bleReceiver);
		unregisterReceiver(bleReceiver);
		if (backgroundHandler != null) {
			// quitSafely (API 18+) lets save tasks that are already queued finish; quit on older
			// devices drops pending tasks.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) { // 18
				backgroundHandler.getLooper().quitSafely();
			} else {
				backgroundHandler.getLooper().quit();
			}
			// Reset so that a later getBackgroundHandler call starts a fresh thread rather than
			// posting to a dead looper.
			backgroundHandler = null;
		}
		super.onDestroy();
	}

	private void initViews() {
		cameraView = (CameraView) findViewById(R.id.camera);
		takePictureButton = (ImageView) findViewById(R.id.take_picture);
		pictureView = (ImageView) findViewById(R.id.img_camera_picture);
		flashButton = (ImageView) findViewById(R.id.switch_flash);
		switchCameraButton = (ImageView) findViewById(R.id.switch_camera);
		if (cameraView != null) {
			cameraView.addCallback(pictureCallback);
		}
		takePictureButton.setOnClickListener(this);
		flashButton.setOnClickListener(this);
		switchCameraButton.setOnClickListener(this);
		// The extra defaults to false (back camera), and the button icon is set to match the
		// initial facing.
		boolean defaultToFront = getIntent().getBooleanExtra("default_to_front_facing", false);
		// facing: 1 front, 0 back
		cameraView.setFacing(defaultToFront ? 1 : 0);
		switchCameraButton.setBackgroundResource(
				defaultToFront ? R.drawable.ic_camera_front : R.drawable.ic_camera_rear);
	}

	private void onBleData(byte[] data) {
		// Anything shorter than the three-byte header is ignored.
		if (data == null || data.length < 3) {
			return;
		}
		// Java bytes are signed, so each one is masked before comparing; for example, byte -86 &
		// 0xff gives 170, which equals 0xaa.
		if ((data[0] & 0xff) == 0xaa && (data[1] & 0xff) == 0xbb && (data[2] & 0xff) == 0xcc) {
			if (cameraView != null && !capturing) {
				capturing = true;
				cameraView.takePicture();
			}
		}
	}

	private final BroadcastReceiver bleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.light.ble.service.ACTION_DATA_AVAILABLE".equals(intent.getAction())) {
				final byte[] data = intent.getByteArrayExtra("com.light.ble.service.EXTRA_DATA");
				onBleData(data);
			}
		}
	};

	/**
	 * The save runs on the background handler, so file I/O stays off the UI thread. Callers must
	 * already hold storage permission.
	 */
	public void savePicture(final byte[] data) {
		getBackgroundHandler().post(new Runnable() {
							@Override
							public void run() {
								File path = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/");
								// DCIM/Camera under external storage is created even when a
								// save_dir extra is given.
								if (!path.exists()) path.mkdirs();
								File file;
								String saveDir = getIntent().getStringExtra("save_dir");
								if (TextUtils.isEmpty(saveDir)) {
									// Files are named <currentTimeMillis>.jpg, so two saves in the
									// same millisecond would write to the same file.
									file = new File(path,
											System.currentTimeMillis() + ".jpg");
								} else {
									File dir = new File(saveDir);
									if (!dir.exists()) dir.mkdirs();
									file = new File(dir, System.currentTimeMillis() + ".jpg");
								}
								OutputStream os = null;
								Intent intent = new Intent();
								try {
									os = new FileOutputStream(file);
									os.write(data);
									os.close();
									intent
											.putExtra("camera_status", 1)
											.setDataAndType(Uri.parse(file.getPath()), "image/jpeg");
									sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,// 扫描单个文件
											Uri.parse("file://" + file.getPath())));//存放到sdcard中的路径
									final File file2 = file;
									// pictureView may only be touched on the UI thread, so the
									// thumbnail load is posted back to it.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ImageLoader.getInstance().loadImage(CameraActivity.this, R.drawable.default_img, file2.getPath(), pictureView);
										}
									});
									// The flag is cleared only on success. On an IOException the
									// activity finishes with RESULT_CANCELED and the exception in
									// the camera_error extra.
									capturing = false;
								} catch (IOException e) {
									Log.w("CameraFragment", "Cannot write to " + file, e);
									setResult(RESULT_CANCELED, new Intent().putExtra("camera_error", e));
									finish();
								} finally {
									// Covers a write that failed before the explicit close. On
									// success the stream was already closed, and a failure in this
									// close also cancels and finishes.
									if (os != null) {
										try {
											os.close();
										} catch (IOException e) {
											setResult(RESULT_CANCELED, new Intent().putExtra("camera_error", e));
											finish();
										}
									}
								}
							}
						}

		);
	}

	/**
	 * Starts the HandlerThread only on first use and reuses it afterwards.
	 */
	private Handler getBackgroundHandler() {
		if (backgroundHandler == null) {
			HandlerThread thread = new HandlerThread("background");
			thread.start();
			backgroundHandler = new Handler(thread.getLooper());
		}
		return backgroundHandler;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		// Only request code 1 (camera) is handled. A storage request (code 2) needs no handling
		// here because the next picture checks the permission again.
		switch (requestCode) {
			// camera permission request
			case 1: {
				// The camera request asks for exactly one permission, so any other result shape is
				// treated as a fatal error.
				if (permissions.length != 1 || grantResults.length != 1) {
					throw new RuntimeException("Error on requesting camera permission.");
				}
				if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(this, R.string.camera_permission_not_granted,
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.switch_flash:
				if (cameraView != null) {
					// The modulo wraps the index back to 0 after the last mode.
					flashIndex = (flashIndex + 1) % flashModes.length;
					flashButton.setBackgroundResource(flashIcons[flashIndex]);
					cameraView.setFlash(flashModes[flashIndex]);
				}
				break;
			case R.id.take_picture:
				if (cameraView != null && !capturing) {
					capturing = true;
					cameraView.takePicture();
				}
				break;
			case R.id.switch_camera:
				if (cameraView != null) {
					// Toggles between 1 and 0. The icon is set to the facing being switched to,
					// before setFacing runs.
					int facing = cameraView.getFacing();
					// facing: 1 front, 0 back
					switchCameraButton.setBackgroundResource(facing == 1 ?
							R.drawable.ic_camera_rear : R.drawable.ic_camera_front);
					cameraView.setFacing(facing == 1 ?
							0 : 1);
				}
				break;
		}
	}

	/**
	 * Reads message, permissions, request_code and not_granted_message from its arguments. OK
	 * requests the permissions, throwing IllegalArgumentException if none are supplied, and Cancel
	 * shows the not-granted toast.
	 */
	public static class ConfirmationDialogFragment extends DialogFragment {

		@Override
		@NonNull
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Bundle args = getArguments();
			return new AlertDialog.Builder(getActivity())
					.setMessage(args.getInt("message"))
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String[] permissions = args.getStringArray("permissions");
							if (permissions == null) {
								throw new IllegalArgumentException();
							}
							ActivityCompat.requestPermissions(getActivity(), permissions,
									args.getInt("request_code"));
						}
					})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Toast.makeText(getActivity(), args.getInt("not_granted_message"),
											Toast.LENGTH_SHORT).show();
								}
							})
					.create();
		}

	}

}
