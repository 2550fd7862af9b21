package com.huahan.hhbaseutils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

/**
 * Stand-in for the huahan framework's image crop (owner: callers; written by pages for the photo
 * pick and crop of HHBaseImageActivity, TEAM.md rule 5). It crops in the app itself: the middle of
 * the image at the given aspect, scaled to outSize wide, saved as JPEG to outPath; then the
 * activity gets onActivityResult(1002, RESULT_OK) (RESULT_CANCELED on failure).
 */
public class ImageCropUtils {

    public static final int REQUEST_CROP = 1002;

    public static void cropImage(final Activity activity, final Uri source, final String outPath,
                                 final int aspectX, final int aspectY, final int outSize) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = crop(activity, source, outPath, aspectX, aspectY, outSize);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.isFinishing()) {
                            return;
                        }
                        try {
                            // the result of an activity of this app: handed to it directly
                            Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                            onResult.setAccessible(true);
                            onResult.invoke(activity, REQUEST_CROP, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                                    new Intent().setData(Uri.fromFile(new File(outPath))));
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                });
            }
        }).start();
    }

    private static boolean crop(Activity activity, Uri source, String outPath, int aspectX, int aspectY, int outSize) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = activity.getContentResolver().openInputStream(source)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (bounds.outWidth / (options.inSampleSize * 2) >= outSize
                    && bounds.outHeight / (options.inSampleSize * 2) >= outSize) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap;
            try (InputStream in = activity.getContentResolver().openInputStream(source)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return false;
            }
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int cropW = w, cropH = w * aspectY / aspectX;
            if (cropH > h) {
                cropH = h;
                cropW = h * aspectX / aspectY;
            }
            Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
            Bitmap scaled = Bitmap.createScaledBitmap(cropped, outSize, outSize * aspectY / aspectX, true);
            try (OutputStream out = new FileOutputStream(outPath)) {
                return scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (Exception e) {
            return false;
        }
    }
}
