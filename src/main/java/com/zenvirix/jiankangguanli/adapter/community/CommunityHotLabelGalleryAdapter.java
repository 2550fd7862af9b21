/*
 * Shows hot topic labels in a RecyclerView, each as a rounded image with the label name, and turns
 * a tap into navigation. The adapter is its own click listener. onCreateViewHolder attaches it to
 * each item root, and onBindViewHolder attaches it to the image and writes the row position into
 * both views' tags. onClick reads the tag back to index the shared list. A user who is not logged
 * in is sent to the login screen instead of the label detail screen.
 */
package com.zenvirix.jiankangguanli.adapter.community;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huahan.hhbaseutils.LogUtils;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.model.comunity.HotLabelModel;
import com.zenvirix.jiankangguanli.ui.topic.HotLabelDetailActivity;
import com.zenvirix.jiankangguanli.ui.user.login.UserLoginMainActivity;
import com.zenvirix.jiankangguanli.utils.image.ImageLoader;
import com.zenvirix.jiankangguanli.utils.NumberUtils;
import com.zenvirix.jiankangguanli.utils.UserPrefs;

import java.util.ArrayList;
import com.huahan.hhbaseutils.HHDensityUtils;
import com.huahan.hhbaseutils.HHViewHelper;

/**
 * 社区热门标签adapter
 */
public class CommunityHotLabelGalleryAdapter extends RecyclerView.Adapter implements View.OnClickListener {

	/**
	 * Held by reference, not copied; the positions stored in view tags index into it, so it must
	 * stay in step with what the adapter was last notified of.
	 */
	private ArrayList<HotLabelModel> mList;

	private Context mContext;

	public CommunityHotLabelGalleryAdapter(Context context, ArrayList<HotLabelModel> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

		// 默认的布局文件
		View view = LayoutInflater.from(this.mContext).inflate(R.layout.item_community_list_gallery, viewGroup, false);

		// The root listener is attached once per holder; which row it stands for comes from the
		// tag written during each bind, not from this point.
		ViewHolder holder = new ViewHolder(view);

		// 这里调用点击事件:
		view.setOnClickListener(this);
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		final ViewHolder holder2 = (ViewHolder) holder;

		final HotLabelModel model = mList.get(position);

		// 大小
		final int imgWidth = HHDensityUtils.dip2px(mContext, 200.0F);

		// 设置内容
		holder2.labelTextView.setText(model.getTopic_label_name());
		// 设置布局参数
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imgWidth, imgWidth * 5 / 8);
		// Height is 5/8 of the width with integer division; at a density of 2, 200dp is 400px and
		// the height becomes 400*5/8 = 250px.
		holder2.labelImgImageView.setLayoutParams(layoutParams);
		ImageLoader.getInstance().loadRoundedImage(mContext, R.drawable.default_img, model.getLabel_img(),
				holder2.labelImgImageView);
		// 设置布局参数
		LinearLayout.LayoutParams lineparams = new LinearLayout.LayoutParams(HHDensityUtils.dip2px(mContext, 10.0F),
				imgWidth * 5 / 8);
		// The 10dp-wide spacer takes the same height as the image so the gap spans the full card.
		holder2.lineView.setLayoutParams(lineparams);

		holder2.labelImgImageView.setOnClickListener(this);
		// itemView 的点击事件
		holder2.itemView.setTag(position);
		// Tags are rewritten on every bind because holders are recycled; a stale tag would open
		// the label of an earlier row.
		holder2.labelImgImageView.setTag(position);

	}

	@Override
	public int getItemCount() {
		return mList.size();
	}

	// 创建ViewHolder
	private class ViewHolder extends RecyclerView.ViewHolder {

		// 默认显示的 icon、name
		ImageView labelImgImageView;
		TextView labelTextView;
		View lineView;

		public ViewHolder(View itemView) {
			super(itemView);

			// Child views are looked up once per holder so binding does not search the layout
			// again.
			labelImgImageView = (ImageView) HHViewHelper.getViewByID(itemView, R.id.img_hot_label_image);
			labelTextView = (TextView) HHViewHelper.getViewByID(itemView, R.id.tv_hot_label_text);
			lineView = (View) HHViewHelper.getViewByID(itemView, R.id.v_iv_hot_label_list);
		}
	}

	@Override
	public void onClick(View v) {
		// The tag is parsed back to an int with 0 as fallback, so a tag that is not a number
		// resolves to the first label.
		LogUtils.info("Lyb", "ppos==" + NumberUtils.parseIntOrDefault(v.getTag().toString(), 0));
		// 判断用户是否登录
		if (!UserPrefs.isLoggedIn(mContext)) {
			// Without a login the tap only opens the login screen; the chosen label is not passed
			// on.
			Intent intent = new Intent(mContext, UserLoginMainActivity.class);
			mContext.startActivity(intent);
		} else {
			Intent intent = new Intent(mContext, HotLabelDetailActivity.class);
			// Both extras come from the same tagged row: its label id and its label name.
			intent.putExtra("topic_label_id", mList.get(NumberUtils.parseIntOrDefault(v.getTag().toString(), 0)).getTopic_label_id());
			intent.putExtra("label_name", mList.get(NumberUtils.parseIntOrDefault(v.getTag().toString(), 0)).getTopic_label_name());
			mContext.startActivity(intent);
		}
	}
}
