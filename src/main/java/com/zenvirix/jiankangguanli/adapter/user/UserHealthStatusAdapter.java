/*
 * Lists disease entries as one text row each and marks selected entries with a check icon on the
 * right. It has no click handling and reads is_select on every bind, so a change to that value
 * shows only after the rows are bound again.
 */
package com.zenvirix.jiankangguanli.adapter.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huahan.hhbaseutils.adapter.HHBaseAdapter;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.model.user.UserDiseaseListModel;

import java.util.List;
import com.huahan.hhbaseutils.HHViewHelper;

public class UserHealthStatusAdapter extends HHBaseAdapter<UserDiseaseListModel>{

	public UserHealthStatusAdapter(Context context, List<UserDiseaseListModel> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=View.inflate(getContext(), R.layout.item_filter_textview, null);
			holder.diseaseTextView= HHViewHelper.getViewByID(convertView, R.id.textview);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		UserDiseaseListModel model= getList().get(position);
		// Background and drawables are set on every bind so a recycled row never keeps another
		// entry's look.
		holder.diseaseTextView.setBackgroundResource(R.color.white);
		holder.diseaseTextView.setText(model.getDisease_name());
		// Only the string "1" counts as selected; any other value, null included, clears all four
		// compound drawables, which also removes a check left on a recycled row.
		if("1".equals(model.getIs_select())){
			holder.diseaseTextView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.health_status_check,0);
		}else{
			holder.diseaseTextView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView diseaseTextView;
	}
}
