/*
 * Supplies banner pages that each show one image loaded from a path string. createView inflates
 * the page and keeps its ImageView. bindView then loads the path into that view through
 * ImageLoader, so createView must run before bindView on the same holder.
 */
package com.zenvirix.jiankangguanli.utils.banner;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zenvirix.huahansoftcustomviewutils.banner.holder.BannerViewHolder;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.utils.image.ImageLoader;
import com.zenvirix.jiankangguanli.utils.image.ImageLoader.ImageShape;

/**
 * banner图片加载
 */
public class BannerImageLoader implements BannerViewHolder<String> {

    private ImageView imageView;

    private ImageShape shape;

    private int drawableRes;

    public BannerImageLoader(ImageShape shape, @DrawableRes int drawableRes) {
        this.shape = shape;
        this.drawableRes = drawableRes;
    }

    @Override
    public View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.banner_item_normal,null);
        imageView = (ImageView)view.findViewById(R.id.banner_normal_image);
        return view;
    }

    @Override
    public void bindView(Context context, int position, String path) {
        // Only ROUND gets rounded corners; RECTANGLE and CIRCLE both take the plain load, and
        // drawableRes serves as the placeholder and error image.
        if (shape == ImageShape.ROUND) {
            ImageLoader.getInstance().loadRoundedImage(context,drawableRes,path,imageView);
        } else {
            ImageLoader.getInstance().loadImage(context,drawableRes,path,imageView);
        }
    }
}
