/*
 * Shows another user's profile and lets the current user send them a friend request. initOnCreate
 * reads the target's id and phone from the launching intent, and onPageLoad fetches the profile on
 * a background thread into the friend field. processHandlerMsg maps the reply code to a load state
 * before showFriendInfo fills the views. Confirming the add dialog sends the request on another
 * thread; code 100 posts message 1, which toasts, returns RESULT_OK and closes the page, while
 * other codes take the error path.
 */
package com.zenvirix.jiankangguanli.ui.chat;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.huahan.hhbaseutils.JsonParser;
import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.imp.HHDialogListener;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.ui.HHBaseDataActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.FriendApi;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.imp.BaseCallBack;
import com.zenvirix.jiankangguanli.model.chat.SearchFriendListModel;
import com.zenvirix.jiankangguanli.utils.DialogHelper;
import com.zenvirix.jiankangguanli.utils.MessageSender;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.zenvirix.jiankangguanli.utils.image.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 查看好友资料页面
 */
public class FriendInfoActivity extends HHBaseDataActivity implements OnClickListener {
	// 头像
	private ImageView headImage;
	// 昵称
	private TextView nickText;
	// 备注名称
	private TextView nameText;
	// 联系方式
	private TextView contactText;
	// 确定按钮
	private TextView sureText;
	// 好友模型
	private SearchFriendListModel friend;
	// id 用户id
	private String userId;
	// 电话号码
	private String phone;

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
		setPageTitle(R.string.add_firend);
		// Both extras are read once here; userId drives the profile fetch and is also passed to
		// the add request, while phone is only used for display.
		userId = getIntent().getStringExtra("id");
		phone = getIntent().getStringExtra("phone");
		return false;
	}

	@Override
	public void onPageLoad() {
		loadFriendInfo(userId);
	}

	@Override
	public View initView() {
		View view = View.inflate(getPageContext(), R.layout.activity_add_friend_info, null);
		headImage = (ImageView) getViewByID(view, R.id.img_friend_info_head);
		nickText = (TextView) getViewByID(view, R.id.tv_friend_info_nick);
		nameText = (TextView) getViewByID(view, R.id.tv_friend_info_name);
		contactText = (TextView) getViewByID(view, R.id.tv_friend_info_contast);
		sureText = (TextView) getViewByID(view, R.id.tv_friend_info_sure);
		return view;
	}

	@Override
	public void initValues() {
	}

	@Override
	public void initListeners() {
		contactText.setOnClickListener(this);
		nameText.setOnClickListener(this);
		sureText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_friend_info_name:
			Intent intent = new Intent(getPageContext(),EditRemarkActivity.class);
			// Relies on friend, which the load thread sets; before that thread finishes it is
			// still null.
			intent.putExtra("id", friend.getUser_id());
			startActivity(intent);
			break;
		case R.id.tv_friend_info_sure:
			// The dialog hands back the entered text as a String, and sendFriendRequest passes
			// that text as the first argument to addFriend; the cancel listener does nothing.
			DialogHelper.showAddFriendDialog(getPageContext(), new BaseCallBack() {
				@Override
				public void callBack(Object result) {
					String remark = (String) result;
					sendFriendRequest(remark);
				}
			}, new HHDialogListener() {
				@Override
				public void onClick(Dialog dialog, View v) {

				}
			});
			break;

		default:
			break;
		}

	}

	/**
	 * 显示信息
	 */
	private void showFriendInfo() {
		if (friend != null) {
			ImageLoader.getInstance().loadRoundedImage(getPageContext(), R.drawable.default_head_round, friend.getHead_img(), headImage);
			nickText.setText(friend.getNick_name());
			// Joins the nickname with the phone from the intent, so nick N and phone P show as "N
			// : P".
			contactText.setText(friend.getNick_name() + " : " + phone);
		}
	}

	/**
	 * 请求好友信息
	 * @param userId
	 */
	private void loadFriendInfo(final String userId) {
		new Thread() {
			public void run() {
				// One response is read three ways: the code picks the load state, the model feeds
				// showFriendInfo, and the message text travels with the code as what 0, arg1 code.
				String response = FriendApi.getFriendInfo(userId);
				int code = ResponseParser.getResponseCode(response);
				friend = JsonParser.parseModel(SearchFriendListModel.class, response);
				String message = MessageSender.getResponseMessage(response);
				MessageSender.sendHandlerMessage(getHandler(), 0, code, message);
			};
		}.start();
	}

	/**
	 * 发送添加好友请求
	 * @param friendId
	 */
	private void sendFriendRequest(final String friendId) {
		// Whatever message comes back, processHandlerMsg dismisses this progress dialog first.
		ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);
		new Thread() {
			public void run() {
				// Arguments are the dialog text, the viewed user's id and the logged-in user's id,
				// in that order.
				String response = FriendApi.addFriend(friendId, userId,
										UserPrefs.getUserId(getPageContext()));
				int code = ResponseParser.getResponseCode(response);
				String message = MessageSender.getResponseMessage(response);
				if (100 == code) {
					MessageSender.sendHandlerMessage(getHandler(), 1,
							code, message);
				} else {
					MessageSender.sendErrorMessage(getHandler(), code, message);
				}
			};
		}.start();
	}

	@Override
	public void processHandlerMsg(Message msg) {
		ToastHelper.getInstance().dismissProgressDialog();
		switch (msg.what) {
		// Load result: -1 and 10001 show the failed state, 100 shows the profile, and any other
		// code shows the no-data state.
		case 0:
			switch (msg.arg1) {
			case -1:
			case 10001:
				changeLoadState(HHLoadState.FAILED);
				break;
			case 100:
				changeLoadState(HHLoadState.SUCCESS);
				showFriendInfo();
				break;
			default:
				changeLoadState(HHLoadState.NODATA);
				break;
			}
			break;
		// Returning RESULT_OK lets the launching screen react; the search results page re-runs its
		// search on it.
		case 1:
			ToastHelper.getInstance().showToastMessage(getPageContext(), (String)msg.obj);
			setResult(RESULT_OK);
			finish();
			break;
		// Error messages carry the code in arg1 and the server text in obj; -1 shows the built-in
		// network error text instead.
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
