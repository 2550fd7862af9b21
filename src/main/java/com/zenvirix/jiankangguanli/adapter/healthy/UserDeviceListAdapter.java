package com.zenvirix.jiankangguanli.adapter.healthy;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huahan.hhbaseutils.HHViewHelper;
import com.huahan.hhbaseutils.adapter.HHBaseAdapter;
import com.zenvirix.jiankangguanli.R;

import java.util.List;

/**
 * 扫描到的手环列表: name and address of each device found.
 */
public class UserDeviceListAdapter extends HHBaseAdapter<BluetoothDevice> {

	public UserDeviceListAdapter(Context context, List<BluetoothDevice> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = View.inflate(getContext(), R.layout.item_user_device_list, null);
			holder.nameTextView = HHViewHelper.getViewByID(convertView, R.id.tv_udl_name);
			holder.addressTextView = HHViewHelper.getViewByID(convertView, R.id.tv_udl_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BluetoothDevice device = getList().get(position);
		holder.nameTextView.setText(device.getName());
		holder.addressTextView.setText(device.getAddress());
		return convertView;
	}

	private class ViewHolder {
		TextView nameTextView;
		TextView addressTextView;
	}
}
