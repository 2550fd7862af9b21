package com.zenvirix.jiankangguanli.utils.image;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.util.Util;
import com.huahan.hhbaseutils.imp.HHSmallBigImageImp;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.base.ImageBrowerActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Wraps Glide for the whole app. Every load shows default_img as placeholder and error image
 * unless defaultId is positive.
 */
public class ImageLoader {
    private static ImageLoader instance;

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * 暂停图片加载
     *
     * @param context 当前上下文
     */
    public void pauseRequests(Context context) {
        // Pauses only when called on the main thread; off the main thread this does nothing.
        if (Util.isOnMainThread()) {
            Glide.with(context).pauseRequests();
        }
    }

    /**
     * 加载图片
     *
     * @param context   当前上下文
     * @param defaultId 默认图片id ，小于等于0时使用默认图片
     * @param url       url地址
     * @param imageView 加载图片的控件
     */
    public void loadImage(Context context, int defaultId, String url, ImageView imageView) {
        try {
            // Glide's into() must run on the main thread. From other threads the call does nothing
            // and the view keeps its current image.
            if (Util.isOnMainThread()) {
                Glide.with(context).load(url).asBitmap()
                        .placeholder(defaultId > 0 ? defaultId : R.drawable.default_img)
                        .error(defaultId > 0 ? defaultId : R.drawable.default_img)
                        .into(imageView);
            }
        } catch (Exception e) {
            // Exceptions, such as Glide.with on a destroyed activity, are printed and swallowed so
            // a failed load never reaches the caller.
            e.printStackTrace();
        }
    }

    /**
     * 加载圆角图片
     *
     * @param context   当前上下文
     * @param defaultId 默认图片id ，小于等于0时使用默认图片
     * @param url       url地址
     * @param imageView 加载图片的控件
     */
    public void loadRoundedImage(Context context, int defaultId, String url, ImageView imageView) {
        try {
            if (Util.isOnMainThread()) {
                // CenterCrop runs first so the corners are rounded on the bitmap already cropped
                // to the view; the reverse order would crop them away.
                Glide.with(context).load(url).asBitmap()
                        .placeholder(defaultId > 0 ? defaultId : R.drawable.default_img)
                        .error(defaultId > 0 ? defaultId : R.drawable.default_img)
                        .transform(new CenterCrop(context), new RoundedCornersTransformation(context))
                        .into(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载圆形图片
     *
     * @param context   当前上下文
     * @param defaultId 默认图片id ，小于等于0时使用默认图片
     * @param url       url地址
     * @param imageView 加载图片的控件
     */
    public void loadCircleImage(Context context, int defaultId, String url, ImageView imageView) {
        try {
            if (Util.isOnMainThread()) {
                // CenterCrop runs first, then the circle is cut from the cropped bitmap.
                Glide.with(context).load(url).asBitmap()
                        .placeholder(defaultId > 0 ? defaultId : R.drawable.default_img)
                        .error(defaultId > 0 ? defaultId : R.drawable.default_img)
                        .transform(new CenterCrop(context), new CircleTransformation(context))
                        .into(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示图片浏览器
     *
     * @param context  当前上下文
     * @param list     图片列表
     * @param position 从哪张开始
     */
    public void showImageBrowser(Context context, ArrayList<? extends HHSmallBigImageImp> list, int position) {
        Intent intent = new Intent(context, ImageBrowerActivity.class);
        // These extras are read by ImageBrowerActivity. list must not be null because its size is
        // read, and position is the starting index.
        intent.putExtra("flag_default_image_id", R.drawable.default_img);
        intent.putExtra("flag_image_list", list);
        intent.putExtra("flag_image_position", position);
        intent.putExtra("flag_image_length", list.size());
        context.startActivity(intent);
    }

    /**
     * 加载本地图片
     * @param context   当前上下文
     * @param defaultId 默认图片id ，小于等于0时使用默认图片
     * @param url       本地图片的路径
     * @param imageView 加载图片的控件
     */
    public void loadLocalImage(Context context, int defaultId, String url, ImageView imageView) {
        try {
            if (Util.isOnMainThread()) {
                // url is a local file path, wrapped as a file Uri, not a web address.
                Glide.with(context).load(Uri.fromFile(new File(url))).asBitmap()
                        .placeholder(defaultId > 0 ? defaultId : R.drawable.default_img)
                        .error(defaultId > 0 ? defaultId : R.drawable.default_img)
                        .into(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public enum ImageShape{
       RECTANGLE,ROUND,CIRCLE
    }
}
