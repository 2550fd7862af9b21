/*
 * Binds news items into recycled rows whose picture layout depends on news_type. The layouts are a
 * wide banner image ("1"), a single right-side thumbnail ("2"), a row of three thumbnails ("3") or
 * text only ("4"). Image sizes are computed from the screen width on every bind. The type field
 * set through setType decides whether the selection checkbox and the first row's top line are
 * visible. Only checkbox clicks are forwarded, with the row position, to the listener from
 * setListener.
 */
package com.zenvirix.jiankangguanli.adapter.find;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huahan.hhbaseutils.adapter.HHBaseAdapter;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.imp.AdapterViewClickListener;
import com.zenvirix.jiankangguanli.model.find.FindMainChildListModel;
import com.zenvirix.jiankangguanli.utils.image.ImageLoader;

import java.util.List;
import com.huahan.hhbaseutils.HHDensityUtils;
import com.huahan.hhbaseutils.HHViewHelper;
import com.huahan.hhbaseutils.HHScreenUtils;

public class FindMainListAdapter extends
		HHBaseAdapter<FindMainChildListModel> {

	/**
	 * -1 is the default. Value 1 shows the checkbox, and any value of 0 or more hides the top line
	 * on every row.
	 */
	private int type = -1;
	private AdapterViewClickListener listener;

	public FindMainListAdapter(Context context,
			List<FindMainChildListModel> list) {
		super(context, list);
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setListener(AdapterViewClickListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(getContext(),
					R.layout.item_find_main_list, null);
			holder.titleTextView = (TextView) HHViewHelper.getViewByID(
					convertView, R.id.tv_item_find_main_title);
			holder.hotTextView = (TextView) HHViewHelper.getViewByID(convertView,
					R.id.tv_item_find_main_hot);
			holder.upTopTextView = (TextView) HHViewHelper.getViewByID(
					convertView, R.id.tv_item_find_main_up_top);
			holder.addressTextView = (TextView) HHViewHelper.getViewByID(
					convertView, R.id.tv_item_find_main_address);
			holder.commentTextView = (TextView) HHViewHelper.getViewByID(
					convertView, R.id.tv_item_find_main_comment);
			holder.timeTextView = (TextView) HHViewHelper.getViewByID(
					convertView, R.id.tv_item_find_main_time);
			holder.checkBox = (CheckBox) HHViewHelper.getViewByID(convertView,
					R.id.cb_item_find_main_select);
			holder.rightImageView = (ImageView) HHViewHelper.getViewByID(
					convertView, R.id.img_item_find_main_right);
			holder.bigImageView = (ImageView) HHViewHelper.getViewByID(
					convertView, R.id.img_item_find_main_big);
			holder.three1ImageView = (ImageView) HHViewHelper.getViewByID(
					convertView, R.id.img_item_find_main_three1);
			holder.three2ImageView = (ImageView) HHViewHelper.getViewByID(
					convertView, R.id.img_item_find_main_three2);
			holder.three3ImageView = (ImageView) HHViewHelper.getViewByID(
					convertView, R.id.img_item_find_main_three3);
			holder.threeLinearLayout = (LinearLayout) HHViewHelper.getViewByID(
					convertView, R.id.ll_item_find_main_three);
			holder.bigRelativeLayout = (RelativeLayout) HHViewHelper
					.getViewByID(convertView, R.id.rl_item_find_main_big);
			holder.topLineTextView = (TextView) HHViewHelper.getViewByID(
					convertView, R.id.tv_item_find_main_top_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FindMainChildListModel model = getList().get(position);
		holder.titleTextView.setText(model.getNews_title());
		if (!TextUtils.isEmpty(model.getSource_address())) {
			// Addresses longer than 6 characters are cut to 5 plus "...". For example, "abcdefg"
			// becomes "abcde...", while a 6-character address is shown whole.
			if (model.getSource_address().length() > 6) {
				holder.addressTextView.setText(model.getSource_address()
						.substring(0, 5) + "...");
			} else {
				holder.addressTextView.setText(model.getSource_address());
			}
		} else {
			// An empty or null address is passed through unchanged.
			holder.addressTextView.setText(model.getSource_address());
		}

		holder.commentTextView.setText(model.getComment_amount()
				+ getContext().getString(R.string.comment));
		holder.timeTextView.setText(model.getPublish_time());
		if ("1".equals(model.getIs_hot())) {
			holder.hotTextView.setVisibility(View.VISIBLE);
		} else {
			holder.hotTextView.setVisibility(View.GONE);
		}
		if ("1".equals(model.getIs_top())) {
			holder.upTopTextView.setVisibility(View.VISIBLE);
		} else {
			holder.upTopTextView.setVisibility(View.GONE);
		}
		// wid is the screen width minus 20dp. On a 1080px screen at density 3, 20dp is 60px, so
		// wid is 1020.
		int wid = HHScreenUtils.getScreenWidth(getContext())
				- HHDensityUtils.dip2px(getContext(), 20.0F);
		switch (model.getNews_type()) {
		case "1":
			holder.bigRelativeLayout.setVisibility(View.VISIBLE);
			holder.threeLinearLayout.setVisibility(View.GONE);
			holder.rightImageView.setVisibility(View.GONE);
			holder.titleTextView.setMinLines(1);

			// The banner uses a 2:1 ratio, so wid 1020 gives 1020x510 pixels.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(wid, wid / 2);
			holder.bigImageView.setLayoutParams(layoutParams);
			ImageLoader.getInstance().loadImage(getContext(),
					R.drawable.default_img, model.getVideo_img(),
					holder.bigImageView);
			break;
		case "2":
			holder.bigRelativeLayout.setVisibility(View.GONE);
			holder.threeLinearLayout.setVisibility(View.GONE);
			holder.rightImageView.setVisibility(View.VISIBLE);
			// The title gets at least two lines beside the right thumbnail. The other layouts
			// reset it to one, because the view may be recycled from a type "2" row.
			holder.titleTextView.setMinLines(2);
			// Only the first gallery entry's thumbnail is used here. A null or empty gallery skips
			// the load.
			if (model.getNews_gallery_list() != null
					&& model.getNews_gallery_list().size() > 0) {
				ImageLoader.getInstance()
						.loadImage(
								getContext(),
								R.drawable.default_img,
								model.getNews_gallery_list().get(0)
										.getThumb_img(), holder.rightImageView);
			}
			break;
		case "3":
			holder.bigRelativeLayout.setVisibility(View.GONE);
			holder.threeLinearLayout.setVisibility(View.VISIBLE);
			holder.rightImageView.setVisibility(View.GONE);
			holder.titleTextView.setMinLines(1);
			// The extra 20dp accounts for the middle image's two 10dp margins. With wid 1020 and
			// density 3, w = (1020 - 60) / 3 = 320. The height is 320 / 3 * 2 = 212, since integer
			// division happens before the multiply.
			int w = (wid - HHDensityUtils.dip2px(getContext(), 20.0F)) / 3;
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
					w, w / 3 * 2);
			LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
					w, w / 3 * 2);
			// Only the middle image gets side margins. The two outer images share layoutParams2,
			// which has none.
			layoutParams3.leftMargin = layoutParams3.rightMargin = HHDensityUtils
					.dip2px(getContext(), 10.0F);
			holder.three1ImageView.setLayoutParams(layoutParams2);
			holder.three2ImageView.setLayoutParams(layoutParams3);
			holder.three3ImageView.setLayoutParams(layoutParams2);
			// Each of the three slots is loaded only if the gallery has that many entries and the
			// entry's thumbnail is non-empty.
			if (model.getNews_gallery_list().size() > 0) {
				if (!TextUtils.isEmpty(model.getNews_gallery_list().get(0)
						.getThumb_img())) {
					ImageLoader.getInstance().loadImage(
							getContext(),
							R.drawable.default_img,
							model.getNews_gallery_list().get(0).getThumb_img(),
							holder.three1ImageView);
				}
			}
			if (model.getNews_gallery_list().size() > 1) {
				if (!TextUtils.isEmpty(model.getNews_gallery_list().get(1)
						.getThumb_img())) {
					ImageLoader.getInstance().loadImage(
							getContext(),
							R.drawable.default_img,
							model.getNews_gallery_list().get(1).getThumb_img(),
							holder.three2ImageView);
				}
			}
			if (model.getNews_gallery_list().size() > 2) {
				if (!TextUtils.isEmpty(model.getNews_gallery_list().get(2)
						.getThumb_img())) {
					ImageLoader.getInstance().loadImage(
							getContext(),
							R.drawable.default_img,
							model.getNews_gallery_list().get(2).getThumb_img(),
							holder.three3ImageView);
				}
			}
			break;
		case "4":
			holder.bigRelativeLayout.setVisibility(View.GONE);
			holder.threeLinearLayout.setVisibility(View.GONE);
			holder.rightImageView.setVisibility(View.GONE);
			holder.titleTextView.setMinLines(1);
			break;
		// Any other type value only resets the title's minimum lines.
		default:
			holder.titleTextView.setMinLines(1);
			break;
		}
		// Type 1 shows the checkbox on every row. All other values hide it.
		if (1 == type) {
			holder.checkBox.setVisibility(View.VISIBLE);

		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		// The top line appears only when type is still -1, and then only above row 0.
		if (type > -1) {
			holder.topLineTextView.setVisibility(View.GONE);
		} else {
			if (position == 0) {
				holder.topLineTextView.setVisibility(View.VISIBLE);
			} else {
				holder.topLineTextView.setVisibility(View.GONE);
			}
		}
		// The checkbox is the only view here that forwards clicks to the listener.
		holder.checkBox.setOnClickListener(new MyClickListener(position));
		return convertView;
	}

	/**
	 * Caches the row's child views so getView does not search the layout again when a row is
	 * reused.
	 */
	private class ViewHolder {
		// 文本
		TextView titleTextView;
		TextView hotTextView;
		TextView upTopTextView;
		TextView addressTextView;
		TextView commentTextView;
		TextView timeTextView;
		TextView topLineTextView;
		// 复选框
		CheckBox checkBox;
		// 正常的右侧显示的图片
		ImageView rightImageView;
		// 大图
		ImageView bigImageView;
		// 三张图片
		ImageView three1ImageView;
		ImageView three2ImageView;
		ImageView three3ImageView;
		LinearLayout threeLinearLayout;
		// 大图的布局
		RelativeLayout bigRelativeLayout;
	}

	/**
	 * Captures the row position at bind time and forwards it, with the clicked view, to the
	 * adapter's listener when one is set.
	 */
	private class MyClickListener implements View.OnClickListener {
		int posi;

		public MyClickListener(int posi) {
			this.posi = posi;
		}

		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.adapterViewClick(posi, v);
			}
		}
	}

}
