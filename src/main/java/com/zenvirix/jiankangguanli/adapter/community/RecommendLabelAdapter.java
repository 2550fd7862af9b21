/*
 * Lists topic labels, where each row's type decides whether a section title appears above the
 * name. Type 1 shows the recently used heading, type 2 the recommend heading, and any other type
 * hides it. Taps on a name are passed, with the row position, to the listener given at
 * construction, leaving the reaction to the caller.
 */
package com.zenvirix.jiankangguanli.adapter.community;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huahan.hhbaseutils.adapter.HHBaseAdapter;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.imp.AdapterViewClickListener;
import com.zenvirix.jiankangguanli.model.comunity.LabelListModel;

import java.util.List;
import com.huahan.hhbaseutils.HHViewHelper;

public class RecommendLabelAdapter extends HHBaseAdapter<LabelListModel> {

	/**
	 * May be null, in which case clicks on names are ignored.
	 */
	private AdapterViewClickListener listener;

	public RecommendLabelAdapter(Context context, List<LabelListModel> list, AdapterViewClickListener clickListener) {
		super(context, list);
		listener = clickListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(getContext(), R.layout.item_topic_label_search, null);

			holder.titleTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_label_search_title);
			holder.nameTextView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_label_search_name);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LabelListModel model = getList().get(position);
		// Title visibility is set in every branch, since a recycled row may still show the heading
		// of its previous item.
		if (1 == model.getType()) {
			holder.titleTextView.setVisibility(View.VISIBLE);
			holder.titleTextView.setText(R.string.recently_used);
		} else if (2 == model.getType()) {
			holder.titleTextView.setVisibility(View.VISIBLE);
			holder.titleTextView.setText(R.string.recommend);
		} else {
			holder.titleTextView.setVisibility(View.GONE);
		}
		holder.nameTextView.setText(model.getTopic_label_name());
		// A new listener is made on each bind so it carries this row's position rather than that
		// of an earlier row.
		holder.nameTextView.setOnClickListener(new MyClickListener(position));
		return convertView;
	}

	private class MyClickListener implements View.OnClickListener {

		/**
		 * Fixed at creation; on rebind the listener is replaced rather than updated.
		 */
		int position;

		private MyClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (null != listener) {
				listener.adapterViewClick(position, v);
			}
		}
	}

	private class ViewHolder {
		private TextView titleTextView;
		private TextView nameTextView;
	}

}
