/*
 * Shows the user's list of selectable diseases, lets the user toggle entries, and submits the
 * chosen ids. Selecting the first entry clears every other one. getListDataInThread fetches the
 * list and createAdapter wraps it. onListItemClick edits the is_select flags in the shared page
 * data and refreshes the adapter. The title bar's submit button calls submitSelectedDiseases,
 * which reports its result to processHandlerMsg through the handler.
 */
package com.zenvirix.jiankangguanli.ui.user;

import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import com.huahan.hhbaseutils.titlebar.TitleBarHelper;
import com.huahan.hhbaseutils.ui.HHBaseRefreshListViewActivity;
import com.huahan.hhbaseutils.ToastHelper;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.adapter.user.UserHealthStatusAdapter;
import com.zenvirix.jiankangguanli.api.AccountRequest;
import com.zenvirix.jiankangguanli.api.DiseaseListRequest;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.model.user.UserDiseaseListModel;
import com.zenvirix.jiankangguanli.utils.MessageSender;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import com.huahan.hhbaseutils.JsonParser;

public class UserHealthStatusActivity extends
		HHBaseRefreshListViewActivity<UserDiseaseListModel> implements
		View.OnClickListener {
	/**
	 * Set in createAdapter and refreshed after each tap, so item clicks depend on the adapter
	 * having been created first.
	 */
	private UserHealthStatusAdapter healthStatusAdapter;

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void initListPage() {
		setPageTitle(R.string.health_status);
		TitleBarHelper titleBar = (TitleBarHelper) getTitleBarManager().getCurrentTopBar();
		// The title bar's more view becomes a size-14 submit label in the main color, and its
		// layout gets the click listener that onClick handles.
		titleBar.getMoreTextView().setTextSize(14);
		titleBar.getMoreTextView().setTextColor(
				ContextCompat.getColor(getPageContext(), R.color.main_color));
		titleBar.getMoreTextView().setText(R.string.submit);
		titleBar.getMoreLayout().setOnClickListener(this);
	}

	@Override
	protected List<UserDiseaseListModel> getListDataInThread(int pageIndex) {
		String userId = UserPrefs.getUserId(getPageContext());
		// pageIndex is not sent; the request takes only the user id, and JsonParser turns the
		// response into models.
		return JsonParser.getModelList(UserDiseaseListModel.class, DiseaseListRequest.getDiseaseList(userId));
	}

	@Override
	protected BaseAdapter createAdapter(List<UserDiseaseListModel> list) {
		healthStatusAdapter = new UserHealthStatusAdapter(getPageContext(), list);
		return healthStatusAdapter;
	}

	@Override
	protected void onListItemClick(int position) {
		// The first item excludes all others; selecting any other item clears the first
		if (position == 0) {
			// Example with three items: tapping item 0 while it is unselected gives flags 1,0,0,
			// and tapping it again gives 0,0,0.
			if ("1".equals(getPageDataList().get(position).getIs_select())) {
				getPageDataList().get(position).setIs_select("0");
			} else {
				for (int i = 0; i < getPageDataList().size(); i++) {
					if (i == 0) {
						getPageDataList().get(i).setIs_select("1");
					} else {
						getPageDataList().get(i).setIs_select("0");
					}
				}
			}
		} else {
			// Example: tapping item 2 from 1,0,0 gives 0,0,1, and tapping it again gives 0,0,0.
			getPageDataList().get(0).setIs_select("0");
			if ("1".equals(getPageDataList().get(position).getIs_select())) {
				getPageDataList().get(position).setIs_select("0");
			} else {
				getPageDataList().get(position).setIs_select("1");
			}
		}
        healthStatusAdapter.notifyDataSetChanged();
	}

	@Override
	protected int getPageSize() {
		return 30;
	}

	private void submitSelectedDiseases() {
		StringBuilder sb = new StringBuilder();
		for (UserDiseaseListModel model : getPageDataList()) {
			if ("1".equals(model.getIs_select())) {
				// Each selected id gets a leading comma, so selected ids 3 and 7 build ",3,7".
				sb.append(",");
				sb.append(model.getDisease_id());
			}
		}
		// Dropping the first character yields "3,7"; with nothing selected, the empty string is
		// sent.
		final String ids = TextUtils.isEmpty(sb.toString()) ? "" : sb.toString()
				.substring(1, sb.toString().length());
		final String userId = UserPrefs.getUserId(getPageContext());
		ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String updateSelectedDiseases = AccountRequest
						.updateSelectedDiseases(userId, ids);
				String msg = MessageSender.getResponseMessage(updateSelectedDiseases);
				int code = ResponseParser.getResponseCode(updateSelectedDiseases);
				// Code 100 means success; any other code goes to sendErrorMessage along with the handler.
				if (100 == code) {
					Message message = getNewHandlerMessage();
					message.what = 0;
					message.obj = msg;
					sendHandlerMessage(message);
				} else {
					MessageSender.sendErrorMessage(getHandler(), code, msg);
				}
			}
		}).start();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hh_ll_top_more:
			submitSelectedDiseases();
			break;

		default:
			break;
		}
	}

	@Override
	public void processHandlerMsg(Message msg) {
		// The dialog is dismissed before the base class sees the message, and then the success and
		// error cases are handled here.
		ToastHelper.getInstance().dismissProgressDialog();
		super.processHandlerMsg(msg);
		switch (msg.what) {
		// On success the page shows the server message and closes; the selection is not passed
		// back to the caller.
		case 0:
			ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
			finish();
			break;
		case 100:
			// For error messages, an arg1 of -1 shows the network-error text, and any other arg1
			// shows the message held in obj.
			switch (msg.arg1) {
			case -1:
				ToastHelper.getInstance().showToastById(getPageContext(), R.string.net_error);
				break;
			default:
				ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
				break;
			}
			break;
		}
	}

}
