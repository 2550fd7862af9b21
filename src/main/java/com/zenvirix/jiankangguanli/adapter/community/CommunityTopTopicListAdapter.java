/*
 * Fills a list adapter with hot topic cards, each showing a recommended image, the topic text, and
 * its praise and comment counts. getView inflates a row only when none is given for reuse and
 * keeps the child views in a ViewHolder stored as the view's tag. Recycled rows skip the lookups
 * and are only refilled from the model at that position.
 */
package com.zenvirix.jiankangguanli.adapter.community;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huahan.hhbaseutils.adapter.HHBaseAdapter;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.model.comunity.TopTopicModel;
import com.zenvirix.jiankangguanli.utils.image.ImageLoader;

import java.util.List;
import com.huahan.hhbaseutils.HHDensityUtils;
import com.huahan.hhbaseutils.HHViewHelper;
import com.huahan.hhbaseutils.HHScreenUtils;

/**
 * @Description:热门话题 列表样式的适配器
 */
public class CommunityTopTopicListAdapter extends HHBaseAdapter<TopTopicModel> {

	public CommunityTopTopicListAdapter(Context context, List<TopTopicModel> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A null convertView means there is no row to reuse; otherwise the holder saved in its tag
		// is taken back.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(getContext(), R.layout.item_top_topic, null);
			// 话题图片
			holder.topTopicImageView = (ImageView) HHViewHelper.getViewByID(convertView, R.id.img_top_topic_image);
			// 内容
			holder.topTopicContentTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_top_topic_content);
			// 点赞
			holder.giveLikeTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_top_topic_give_like);
			// 评论
			holder.commentTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_top_topic_comment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every view below is set on each call, so nothing from the row's previous item survives.
		TopTopicModel model = getList().get(position);
		
		// 设置图片大小
		int picWidth = (HHScreenUtils.getScreenWidth(getContext()) - HHDensityUtils.dip2px(getContext(), 30.0F)) / 2;

		// 创建布局参数
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(picWidth, picWidth * 5 / 4);
		// Height is 5/4 of the width with integer division, so 495px gives 2475 / 4 = 618px.
		holder.topTopicImageView.setLayoutParams(params);
		
		// 加载图片
		ImageLoader.getInstance().loadImage(getContext(), R.drawable.default_img_4_5, model.getRecommend_img(),
				holder.topTopicImageView);
		// 设置对应内容
		holder.topTopicContentTextView.setText(model.getTopic_content());
		// 点赞
		holder.giveLikeTextView.setText(model.getPraise_count());
		// 评论数
		holder.commentTextView.setText(model.getComment_count());
		return convertView;
	}

	private class ViewHolder {
		private ImageView topTopicImageView;
		private TextView topTopicContentTextView;
		private TextView giveLikeTextView;
		private TextView commentTextView;
	}

}
