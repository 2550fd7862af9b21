/*
 * Shows a dialog listing the given strings as operation items. Each string is wrapped in an
 * OperationItem and handed to a FilterAdapter. A tap closes the dialog and passes the tapped
 * position to the listener. The window is sized to the screen width minus 56dp, with height
 * fitting the content.
 */
package com.zenvirix.jiankangguanli.base.smack.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.base.smack.adapter.FilterAdapter;
import com.zenvirix.jiankangguanli.base.smack.model.OperationItem;
import com.zenvirix.jiankangguanli.imp.BaseOnItemClickListener;

import java.util.ArrayList;
import java.util.List;
import com.huahan.hhbaseutils.HHDensityUtils;
import com.huahan.hhbaseutils.HHViewHelper;
import com.huahan.hhbaseutils.HHScreenUtils;

public class OperationDialog {

	public static void show(Context context, List<String> oIterms ,final BaseOnItemClickListener listener){
		final Dialog dialog = new Dialog(context,R.style.huahan_dialog_operation);
		View view = View.inflate(context, R.layout.smack_dialog_chat_oper, null);

		dialog.setContentView(view);

		ListView listView = (ListView) HHViewHelper.getViewByID(view, R.id.listview);
		List<OperationItem> list = new ArrayList<>();
		// Items keep the order of oIterms, so the position reported on click is the index of the
		// tapped string in that list.
		for(int i =0; i<oIterms.size();i++){
			OperationItem item = new OperationItem();
			item.setHint("");
			item.setText(oIterms.get(i));

			list.add(item);
		}

		// 15dp is converted to pixels for the current screen density before reaching the adapter.
		listView.setAdapter(new FilterAdapter(context ,list, HHDensityUtils.dip2px(context, 15)));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog is dismissed before the listener runs, so the callback can open
				// another dialog without this one still on screen.
				dialog.dismiss();

				listener.onItemClicked(position);
			}
		});

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// For example, on a 1080px-wide screen at density 3, the width is 1080 - 168 = 912px.
		lp.width = HHScreenUtils.getScreenWidth(context)- HHDensityUtils.dip2px(context, 56);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		dialog.show();
	}
}
