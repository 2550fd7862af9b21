package com.zenvirix.huahansoftqrcodeutils.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.zenvirix.huahansoftqrcodeutils.R;
import com.zenvirix.huahansoftqrcodeutils.activity.BaseCaptureActivity;
import com.zenvirix.huahansoftqrcodeutils.camera.CameraManager;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * Runs the scan loop on the UI thread: it asks the camera for a frame, a decode thread with its
 * DecodeHandler reads it, and the answer comes back here. A result goes to
 * BaseCaptureActivity.handleDecode, a miss asks for the next frame.
 */
public class CaptureActivityHandler extends Handler {

	/** Decode modes: bar codes, QR codes, or both (768). */
	public static final int BARCODE_MODE = 0x100;
	public static final int QRCODE_MODE = 0x200;
	public static final int ALL_MODE = 0x300;

	private final BaseCaptureActivity activity;
	private final CameraManager cameraManager;
	private final DecodeThread decodeThread;
	private boolean running;

	public CaptureActivityHandler(BaseCaptureActivity activity, CameraManager cameraManager, int decodeMode) {
		super(Looper.getMainLooper());
		this.activity = activity;
		this.cameraManager = cameraManager;
		decodeThread = new DecodeThread(activity, hintsFor(decodeMode));
		decodeThread.start();
		running = true;
		cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.decode_succeeded) {
			running = false;
			activity.handleDecode((Result) message.obj, message.getData());
		} else if (message.what == R.id.decode_failed) {
			if (running) {
				cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			}
		}
	}

	/**
	 * Stops the preview and the decode thread, and waits for the thread to end.
	 */
	public void quitSynchronously() {
		running = false;
		cameraManager.stopPreview();
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// continue
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	private static Map<DecodeHintType, Object> hintsFor(int decodeMode) {
		Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
		if ((decodeMode & BARCODE_MODE) != 0) {
			formats.addAll(EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13,
					BarcodeFormat.EAN_8, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
					BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR));
		}
		if ((decodeMode & QRCODE_MODE) != 0) {
			formats.add(BarcodeFormat.QR_CODE);
		}
		if (formats.isEmpty()) {
			formats.add(BarcodeFormat.QR_CODE);
		}
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		return hints;
	}

	/**
	 * The thread that owns the DecodeHandler; its looper ends on R.id.quit.
	 */
	private static class DecodeThread extends Thread {
		private final BaseCaptureActivity activity;
		private final Map<DecodeHintType, Object> hints;
		private final CountDownLatch ready = new CountDownLatch(1);
		private Handler handler;

		DecodeThread(BaseCaptureActivity activity, Map<DecodeHintType, Object> hints) {
			this.activity = activity;
			this.hints = hints;
		}

		Handler getHandler() {
			try {
				ready.await();
			} catch (InterruptedException e) {
				// continue
			}
			return handler;
		}

		@Override
		public void run() {
			Looper.prepare();
			handler = new DecodeHandler(activity, hints);
			ready.countDown();
			Looper.loop();
		}
	}
}
