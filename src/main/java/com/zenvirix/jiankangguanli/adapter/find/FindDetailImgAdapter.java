/*
 * Supplies pages for a swipeable image browser, one page per image model. Each page inflates a
 * scalable image view with a progress bar, adds it to the container and starts loading the
 * thumbnail. When the thumbnail arrives, a distinct big image is loaded next, capped to the screen
 * size. The progress bar is hidden once no further load is pending. Control runs from
 * instantiateItem to setSmallImage, through its callback, then to setBigImage.
 */
package com.zenvirix.jiankangguanli.adapter.find;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.huahan.hhbaseutils.HHImageUtils;
import com.huahan.hhbaseutils.adapter.HHPagerAdapter;
import com.huahan.hhbaseutils.imp.LoadImageListener;
import com.huahan.utils.view.scaleimage.ScaleImageView;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.model.find.FindDetailDescModel;

import java.util.List;
import com.huahan.hhbaseutils.HHViewHelper;
import com.huahan.hhbaseutils.HHScreenUtils;

public class FindDetailImgAdapter extends
		HHPagerAdapter<FindDetailDescModel> {

	public FindDetailImgAdapter(List<FindDetailDescModel> list,
			Context context) {
		super(list, context);
	}

	/**
	 * 返回布局
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position,
			FindDetailDescModel model) {

		View view = View.inflate(getContext(), R.layout.hh_item_image_brower,
				null);
		ScaleImageView imageView = (ScaleImageView) HHViewHelper.getViewByID(view,
				R.id.hh_img_image_brower);
		ProgressBar progressBar = (ProgressBar) HHViewHelper.getViewByID(view,
				R.id.hh_pb_circle);
		// The page is attached before loading starts. The returned view is the object the pager
		// later uses to identify this page.
		container.addView(view);
		setSmallImage(imageView, model.getThumb_img(), model.getBig_img(),
				progressBar);
		return view;
	}

	private void setSmallImage(final ImageView imageView,
			final String smallPath, final String bigPath,final ProgressBar bar) {
		HHImageUtils.Builder.with(imageView, smallPath)
				.setDefaultImageId(R.drawable.default_img)
				.setLoadImageListener(new LoadImageListener() {

					@Override
					public void onSizeChangedListener(int width, int height) {

					}

					@Override
					public void onGetBitmap(Bitmap bitmap) {
						// A null bitmap leaves the default image in place, but the chain still
						// continues below.
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						}
						// When there is no big path, or it is the same as the thumbnail, no second
						// load is made and the bar is hidden at once. Otherwise the bar stays
						// visible until the big image callback fires.
						if (TextUtils.isEmpty(bigPath) || bigPath.equals(smallPath)) {
							bar.setVisibility(View.GONE);
						}else {
							setBigImage(imageView, bigPath, bar);
						}
					}
				}).load();
	}

	private void setBigImage(final ImageView imageView, final String path,final ProgressBar bar) {
		// The big image is capped to the screen's width and height.
		HHImageUtils.Builder.with(imageView, path)
				.setMaxWidth(HHScreenUtils.getScreenWidth(getContext()))
				.setMaxHeight(HHScreenUtils.getScreenHeight(getContext()))
				.setLoadImageListener(new LoadImageListener() {

					@Override
					public void onSizeChangedListener(int width, int height) {

					}

					@Override
					public void onGetBitmap(Bitmap bitmap) {
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						}
						// The bar is hidden even when the big bitmap is null, so a failed load
						// does not leave it spinning.
						bar.setVisibility(View.GONE);
					}
				}).load();
	}

}
