/*
 * Builds the grid of extra chat actions from two parallel arrays, icons and titles, indexed by
 * position. Rows carry no item data: getItem is null and getItemId is 0, so click handling must
 * rely on the position or on the view's tag.
 */
package com.zenvirix.jiankangguanli.base.smack.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvirix.jiankangguanli.R;
import com.huahan.hhbaseutils.HHViewHelper;

/**
 * A fixed one-entry menu. The viewHeight argument is not used.
 */
@SuppressLint("ViewHolder")
public class MessageMoreGridAdapter extends BaseAdapter {
	/**
	 * Parallel arrays: icons[i] and titles[i] describe the same entry.
	 */
	private int[] icons = null;
	private int[] titles = null;

	public MessageMoreGridAdapter(int viewHeight) {
		icons = new int[]{R.drawable.msg_image};
		titles = new int[]{R.string.message_more_image};
	}

	@Override
	public int getCount() {
		// The count follows icons, so titles must have at least as many entries.
		return icons.length;
	}

	@Override
	public Object getItem(int position) {
		// No item objects exist; the position is the only identity of an entry.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call, and the tag holds its position.
		convertView = View.inflate(parent.getContext(), R.layout.smack_item_msg_more, null);
		ImageView icon = (ImageView) convertView.findViewById(R.id.img_message_item);
		icon.setImageResource(icons[position]);
		TextView name = HHViewHelper.getViewByID(convertView, R.id.tv_name);
		name.setText(titles[position]);
		convertView.setTag(position);
		return convertView;
	}

}
