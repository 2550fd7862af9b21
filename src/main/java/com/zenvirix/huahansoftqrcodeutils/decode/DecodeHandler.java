package com.zenvirix.huahansoftqrcodeutils.decode;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zenvirix.huahansoftqrcodeutils.R;
import com.zenvirix.huahansoftqrcodeutils.activity.BaseCaptureActivity;

import java.io.ByteArrayOutputStream;
import java.util.Map;

/**
 * 识别线程
 */
public class DecodeHandler extends Handler {
	private final BaseCaptureActivity captureActivity;
	private final MultiFormatReader multiFormatReader;
	/**
	 * Once a quit message has been handled, every later message is ignored.
	 */
	private boolean running = true;

	public DecodeHandler(BaseCaptureActivity activity, Map<DecodeHintType, Object> hints) {
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);
		captureActivity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		if (!running) {
			return;
		}
		if (message.what == R.id.decode) {
			decode((byte[]) message.obj, message.arg1, message.arg2);
		} else if (message.what == R.id.quit) {
			running = false;
			// Quitting the looper ends the decode thread's message loop.
			Looper.myLooper().quit();
		}
	}
	/**
	 * Decode the data within the viewfinder rectangle. For efficiency, reuse the same reader
	 * objects from one decode to the next.
	 *
	 * @param data   The YUV preview frame.
	 * @param width  The width of the preview frame.
	 * @param height The height of the preview frame.
	 */
	private void decode(byte[] data, int width, int height) {
		// Rotates the luminance plane 90 degrees clockwise: pixel (x, y) moves to row x, column
		// height-1-y. Example: width 4, height 2, pixel (0, 0) goes to index 0*2+2-0-1 = 1. Only
		// width*height bytes are copied, so the chroma part of rotatedData stays zero.
		Camera.Size size = captureActivity.getCameraManager().getPreviewSize();
		byte[] rotatedData = new byte[data.length];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				rotatedData[x * size.height + size.height - y - 1] = data[x + y * size.width];
			}
		}
		// After rotation the frame is height wide and width tall. The crop rect from the activity
		// is already in these rotated coordinates.
		int tmp = size.width; // Here we are swapping
		size.width = size.height;
		size.height = tmp;
		Result rawResult = null;
		PlanarYUVLuminanceSource source = createLuminanceSource(rotatedData, size.width, size.height);
		if (source != null) {
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			try {
				rawResult = multiFormatReader.decodeWithState(bitmap);
			} catch (ReaderException re) {
				// continue
			} finally {
				// The reader is reset after every attempt, whether or not it succeeded, so no
				// state carries into the next frame.
				multiFormatReader.reset();
			}
		}
		Handler handler = captureActivity.getCaptureHandler();
		if (rawResult != null) {
			// A null handler means the capture activity has paused, so the result is dropped.
			if (handler != null) {
				Message message = Message.obtain(handler, R.id.decode_succeeded, rawResult);
				Bundle bundle = new Bundle();
				attachThumbnail(source, bundle);
				message.setData(bundle);
				message.sendToTarget();
			}
		} else {
			if (handler != null) {
				Message message = Message.obtain(handler, R.id.decode_failed);
				message.sendToTarget();
			}
		}
	}
	/**
	 * Puts a JPEG copy of the source image's thumbnail inside a message bundle, to pass from the background
	 * decoding thread to the UI thread.
	 */
	private static void attachThumbnail(PlanarYUVLuminanceSource source, Bundle bundle) {
		int[] pixels = source.renderThumbnail();
		int width = source.getThumbnailWidth();
		Bitmap bitmap = Bitmap.createBitmap(pixels, 0, width, width, source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The thumbnail is JPEG quality 50 and stored under "barcode_bitmap".
		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
		bundle.putByteArray("barcode_bitmap", out.toByteArray());
	}
	/**
	 * Builds a luminance source limited to the crop rectangle of the capture activity.
	 *
	 * @param scanFile The rotated YUV data
	 * @param width    The width of the data
	 * @param height   The height of the data
	 * @return A PlanarYUVLuminanceSource instance, or null if no crop rectangle is set.
	 */
	public PlanarYUVLuminanceSource createLuminanceSource(byte[] scanFile, int width, int height) {
		Rect rect = captureActivity.getCropRect();
		// Until updateCropRect has run there is no rect, so no decode is attempted and the frame
		// counts as failed.
		if (rect == null) {
			return null;
		}
		// The rect must lie inside width by height, otherwise PlanarYUVLuminanceSource throws
		// IllegalArgumentException.
		return new PlanarYUVLuminanceSource(scanFile, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
	}
}
