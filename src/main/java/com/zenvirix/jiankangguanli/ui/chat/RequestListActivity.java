/*
 * Lists incoming friend requests for the logged-in user, thirty per page, and lets the user send
 * one of three action codes for each. Row buttons reach adapterViewClick through the adapter, and
 * a long press asks for confirmation first; every path calls sendFriendAction, which posts the
 * server reply back to processHandlerMsg. A successful action toasts the reply and reloads the
 * list, and once a type "1" action has succeeded both back routes return RESULT_OK to the caller.
 */
package com.zenvirix.jiankangguanli.ui.chat;

import android.app.Dialog;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;

import com.huahan.hhbaseutils.JsonParser;
import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.imp.HHDialogListener;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.titlebar.TitleBarHelper;
import com.huahan.hhbaseutils.ui.HHBaseRefreshListViewActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.adapter.chat.SearchFriendListAdapter;
import com.zenvirix.jiankangguanli.api.FriendApi;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.imp.AdapterViewClickListener;
import com.zenvirix.jiankangguanli.model.chat.SearchFriendListModel;
import com.zenvirix.jiankangguanli.utils.DialogHelper;
import com.zenvirix.jiankangguanli.utils.MessageSender;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 好友请求列表
 */
public class RequestListActivity extends HHBaseRefreshListViewActivity<SearchFriendListModel> implements
		AdapterViewClickListener {
	/**
	 * Action type of the most recent request; set on the worker thread and read when its reply
	 * arrives, so only type "1" marks hasAccepted.
	 */
	private String actionType;
	/**
	 * Becomes true after any successful type "1" action and never resets, deciding whether leaving
	 * the page returns RESULT_OK.
	 */
	private boolean hasAccepted = false;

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
	protected int getPageSize() {
		return 30;
	}

	@Override
	protected void initListPage() {
		setPageTitle(R.string.friend_request);
		getLoadViewManager().setLoadStateClickListener(HHLoadState.NODATA, new OnClickListener() {

			@Override
			public void onClick(View v) {
				changeLoadState(HHLoadState.LOADING);
			}
		}, false);
	}

	@Override
	protected List<SearchFriendListModel> getListDataInThread(int page) {
		String result = FriendApi.getFriendRequests(UserPrefs.getUserId(getPageContext()), page);
		return JsonParser.getModelList(SearchFriendListModel.class, result);
	}

	@Override
	protected void onListItemClick(int position) {

	}

	@Override
	protected BaseAdapter createAdapter(List<SearchFriendListModel> list) {
		SearchFriendListAdapter adapter = new SearchFriendListAdapter(getPageContext(), list);
		adapter.setType(this, 2);
		return adapter;
	}

	@Override
	public void initValues() {
		super.initValues();
		getRefreshListView().setDividerHeight(0);
	}

	@Override
	public void initListeners() {
		super.initListeners();
		getRefreshListView().setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				DialogHelper.showConfirmDialog(getPageContext(), getString(R.string.real_del_request),
						new HHDialogListener() {

							@Override
							public void onClick(Dialog dialog, View v) {
								// The long-click position is reduced by one before indexing the
								// data list, while adapterViewClick uses its position as is; this
								// path sends action type "3".
								sendFriendAction("3", getPageDataList().get(position - 1).getAuser_id());
								dialog.dismiss();

							}

						}, new HHDialogListener() {

							@Override
							public void onClick(Dialog dialog, View v) {
								dialog.dismiss();

							}
						}, true);
				return true;
			}
		});
		((TitleBarHelper) getTitleBarManager().getCurrentTopBar()).getBackTextView().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The title-bar back and the hardware back key follow the same rule: report
				// RESULT_OK only if a type "1" action succeeded, then close.
				if (hasAccepted) {
					setResult(RESULT_OK);
					finish();
				} else {
					finish();
				}

			}
		});
	}

	/**
	 * 取得adapterViewclick的回调接口
	 */
	@Override
	public void adapterViewClick(int position, View v) {
		switch (v.getId()) {
		case R.id.tv_item_search_friend_left_btn:
			// Left button sends type "2" and right button type "1", both for the id returned by
			// getAuser_id on that row.
			sendFriendAction("2", getPageDataList().get(position).getAuser_id());
			break;
		case R.id.tv_item_search_friend_right_btn:
			sendFriendAction("1", getPageDataList().get(position).getAuser_id());
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (hasAccepted) {
				setResult(RESULT_OK);
				finish();
			} else {
				finish();
			}
			// The back key is consumed here so the base activity does not also handle it; other
			// keys fall through to it.
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 处理好友请求
	 * 
	 * @param type
	 *            操作类型
	 * @param friendId
	 *            朋友id
	 */
	private void sendFriendAction(final String type, final String friendId) {
		ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);
		new Thread() {
			public void run() {
				// Stored before the network call so the handler reads the type that matches this
				// reply.
				actionType = type;
				String result = FriendApi.handleFriendRequest(type, UserPrefs.getUserId(getPageContext()), friendId);
				int code = ResponseParser.getResponseCode(result);
				String message = MessageSender.getResponseMessage(result);
				if (100 == code) {
					MessageSender.sendHandlerMessage(getHandler(), 0, code, message);
				} else {
					MessageSender.sendErrorMessage(getHandler(), code, message);
				}
			};
		}.start();

	}

	@Override
	public void processHandlerMsg(Message msg) {
		ToastHelper.getInstance().dismissProgressDialog();
		// The base list class sees every message first; the cases below add this page's own
		// handling.
		super.processHandlerMsg(msg);
		switch (msg.what) {
		case 0:
			ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
			// Only a successful type "1" sets the flag, while the list reload follows any success.
			if ("1".equals(actionType)) {
				hasAccepted = true;
			}
			refreshPageData();
			break;
		case 100:
			switch (msg.arg1) {
			case -1:
				ToastHelper.getInstance().showToastById(getPageContext(), R.string.net_error);
				break;
			default:
				ToastHelper.getInstance().showToastMessage(getPageContext(),(String)msg.obj);
				break;
			}
			break;
		default:
			break;
		}
	}
}
