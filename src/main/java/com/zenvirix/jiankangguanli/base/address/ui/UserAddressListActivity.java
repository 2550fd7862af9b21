/*
 * Shows the signed-in user's saved addresses in a refreshable list and lets the user add, edit,
 * delete or mark one as default. Loading happens off the main thread in getListDataInThread. Row
 * buttons reach adapterViewClick, and the title-bar button reaches onClick; both open the add/edit
 * screen with request codes 0 and 1, which onActivityResult answers by reloading. Delete and
 * set-default calls run on their own threads and post handler messages (what 2 and 3) that
 * processHandlerMsg handles on the UI thread. When the intent extra isChooseAddress is true,
 * tapping a row returns that address to the caller.
 */
package com.zenvirix.jiankangguanli.base.address.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.BaseAdapter;

import com.huahan.hhbaseutils.JsonParser;
import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.imp.HHDialogListener;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.titlebar.TitleBarHelper;
import com.huahan.hhbaseutils.ui.HHBaseRefreshListViewActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.base.address.AddressApi;
import com.zenvirix.jiankangguanli.base.address.adapter.UserAddressAdapter;
import com.zenvirix.jiankangguanli.base.address.model.UserAddressListModel;
import com.zenvirix.jiankangguanli.imp.AdapterViewClickListener;
import com.zenvirix.jiankangguanli.utils.DialogHelper;
import com.zenvirix.jiankangguanli.utils.MessageSender;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;

/**
 * 收货地址列表
 *
 */
public class UserAddressListActivity extends
		HHBaseRefreshListViewActivity<UserAddressListModel> implements
		OnClickListener, AdapterViewClickListener {

	@Override
	protected void onResume() {
		super.onResume();
		// 统计时长
		MobclickAgent.onResume(this);
	}

	/**
	 * Paired with the analytics call in onResume so the time on this screen is measured between
	 * the two.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Set in createAdapter. processHandlerMsg uses it after a delete, so a delete result must not
	 * arrive before the list has been built.
	 */
	private UserAddressAdapter adapter;

	@Override
	protected void initListPage() {
		// 初始化头布局
		setPageTitle(R.string.ua_manager);
		// The cast assumes the current top bar is a TitleBarHelper; any other bar type throws
		// ClassCastException here.
		TitleBarHelper titleBarHelper = (TitleBarHelper) getTitleBarManager().getCurrentTopBar();
		// 设置右侧图片资源
		titleBarHelper.getMoreTextView().setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.address_add, 0, 0, 0);
		// Clicks on the title bar's more area arrive in onClick, which matches them by the
		// hh_ll_top_more id.
		titleBarHelper.getMoreLayout().setOnClickListener(this);
	}

	@Override
	public void initValues() {
		// 初始化数据
		super.initValues();
		// 设置背景颜色
		getRefreshListView().setBackgroundColor(
				ContextCompat
						.getColor(getPageContext(), R.color.background));
	}

	@Override
	protected List<UserAddressListModel> getListDataInThread(int pageIndex) {
		// The user id comes from stored preferences, and the whole list comes from one request;
		// the result field is parsed into models using the code field.
		String userID = UserPrefs.getUserId(getPageContext());
		String result = AddressApi.getAddressList(userID);
		return JsonParser.getModelList("code", "result", UserAddressListModel.class,
				result, true);
	}

	@Override
	protected BaseAdapter createAdapter(final List<UserAddressListModel> list) {
		// The same isChooseAddress extra is read again in onListItemClick, so the adapter and the
		// tap behaviour stay in the same mode.
		adapter = new UserAddressAdapter(getPageContext(), list, getIntent()
				.getBooleanExtra("isChooseAddress", false));
		return adapter;
	}

	@Override
	protected int getPageSize() {
		// 每页条数
		return 30;
	}

	/**
	 * 弹出删除提示框
	 */
	private void showDeleteDialog(final int position) {
		// The confirm button dismisses and then deletes; the cancel button only dismisses, so
		// nothing is sent.
		DialogHelper.showConfirmDialog(getPageContext(), getPageContext().getString(R.string.ua_sure_delete), new HHDialogListener() {

			@Override
			public void onClick(Dialog dialog, View view) {
				dialog.dismiss();
				deleteAddress(position);
			}
		}, new HHDialogListener() {

			@Override
			public void onClick(Dialog dialog, View view) {
				dialog.dismiss();
			}
		},true);
	}

	/**
	 * 删除地址
	 */
	private void deleteAddress(final int position) {
		ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.ua_deleting,false);
		new Thread() {
			@Override
			public void run() {
				// The position was captured when the row was clicked, so it must still point to
				// the same item when this thread reads the list.
				String result = AddressApi.deleteAddress(getPageDataList().get(position).getId());
				int code = ResponseParser.getResponseCode(result);
				String msg = MessageSender.getResponseMessage(result);
				// Only code 100 counts as success. arg2 carries the row index and obj carries the
				// server message; any other code goes to sendErrorMessage instead.
				if (code == 100) {
					Message msgMessage = getNewHandlerMessage();
					msgMessage.what = 2;
					msgMessage.arg2 = position;
					msgMessage.obj = msg;
					sendHandlerMessage(msgMessage);
				} else {
					MessageSender.sendErrorMessage(getHandler(), code, msg);
				}
			}
		}.start();
	}

	/**
	 * 设置默认地址地址
	 */
	private void setDefaultAddress(final int position) {
		// Both ids are read on the UI thread before the worker starts, so the thread never touches
		// the list.
		final String userID = UserPrefs.getUserId(getPageContext());
		final String addressID = getPageDataList().get(position).getId();
		ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.ua_setting,false);
		new Thread() {
			@Override
			public void run() {
				String result = AddressApi.setDefaultAddress(userID, addressID);
				int code = ResponseParser.getResponseCode(result);
				String msg = MessageSender.getResponseMessage(result);
				if (code == 100) {
					Message msgMessage = getNewHandlerMessage();
					// On success the page reloads rather than patching rows, so which row is
					// default comes back from the server.
					msgMessage.what = 3;
					msgMessage.arg2 = position;
					msgMessage.obj = msg;
					sendHandlerMessage(msgMessage);
				} else {
					MessageSender.sendErrorMessage(getHandler(), code, msg);
				}
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK triggers a reload. Request code 0 comes from the add button and 1 from a
		// row's edit button.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
			case 1:
				// 如果是修改或添加数据则刷新页面数据
				refreshPageData();
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onListItemClick(int position) {
		// Outside choose mode a row tap does nothing, and rows are changed only through their
		// buttons.
		boolean isChooseAddress = getIntent().getBooleanExtra(
				"isChooseAddress", false);
		// 如果是选择收货地址则返回
		if (isChooseAddress) {
			Intent intent = new Intent();
			// The model must implement Serializable, or this cast throws.
			intent.putExtra("model", (Serializable) getPageDataList().get(position));
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void adapterViewClick(int position, View view) {
		switch (view.getId()) {
		// 设为默认地址
		case R.id.tv_iuam_default:
			setDefaultAddress(position);
			break;
		// 修改
		case R.id.tv_address_edit:
			Intent intent = new Intent(getPageContext(),
					UserAddressAddActivity.class);
			// The add screen is reused for editing; isEdit and the address id tell it which record
			// to load.
			intent.putExtra("isEdit", true);
			intent.putExtra("id", getPageDataList().get(position).getId());
			startActivityForResult(intent, 1);
			break;
		// 删除
		case R.id.tv_address_del:
			showDeleteDialog(position);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 添加地址
		case R.id.hh_ll_top_more:
			startActivityForResult(new Intent(getPageContext(),
					UserAddressAddActivity.class), 0);
			break;

		default:
			break;
		}
	}

	@Override
	public void processHandlerMsg(Message msg) {
		super.processHandlerMsg(msg);
		// Every message path ends here, so the progress dialog from a delete or set-default call
		// is closed whatever the outcome.
		ToastHelper.getInstance().dismissProgressDialog();
		switch (msg.what) {
		// 删除地址
		case 2:
			ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
			// The row is removed locally by the index in arg2; for example, deleting index 2 of 5
			// leaves 4 rows. Removing the last row switches the page to the no-data state.
			getPageDataList().remove(msg.arg2);
			adapter.notifyDataSetChanged();
			if (getPageDataList().size() == 0) {
				changeLoadState(HHLoadState.NODATA);
			}
			break;
		// 设为默认地址
		case 3:
			ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
			refreshPageData();
			break;
		case 100:
			// An arg1 of -1 shows the generic network-error text; any other value shows the server
			// message carried in obj.
			switch (msg.arg1) {
			// 网络错误
			case -1:
				ToastHelper.getInstance().showToastById(getPageContext(), R.string.hh_net_error);
				break;
			// 其他错误 直接弹出错误信息
			default:
				ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
				break;
			}
			break;
		}
	}
}
