/*
 * Pager adapter that builds one zoomable page per BrowserImage from the activity's list. It takes
 * the list once in its constructor, so the list must already be loaded. Each page first shows the
 * default drawable and then loads the big image URL with Glide: as a GIF when GIF loading is on
 * and ImageUtil says the URL is a GIF, otherwise as a bitmap. Images with a known dimension above
 * 4096 are downloaded to a file, decoded with a sample size and scaled to fit within 4096×4096.
 * Tapping a page either finishes the activity or passes the tap to its onClick.
 */
package com.zenvirix.jiankangguanli.base.brower;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.util.Util;
import com.huahan.hhbaseutils.LogUtils;
import com.huahan.utils.view.scaleimage.ScaleImageView;
import com.huahan.utils.view.scaleimage.listener.OnViewTapListener;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.base.smack.util.ImageUtil;

import java.io.File;
import java.util.List;
import java.util.Map;
import com.huahan.hhbaseutils.HHViewHelper;
import com.huahan.hhbaseutils.HHFileUtils;

public class BaseDataImageBrowerAdapter extends PagerAdapter {

	private static final String TAG = BaseDataImageBrowerAdapter.class
			.getSimpleName();

	private BaseDataImageBrowerActivity activity;

	/**
	 * The same list object the activity holds. getCount needs it to be non-null.
	 */
	private List<? extends BrowserImage> images;

	/**
	 * Drawable shown on every page before, or instead of, the real image.
	 */
	private int defaultImageId = 0;

	// 是否跳过非wifi加载大图
	private boolean loadImageNotWifi = false;

	// 是否加载gif
	private boolean loadGif = false;

	/**
	 * 构造方法
	 */
	public BaseDataImageBrowerAdapter(BaseDataImageBrowerActivity activity,int defaultImageId,
			boolean loadImageNotWifi) {
		this.activity = activity;
		this.images = this.activity.getImageList();
		this.defaultImageId = defaultImageId;
		this.loadImageNotWifi = loadImageNotWifi;
		this.loadGif = false;
	}

	public BaseDataImageBrowerAdapter(BaseDataImageBrowerActivity activity,int defaultImageId,
			boolean loadImageNotWifi, boolean loadGif) {
		this.activity = activity;
		this.images = this.activity.getImageList();
		this.defaultImageId = defaultImageId;
		this.loadImageNotWifi = loadImageNotWifi;
		this.loadGif = loadGif;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's root view is itself the key object returned by instantiateItem.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final BrowserImage model = images.get(position);
		View rowView = View.inflate(activity,
				R.layout.hh_item_image_brower, null);
		ScaleImageView imageView = (ScaleImageView) HHViewHelper.getViewByID(
				rowView, R.id.hh_img_image_brower);
		final ProgressBar pbBar = (ProgressBar) HHViewHelper.getViewByID(rowView,
				R.id.hh_pb_circle);
		imageView.setOnViewTapListener(new OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				// With no floating actions a tap closes the browser; otherwise it goes to the
				// activity's onClick, which hides the toolbar.
				if(activity.isFabActionEmpty())
					activity.finish();
				else
					activity.onClick(view);
			}
		});
		// The page is attached before loading starts, so the placeholder and progress bar appear
		// at once.
		container.addView(rowView);
		try {
			loadImage(imageView, model.getThumbImage(), model.getBigImage(),
					pbBar);
		} catch (Exception e) {
		}
		return rowView;
	}

	/**
	 * 加载图片
	 */
	private void loadImage(ScaleImageView imageView, String small, String big,
			final ProgressBar progressBar) {
		// The placeholder is set first; when big is null it is the only image the page shows.
		imageView.setImageResource(defaultImageId);
			if (big == null) {
				return;
			}
			// With GIF loading on, URLs that ImageUtil does not treat as GIFs still go through the
			// bitmap path.
			if (loadGif) {
				if (ImageUtil.isGif(big)) {
					loadGifImage(big, imageView, progressBar);
					return;
				}
				loadLargeImage(big, imageView, progressBar);
				return;
			}
			loadLargeImage(big, imageView, progressBar);
	}

	private void loadGifImage(String url, ImageView imageView,
			final ProgressBar progressBar) {
		// Glide requests are only started on the main thread; calls from any other thread load
		// nothing.
		if (!Util.isOnMainThread()) {
			return;
		} else {
			// The original data is cached on disk. Both listener methods return false, so Glide
			// still puts the result or the error into imageView itself; the listener only hides
			// the progress bar once the GIF is ready.
			Glide.with(activity).load(url).asGif()
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.listener(new RequestListener<String, GifDrawable>() {

						@Override
						public boolean onException(Exception e, String model,
								Target<GifDrawable> target,
								boolean isFirstResource) {
							return false;
						}

						@Override
						public boolean onResourceReady(GifDrawable resource,
								String model,
								Target<GifDrawable> target,
								boolean isFromMemoryCache, boolean isFirstResource) {
							progressBar.setVisibility(View.GONE);
							return false;
						}

					}).into(imageView);
		}
	}

	private void loadLargeImage(final String url,
			final ScaleImageView imageView, final ProgressBar progressBar) {
		if (!Util.isOnMainThread()) {
			return;
		} else {
			Map<String, Integer> imageSize=null;
			// Local files are measured from disk, and remote URLs have their size parsed from the
			// name. The result is used only if it holds exactly two entries, read as width and
			// height.
			if(HHFileUtils.isLocalFile(url)){
				imageSize=ImageUtil.getImageSize(url);
			}else{
				imageSize=ImageUtil.parseSizeFromName(url);
			}
			
			if(imageSize!=null&&imageSize.size()==2){
				final int width=imageSize.get("width");
				final int height=imageSize.get("height");
				// Raising the maximum zoom to 10 lets the user zoom into the downscaled copy of a
				// very large image.
				if (width > 4096|| height > 4096) {
					imageView.setMaxScale(10f);
					Glide.with(activity).load(url).downloadOnly(new SimpleTarget<File>() {

						@Override
						public void onResourceReady(
								File resource,
								GlideAnimation<? super File> glideAnimation) {
							onFileLoaded(resource, glideAnimation);
						}

						protected void onFileLoaded(
								final File resource,
								GlideAnimation<? super File> glideAnimation) {
							progressBar.setVisibility(View.GONE);
							// For example, a 10000×3000 image gives a sample size of 2 and decodes
							// to about 5000×1500; the scale is then min(4096/5000, 4096/1500) ≈
							// 0.82, leaving about 4096×1229.
							Bitmap bitmap = BitmapFactory
									.decodeFile(resource
											.getAbsolutePath(),
											createBitmapOptions(calculateSampleSize(width,
													height)));
							if (bitmap != null) {
								float scale = Math.min(
										1.0f * LARGE_WIDTH / bitmap.getWidth(),
										1.0f * LARGE_HEIGHT / bitmap.getHeight());
								Matrix m = new Matrix();
								m.postScale(scale, scale);
								bitmap = Bitmap.createBitmap(
										bitmap, 0, 0,
										bitmap.getWidth(),
										bitmap.getHeight(), m,
										true);
							}
							if (bitmap == null) {
								return;
							}
							imageView
									.setImageBitmap(bitmap);
						}

					});
				} else {
					// Requests a 10% thumbnail alongside the full bitmap.
					Glide.with(activity).load(url).asBitmap().thumbnail(0.1f).into(new SimpleTarget<Bitmap>() {

						@Override
						public void onResourceReady(
								Bitmap resource,
								GlideAnimation<? super Bitmap> glideAnimation) {
							progressBar.setVisibility(View.GONE);
							if (resource == null) {
								return;
							}
							imageView.setImageBitmap(resource);
						}
						
					});
				}
			}else{
				// When the size cannot be found the image loads like a normal-sized one.
				Glide.with(activity).load(url).asBitmap().thumbnail(0.1f).into(new SimpleTarget<Bitmap>() {

					@Override
					public void onResourceReady(
							Bitmap resource,
							GlideAnimation<? super Bitmap> glideAnimation) {
						progressBar.setVisibility(View.GONE);
						if (resource == null) {
							return;
						}
						imageView.setImageBitmap(resource);
					}
					
				});
			}
		}
	}

	private static final int LARGE_WIDTH = 4096;
	private static final int LARGE_HEIGHT = 4096;

	private BitmapFactory.Options createBitmapOptions(int sampleSize) {
		System.gc();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inSampleSize = sampleSize;
		return options;
	}


	private int calculateSampleSize(int width, int height) {
		// Integer division rounds down: 8000×3000 gives max(1,0) = 1, so that image decodes at
		// full size and only the matrix step shrinks it. A result of 0 for small images is raised
		// to 1.
		int inSampleSize = Math.max(width / LARGE_WIDTH, height / LARGE_HEIGHT);
		inSampleSize = inSampleSize < 1 ? 1 : inSampleSize;
		LogUtils.info("devuser", "compressBitmap==" + inSampleSize);
		return inSampleSize;
	}
}
