/*
 * Binds each comment model into a recycled list row showing the avatar, nickname, praise state,
 * content, time, reply count and a report view. Rows are reused through a ViewHolder kept in the
 * view's tag, so child views are looked up only once per inflated row. Every bind attaches new
 * click listeners to the avatar, praise, report and count views. Each listener forwards the row
 * position and the clicked view to the one listener set through setListener.
 */
package com.zenvirix.jiankangguanli.adapter.find;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huahan.hhbaseutils.adapter.HHBaseAdapter;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.imp.AdapterViewClickListener;
import com.zenvirix.jiankangguanli.model.find.FindDetailCommentListModel;
import com.zenvirix.jiankangguanli.utils.image.ImageLoader;
import com.zenvirix.jiankangguanli.utils.NumberUtils;
import com.zenvirix.jiankangguanli.utils.UserPrefs;

import java.util.List;
import com.huahan.hhbaseutils.HHViewHelper;

public class FindDetailCommentListAdapter extends
		HHBaseAdapter<FindDetailCommentListModel> {
	/**
	 * Shared by all rows' click listeners. While it is null, clicks are silently dropped, so it
	 * can be set before or after the list is shown.
	 */
	AdapterViewClickListener listener;
	private int type;

	public FindDetailCommentListAdapter(Context context,
			List<FindDetailCommentListModel> list) {
		super(context, list);
	}

	public void setListener(AdapterViewClickListener listener) {
		this.listener = listener;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means a new row, so it is inflated and its holder is built once.
		// Otherwise the holder saved in the tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(getContext(),
					R.layout.item_find_detail_comment, null);
			holder.imageView = (ImageView) HHViewHelper.getViewByID(convertView,
					R.id.img_item_find_detail_comment_head);
			holder.nickTextView = (TextView) HHViewHelper.getViewByID(
					convertView, R.id.tv_item_find_detail_comment_nick);
			holder.praiseTextView = (TextView) HHViewHelper.getViewByID(
					convertView, R.id.tv_item_find_detail_comment_praise);
			holder.contentTextView = (TextView) HHViewHelper.getViewByID(
					convertView, R.id.tv_item_find_detail_comment_content);
			holder.timeTextView = (TextView) HHViewHelper.getViewByID(
					convertView, R.id.tv_item_find_detail_comment_time);
			holder.numTextView = (TextView) HHViewHelper.getViewByID(convertView,
					R.id.tv_item_find_detail_comment_num);
			holder.reportTextView = (TextView) HHViewHelper.getViewByID(
					convertView, R.id.tv_item_find_detail_comment_report);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final FindDetailCommentListModel model = getList().get(position);
		ImageLoader.getInstance().loadCircleImage(getContext(),
				R.drawable.default_head_circle, model.getHead_img(),
				holder.imageView);
		// Only the exact string "1" shows the praised icon. Calling equals on the literal means a
		// null flag falls through to the unpraised icon.
		if ("1".equals(model.getIs_praise())) {
			holder.praiseTextView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.praised, 0, 0, 0);
		} else {
			holder.praiseTextView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.praise, 0, 0, 0);
		}
		// The report view is shown only when the comment's author id matches the stored id of the
		// current user.
		if (model.getUser_id().equals(
				UserPrefs.getUserId(getContext()))) {
			holder.reportTextView.setVisibility(View.VISIBLE);
		} else {
			holder.reportTextView.setVisibility(View.GONE);
		}
		holder.praiseTextView.setText(model.getPraise_count());
		if (!TextUtils.isEmpty(model.getNick_name())) {
			// Nicknames longer than 11 characters are cut to their first 10 plus "...". A
			// 12-character name shows 10 characters and the dots, while an 11-character name is
			// shown in full.
			if (model.getNick_name().length() > 11) {
				holder.nickTextView.setText(model.getNick_name().substring(0,
						10) + "...");
			} else {
				holder.nickTextView.setText(model.getNick_name());
			}
		} else {
			holder.nickTextView.setText("");
		}
		// With no parent content the plain comment is shown. Otherwise the text becomes content +
		// "//@" + parent nickname + ":" + parent content.
		if (TextUtils.isEmpty(model.getP_content())) {
			holder.contentTextView.setText(model.getContent());
		} else {
			String content = model.getContent() + "//@"
					+ model.getP_nick_name() + ":" + model.getP_content();
			SpannableStringBuilder style = new SpannableStringBuilder(content);
			// The colored span starts where the own content ends and covers "//@" (3 chars) plus
			// the parent nickname. For content "ok" and nick "Ann" the span runs from 2 to 8 and
			// colors "//@Ann", leaving ":" and the parent text uncolored.
			style.setSpan(
					// 前景色color
					new ForegroundColorSpan(getContext().getResources()
							.getColor(R.color.main_color)), model.getContent()
							.length(), model.getContent().length() + 3
							+ model.getP_nick_name().length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.contentTextView.setText(style);
		}

		holder.timeTextView.setText(model.getAdd_time());
		// An unparsable count is treated as 0. A positive count shows the number followed by the
		// reply string on a rounded gray background; otherwise only the reply string is shown on
		// white.
		if (NumberUtils.parseIntOrDefault(model.getComment_count(), 0) > 0) {
			holder.numTextView.setText(model.getComment_count()
					+ getContext().getString(R.string.reply));
			holder.numTextView.setBackgroundResource(R.drawable.shape_gray_round_90);
		} else {
			holder.numTextView.setBackgroundResource(R.color.white);
			holder.numTextView.setText(R.string.reply);
		}
		// New listeners are created on every bind so that a recycled row reports its current
		// position, not the position it was first built for.
		holder.imageView.setOnClickListener(new MyClickListener(position));
		holder.praiseTextView.setOnClickListener(new MyClickListener(position));
		holder.reportTextView.setOnClickListener(new MyClickListener(position));
		holder.numTextView.setOnClickListener(new MyClickListener(position));
		return convertView;
	}

	/**
	 * Caches the row's child views so getView does not search the layout again when a row is
	 * reused.
	 */
	private class ViewHolder {
		ImageView imageView;
		TextView nickTextView;
		TextView praiseTextView;
		TextView contentTextView;
		TextView timeTextView;
		TextView numTextView;
		TextView reportTextView;
	}

	/**
	 * Captures the position at bind time and passes it to the adapter's listener together with the
	 * clicked view.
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
