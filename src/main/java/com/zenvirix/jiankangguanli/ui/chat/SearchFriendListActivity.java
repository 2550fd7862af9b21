/*
 * Runs a friend search for the keywords passed in the intent and lists the matches.
 * loadSearchResults queries on a background thread, stores the list in friends and posts the reply
 * code to processHandlerMsg, which picks the load state and, on code 100, builds the adapter.
 * Tapping a result opens FriendInfoActivity with request code 10, and when that page returns
 * RESULT_OK after a friend request the same search runs again.
 */
package com.zenvirix.jiankangguanli.ui.chat;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;

import com.huahan.hhbaseutils.JsonParser;
import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.ui.HHBaseDataActivity;
import com.huahan.hhbaseutils.view.HHAtMostListView;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.adapter.chat.SearchFriendListAdapter;
import com.zenvirix.jiankangguanli.api.FriendApi;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.imp.AdapterViewClickListener;
import com.zenvirix.jiankangguanli.model.chat.SearchFriendListModel;
import com.zenvirix.jiankangguanli.utils.MessageSender;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 搜索好友结果列表
 */
public class SearchFriendListActivity extends HHBaseDataActivity implements AdapterViewClickListener {
	/**
	 * 列表
	 */
	private HHAtMostListView friendListView;
	/**
	 * 查询结果列表
	 */
	private List<SearchFriendListModel> friends;
	/**
	 * 搜索关键字
	 */
	private String keyWords = "";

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
	public boolean initOnCreate() {
		setPageTitle(R.string.search);
		// The keywords stay fixed for the life of the page, so every reload repeats the same query
		// for the logged-in user.
		keyWords = getIntent().getStringExtra("key_words");
		getLoadViewManager().setLoadStateClickListener(HHLoadState.NODATA, new OnClickListener() {

			@Override
			public void onClick(View v) {
				changeLoadState(HHLoadState.LOADING);
			}
		}, false);
		return false;
	}

	@Override
	public void onPageLoad() {
		loadSearchResults();
	}

	@Override
	public View initView() {
		View view = View.inflate(getPageContext(), R.layout.activity_search_friend_list, null);
		friendListView = (HHAtMostListView) getViewByID(view, R.id.lv_search_friend);
		return view;
	}

	@Override
	public void initValues() {
		friendListView.setDividerHeight(0);
	}

	@Override
	public void initListeners() {
	}

	@Override
	public void adapterViewClick(int position, View v) {
		Intent intent = new Intent(getPageContext(), FriendInfoActivity.class);
		// Phone and id come from the same row; FriendInfoActivity reads them under the keys phone
		// and id.
		intent.putExtra("phone", friends.get(position).getUser_phone());
		intent.putExtra("id", friends.get(position).getUser_id());
		startActivityForResult(intent, 10);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, such as backing out without adding, leaves the current list in
		// place.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 10:
				loadSearchResults();
				break;

			default:
				break;
			}
		}
	}

	private void showResults() {
		// A null or empty result clears any previous adapter. A code of 100 with no rows
		// still shows the success state.
		if (friends != null && friends.size() > 0) {
			SearchFriendListAdapter adapter = new SearchFriendListAdapter(getPageContext(), friends);
			adapter.setType(this, 1);
			friendListView.setAdapter(adapter);
		} else {
			friendListView.setAdapter(null);
		}
	}

	private void loadSearchResults() {
		new Thread() {
			public void run() {
				String result = FriendApi.searchFriends(keyWords, UserPrefs.getUserId(getPageContext()));
				int code = ResponseParser.getResponseCode(result);
				// friends is replaced on every run whatever the code, and showResults reads it
				// only after the handler receives code 100.
				friends = JsonParser.getModelList(SearchFriendListModel.class, result);
				String message = MessageSender.getResponseMessage(result);
				MessageSender.sendHandlerMessage(getHandler(), 0, code, message);
			};
		}.start();
	}

	@Override
	public void processHandlerMsg(Message msg) {
		ToastHelper.getInstance().dismissProgressDialog();
		switch (msg.what) {
		case 0:
			// Codes -1 and 10001 show the failed state, 100 shows the list, and any other code
			// shows the no-data state, whose tap switches back to loading.
			switch (msg.arg1) {
			case -1:
			case 10001:
				changeLoadState(HHLoadState.FAILED);
				break;
			case 100:
				changeLoadState(HHLoadState.SUCCESS);
				showResults();
				break;
			default:
				changeLoadState(HHLoadState.NODATA);
				break;
			}
			break;

		default:
			break;
		}

	}
}
