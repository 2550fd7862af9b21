package com.huahan.hhbaseutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.huahan.hhbaseutils.imp.LoadImageListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the huahan framework's image helper: resizing an image file into a JPEG, and a
 * builder that loads an image (URL or path) as a bitmap through Glide 3.7.0.
 */
public class HHImageUtils {

    /** The cache directory is not needed: results go to the paths the caller names. */
    public static HHImageUtils getInstance(String cacheDir) {
        return new HHImageUtils();
    }

    /**
     * Writes src, scaled down to fit maxWidth x maxHeight (never up), to dst as a JPEG of the given
     * quality. False when src can't be decoded or dst can't be written.
     */
    public boolean compressImage(String src, int maxWidth, int maxHeight, String dst, int quality) {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dst)) {
            return false;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= maxWidth
                || bounds.outHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        if (bitmap == null) {
            return false;
        }
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        File parent = new File(dst).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(dst)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** Loads one image into a bitmap and hands it to the listener on the main thread (null on failure). */
    public static class Builder {

        private final ImageView imageView;
        private final String path;
        private int defaultImageId;
        private int maxWidth;
        private int maxHeight;
        private LoadImageListener listener;

        private Builder(ImageView imageView, String path) {
            this.imageView = imageView;
            this.path = path;
        }

        public static Builder with(ImageView imageView, String path) {
            return new Builder(imageView, path);
        }

        /** Shown in the view while the image loads. */
        public Builder setDefaultImageId(int resId) {
            this.defaultImageId = resId;
            return this;
        }

        public Builder setMaxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        public Builder setLoadImageListener(LoadImageListener listener) {
            this.listener = listener;
            return this;
        }

        /** Call on the main thread. The caller sets the delivered bitmap itself. */
        public void load() {
            if (defaultImageId != 0) {
                imageView.setImageResource(defaultImageId);
            }
            if (TextUtils.isEmpty(path)) {
                if (listener != null) {
                    listener.onGetBitmap(null);
                }
                return;
            }
            int w = maxWidth > 0 ? maxWidth : Target.SIZE_ORIGINAL;
            int h = maxHeight > 0 ? maxHeight : Target.SIZE_ORIGINAL;
            BitmapTypeRequest<String> request = Glide.with(imageView.getContext()).load(path).asBitmap();
            if (maxWidth > 0 || maxHeight > 0) {
                request.fitCenter();
            }
            request.into(new SimpleTarget<Bitmap>(w, h) {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                    if (listener != null) {
                        listener.onGetBitmap(resource);
                    }
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    if (listener != null) {
                        listener.onGetBitmap(null);
                    }
                }
            });
        }
    }
}
