/*
 * Shows each alarm clock entry as a row with a morning or afternoon label, hour:minute text and an
 * on/off icon, reusing rows through a ViewHolder kept as the row's tag. The
 * AdapterViewClickListener comes in through the constructor and receives taps on the on/off icon
 * together with the row position, so any toggling happens outside this adapter.
 */
package com.zenvirix.jiankangguanli.adapter.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huahan.hhbaseutils.adapter.HHBaseAdapter;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.imp.AdapterViewClickListener;
import com.zenvirix.jiankangguanli.model.user.UserClockModel;

import java.util.List;
import com.huahan.hhbaseutils.HHViewHelper;

/**
 * 闹钟通知适配器
 * 
 */

public class UserClockNoticeAdapter extends HHBaseAdapter<UserClockModel> {


	private AdapterViewClickListener listener;
	public UserClockNoticeAdapter(Context context, List<UserClockModel> list,AdapterViewClickListener viewClickListener) {
		super(context, list);
		listener = viewClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = View.inflate(getContext(), R.layout.item_clock_notice, null);
			holder.amPmTextView = HHViewHelper.getViewByID(convertView, R.id.tv_user_clock_ampm);
			holder.hourMinuteTextView = HHViewHelper.getViewByID(convertView, R.id.tv_user_clock_hour_minute);
			holder.openTextView = HHViewHelper.getViewByID(convertView, R.id.tv_user_clock_open);
			holder.margnTextView = HHViewHelper.getViewByID(convertView, R.id.tv_margin);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		//隐藏第一个条目的间距
		if(position==0){
			holder.margnTextView.setVisibility(View.GONE);
		}else {
			// Making the spacer visible again for other rows is needed because a recycled first
			// row arrives with it hidden.
			holder.margnTextView.setVisibility(View.VISIBLE);
		}
		UserClockModel model = getList().get(position);
		//设置上午/下午
        if(model.getHour()<=17){
            holder.amPmTextView.setText(R.string.morning);
        }else {
            holder.amPmTextView.setText(R.string.after_noon);
        }
		//时:分
		holder.hourMinuteTextView.setText(String.format("%02X", model.getHour()) + ":" +
				String.format("%02X", model.getMinute()));
		//按钮
		if(model.getClockType()!=0){
			//闹钟打开
			holder.openTextView.setCompoundDrawablesWithIntrinsicBounds(null,null,
					getContext().getResources().getDrawable(R.drawable.user_device_open),null);
		}else {
			// The icon sits on the right of the text; clockType 0 means off, and any other value,
			// not only 1, counts as on.
			holder.openTextView.setCompoundDrawablesWithIntrinsicBounds(null,null,
					getContext().getResources().getDrawable(R.drawable.user_device_close),null);
		}
		// Rebound on every call so the tap reports this row's current position; the icon is the
		// only view in the row that reacts to taps.
		holder.openTextView.setOnClickListener(new MyClickListener(position));
		return convertView;
	}

	private class ViewHolder {
		TextView amPmTextView,hourMinuteTextView,
				margnTextView,openTextView;
	}
	/**
	 * Keeps the bound position and passes it with the tapped view to the adapter's listener; taps
	 * are ignored when that listener is null.
	 */
	private class MyClickListener implements View.OnClickListener{

		int position;

		private MyClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			if(listener!=null){
				listener.adapterViewClick(position,view);
			}
		}
	}
}
