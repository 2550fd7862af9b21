/*
 * Glide bitmap transformation that center-crops an image to its largest square and paints it as a
 * circle onto an ARGB_8888 bitmap, reused from Glide's pool when one is free.
 */
package com.zenvirix.jiankangguanli.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class CircleTransformation extends BitmapTransformation{


    public CircleTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The requested outWidth and outHeight are not used; the result is always min by min
        // pixels of the source.
        return createCircleBitmap(pool,toTransform);
    }


    /**
     * 根据图片创建圆形的图片
     *
     */
    private  Bitmap createCircleBitmap(BitmapPool pool, Bitmap srcBitmap) {
        if(srcBitmap == null){
            return null;
        }

        //获取宽度和高度的最小值
        int min = Math.min(srcBitmap.getWidth(), srcBitmap.getHeight());
        //取较小值作为圆的直径
        int x = (srcBitmap.getWidth() - min)/2;
        // x and y center the square crop: a 300 by 200 source gives min 200, x = 50 and y = 0,
        // keeping columns 50 to 249.
        int y = (srcBitmap.getHeight() - min)/2;
        //将原始的图片裁剪为正方形
        Bitmap squareBitmap = Bitmap.createBitmap(srcBitmap, x, y, min, min);
        //new 一个圆形的bitmap，相当于画布
        Bitmap circleBitmap = pool.get(min, min, Bitmap.Config.ARGB_8888);
        // The pool returns null when it has no matching bitmap, so a new one is allocated.
        if(circleBitmap == null){
            circleBitmap = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
        }
        //创建画笔，
        Paint paint = new Paint();
        //new 一个 canvas ，将 bitmap 注入到 canvas 里面，加到画笔中
        Canvas canvas = new Canvas(circleBitmap);
        paint.setShader(new BitmapShader(squareBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        //抗锯齿
        paint.setAntiAlias(true);
        //开始画圆
        canvas.drawCircle(min/2f, min/2f, min/2f, paint);
        return circleBitmap;
    }

    @Override
    public String getId() {
        // The id is only the class name, since every instance gives the same output for a given
        // input and Glide uses the id in its cache keys.
        return getClass().getName();
    }



}
