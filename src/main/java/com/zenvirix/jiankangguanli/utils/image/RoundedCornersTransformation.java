/*
 * Glide bitmap transformation that redraws an image at its own size with rounded corners, painting
 * the source through a shader onto an ARGB_8888 bitmap from Glide's pool or a newly allocated one.
 */
package com.zenvirix.jiankangguanli.utils.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornersTransformation extends BitmapTransformation {
    private static float radius = 0f;

    public RoundedCornersTransformation(Context context) {
        // Defaults to a 4 dp corner radius.
        this(context, 4);
    }

    public RoundedCornersTransformation(Context context, int dp) {
        super(context);
        // Converts dp to pixels with the system display density: 4 dp at density 2.0 gives a
        // radius of 8 px.
        radius = dp * Resources.getSystem().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return createRoundedBitmap(pool, toTransform);
    }

    /**
     * 根据原图绘制圆角图片
     *
     */
    private static Bitmap createRoundedBitmap(BitmapPool pool, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // A null from the pool means no matching bitmap was free, so one of the source's size is
        // created.
        Bitmap canvasBitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (canvasBitmap == null) {
            canvasBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                    .getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(canvasBitmap);

        //创建画笔
        Paint paint = new Paint();
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(bitmapShader);
        paint.setAntiAlias(true);
        //绘制圆角矩形
        RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The rectangle covers the whole bitmap, so only the four corners are cut away.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return canvasBitmap;
    }


    @Override
    public String getId() {
        // The rounded radius is part of the id so Glide caches results for different radii apart;
        // an 8 px radius gives the class name followed by 8.
        return getClass().getName() + Math.round(radius);
    }


}
