/*
 * Binds each UserAddressListModel to a recycled row through a ViewHolder. Button clicks are
 * forwarded to the hosting context together with the row position. The context tells the three
 * buttons apart by the clicked view, since they share one listener per row.
 */
package com.zenvirix.jiankangguanli.base.address.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huahan.hhbaseutils.HHViewHelper;
import com.huahan.hhbaseutils.adapter.HHBaseAdapter;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.base.address.model.UserAddressListModel;
import com.zenvirix.jiankangguanli.imp.AdapterViewClickListener;

import java.util.List;

/**
 * 收货地址列表: consignee, phone and address per row, with "set default", edit and delete. The
 * clicks go to the context when it is an AdapterViewClickListener. While an address is being
 * chosen the row buttons are hidden.
 */
public class UserAddressAdapter extends HHBaseAdapter<UserAddressListModel> {

	private final boolean isChooseAddress;

	public UserAddressAdapter(Context context, List<UserAddressListModel> list, boolean isChooseAddress) {
		super(context, list);
		this.isChooseAddress = isChooseAddress;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated only for new rows; recycled rows reuse the holder kept in the tag.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = View.inflate(getContext(), R.layout.item_user_address_manage, null);
			holder.nameTextView = HHViewHelper.getViewByID(convertView, R.id.tv_iuam_name);
			holder.telTextView = HHViewHelper.getViewByID(convertView, R.id.tv_iuam_tel);
			holder.addressTextView = HHViewHelper.getViewByID(convertView, R.id.tv_iuam_address);
			holder.operateLayout = HHViewHelper.getViewByID(convertView, R.id.ll_iuam_operate);
			holder.defaultTextView = HHViewHelper.getViewByID(convertView, R.id.tv_iuam_default);
			holder.editTextView = HHViewHelper.getViewByID(convertView, R.id.tv_address_edit);
			holder.deleteTextView = HHViewHelper.getViewByID(convertView, R.id.tv_address_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserAddressListModel model = getList().get(position);
		holder.nameTextView.setText(model.getConsignee());
		holder.telTextView.setText(model.getTelephone());
		holder.addressTextView.setText(model.getAddress());
		// Only the exact string "1" marks the default. Null, "0" or anything else shows the
		// set-default text.
		boolean isDefault = "1".equals(model.getIs_default());
		holder.defaultTextView.setText(isDefault ? R.string.ua_default_address : R.string.ua_set_default);
		// The selected state lets the layout style the default marker differently from the
		// set-default button.
		holder.defaultTextView.setSelected(isDefault);
		holder.operateLayout.setVisibility(isChooseAddress ? View.GONE : View.VISIBLE);
		// A new listener is made on each bind and carries this row's position, so a recycled view
		// never reports the position it had before.
		ItemClickListener listener = new ItemClickListener(position);
		// The listener is cleared rather than left alone, so a recycled row that was non-default
		// loses its old listener once it shows the default address.
		holder.defaultTextView.setOnClickListener(isDefault ? null : listener);
		holder.editTextView.setOnClickListener(listener);
		holder.deleteTextView.setOnClickListener(listener);
		return convertView;
	}

	private class ItemClickListener implements View.OnClickListener {
		private final int position;

		ItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Clicks are dropped when the context does not implement AdapterViewClickListener.
			if (getContext() instanceof AdapterViewClickListener) {
				((AdapterViewClickListener) getContext()).adapterViewClick(position, v);
			}
		}
	}

	private class ViewHolder {
		TextView nameTextView;
		TextView telTextView;
		TextView addressTextView;
		View operateLayout;
		TextView defaultTextView;
		TextView editTextView;
		TextView deleteTextView;
	}
}
