/*
 * Builds the rows of a topic's comment list: avatar, nickname, time, praise count and state, reply
 * count, images, and nested replies under each comment. Every tappable part gets a MyClickListener
 * that forwards the row position, the clicked view and an index to the listener from the
 * constructor, so the caller tells actions apart by view. Rows are reused through a ViewHolder
 * kept in the view's tag. The nested reply container is filled by code, so it is emptied and
 * rebuilt on every bind.
 */
package com.zenvirix.jiankangguanli.adapter.community;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huahan.hhbaseutils.adapter.HHBaseAdapter;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.imp.AdapterViewClickDataLister;
import com.zenvirix.jiankangguanli.model.comunity.TopicCommentListModel;
import com.zenvirix.jiankangguanli.model.comunity.TopicCommentReplayListModel;
import com.zenvirix.jiankangguanli.utils.image.ImageLoader;
import com.zenvirix.jiankangguanli.utils.NumberUtils;
import com.zenvirix.jiankangguanli.view.CommentGalleryLayout;

import java.util.List;
import com.huahan.hhbaseutils.HHDensityUtils;
import com.huahan.hhbaseutils.HHViewHelper;
import com.huahan.hhbaseutils.HHScreenUtils;

public class TopicInfoCommentListAdapter extends HHBaseAdapter<TopicCommentListModel> {

	/**
	 * Optional; when null, every tap in the list is ignored.
	 */
	private AdapterViewClickDataLister listener;

	public TopicInfoCommentListAdapter(Context context, List<TopicCommentListModel> list,
			AdapterViewClickDataLister clickDataLister) {
		super(context, list);
		listener = clickDataLister;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(getContext(), R.layout.item_topic_comment, null);
			// 头像
			holder.headImageView = (ImageView) HHViewHelper.getViewByID(convertView, R.id.img_item_topic_detail_comment_head);
			// 称呼
			holder.nickTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_item_topic_detail_comment_nick);
			// 点赞
			holder.giveLikeTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_item_topic_detail_comment_praise);
			// 发表内容
			holder.commentTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_item_find_topic_comment_content);
			// 时间
			holder.timeTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_item_find_topic_comment_time);
			// 回复数目
			holder.replyTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_item_find_topic_comment_num);
			// 举报
			holder.delOrReportTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_item_topic_info_comment_report);
			// 话题评论图片
			holder.commentGalleryLayout = (CommentGalleryLayout) HHViewHelper.getViewByID(convertView,
					R.id.gl_topic_info_gallery);

			// 分割线
			holder.view = (View) HHViewHelper.getViewByID(convertView, R.id.view_divider);
			// 二级评论容器
			holder.secondLinearLayout = (LinearLayout) HHViewHelper.getViewByID(convertView, R.id.llayout_comment_second_layout);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TopicCommentListModel model = getList().get(position);
		// 头像
		ImageLoader.getInstance().loadCircleImage(getContext(), R.drawable.default_head_circle, model.getHead_img(),
				holder.headImageView);
		// Top-level views pass index 0 and only reply lines pass the index of their reply, so the
		// view argument must be checked to know what was tapped.
		holder.headImageView.setOnClickListener(new MyClickListener(position, 0));
		// The divider is hidden only on the first row, so no line appears above the first comment.
		if (position == 0) {
			holder.view.setVisibility(View.GONE);
		} else {
			holder.view.setVisibility(View.VISIBLE);
		}
		// 称呼
		if (!TextUtils.isEmpty(model.getNick_name())) {
			// Names over 11 characters are cut to their first 10 plus an ellipsis: a 12-character
			// name shows 10 characters and "...", while an 11-character name stays whole.
			if (model.getNick_name().length() > 11) {
				holder.nickTextView.setText(model.getNick_name().substring(0, 10) + "...");
			} else {
				holder.nickTextView.setText(model.getNick_name());
			}
		} else {
			holder.nickTextView.setText("");
		}
		// 时间
		holder.timeTextView.setText(model.getAdd_time());
		// 点赞数
		holder.giveLikeTextView.setText(model.getPraise_count());
		// Only the exact string "0" shows the unpraised icon; any other value, null included,
		// shows the praised one.
		if ("0".equals(model.getIs_praise())) {
			holder.giveLikeTextView.setCompoundDrawablesWithIntrinsicBounds(
					getContext().getResources().getDrawable(R.drawable.praise), null, null, null);
		} else {
			holder.giveLikeTextView.setCompoundDrawablesWithIntrinsicBounds(
					getContext().getResources().getDrawable(R.drawable.praised), null, null, null);
		}
		holder.giveLikeTextView.setOnClickListener(new MyClickListener(position, 0));
		// 回复数目
		if (NumberUtils.parseIntOrDefault(model.getComment_count(), 0) > 0) {
			holder.replyTextView.setText(model.getComment_count() + getContext().getString(R.string.reply));
			holder.replyTextView.setBackgroundResource(R.drawable.shape_gray_round_90);
		} else {
			holder.replyTextView.setText(R.string.reply);
			holder.replyTextView.setBackgroundColor(getContext().getResources().getColor(R.color.white));
		}
		holder.replyTextView.setOnClickListener(new MyClickListener(position, 0));
		// 举报
		holder.delOrReportTextView.setOnClickListener(new MyClickListener(position, 0));
		// 内容
		holder.commentTextView.setText(model.getContent());

		// 话题评论图片
		if (model.getComment_gallery_list() != null && model.getComment_gallery_list().size() >= 1) {
			holder.commentGalleryLayout.setVisibility(View.VISIBLE);
			// Images are laid out in at most three rows, in a width of the screen less 65dp.
			holder.commentGalleryLayout.setMaxRow(3);// 设置最多显示的行数
			int size = HHScreenUtils.getScreenWidth(getContext()) - HHDensityUtils.dip2px(getContext(), 65.0F);

			holder.commentGalleryLayout.showImages(model.getComment_gallery_list(), size);
		} else {
			holder.commentGalleryLayout.setVisibility(View.GONE);
		}

		// Recycled rows still hold the reply views of their earlier comment, so the container is
		// cleared before anything is added.
		holder.secondLinearLayout.removeAllViews();//移除所有的view
		// With no replies the container is hidden and the row is finished here.
		if (model.getComment_reply_list() == null || model.getComment_reply_list().size() <= 0) {
			holder.secondLinearLayout.setVisibility(View.GONE);
			return convertView;
		}

		holder.secondLinearLayout.setVisibility(View.VISIBLE);
		for (int i = 0; i < model.getComment_reply_list().size(); i++) {
			
			// One reply line is inflated per reply on each bind; these views are never reused.
			View view1 = View.inflate(getContext(), R.layout.view_comment_second_layout, null);
			TopicCommentReplayListModel model1 = model.getComment_reply_list().get(i);
			
			holder.secondLinearLayout.addView(view1);//增加view
			
			TextView commonReplyTextView = (TextView) HHViewHelper.getViewByID(view1, R.id.tv_comment_second_aname);
			// When the replier is the parent user the line reads name：content; otherwise it reads
			// the name, the reply word, the parent's name, then ：content.
			if (model1.getUser_id().equals(model1.getPuser_id())) {

				SpannableString sp1 = new SpannableString(model1.getNick_name());
				// The color span covers only the nickname, so text appended after it keeps the
				// default color.
				sp1.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.main_color)), 0,
						sp1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				SpannableStringBuilder sp = new SpannableStringBuilder();
				sp.append(sp1);
				sp.append("：");
				sp.append(model1.getContent());
				commonReplyTextView.setText(sp);
				// Reply lines pass their own index i so the listener knows which reply in this
				// comment was tapped.
				commonReplyTextView.setOnClickListener(new MyClickListener(position, i));

			} else {

				SpannableString sp1 = new SpannableString(model1.getNick_name());
				sp1.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.main_color)), 0,
						sp1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				SpannableStringBuilder sp = new SpannableStringBuilder();
				sp.append(sp1);
				sp.append(getContext().getString(R.string.reply));
				SpannableString sp111 = new SpannableString(model1.getPnick_name());
				sp111.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.main_color)), 0,
						sp111.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp.append(sp111);
				sp.append("：");
				sp.append(model1.getContent());
				commonReplyTextView.setText(sp);
				commonReplyTextView.setOnClickListener(new MyClickListener(position, i));
			}

		}
		return convertView;
	}

	private class MyClickListener implements View.OnClickListener {

		int position;
		/**
		 * Index inside the row: 0 for the comment's own views, the reply position for reply lines.
		 */
		int i;

		private MyClickListener(int position, int i) {
			this.position = position;
			this.i = i;
		}

		@Override
		public void onClick(View v) {
			if (null != listener) {
				listener.adapterViewClick(position, v, i);
			}
		}

	}

	private class ViewHolder {
		private ImageView headImageView;
		private TextView nickTextView;
		private TextView commentTextView;
		private TextView replyTextView;
		private TextView timeTextView;
		private TextView giveLikeTextView;
		private TextView delOrReportTextView;
		private CommentGalleryLayout commentGalleryLayout;
		private View view;
		private LinearLayout secondLinearLayout;
	}

}
