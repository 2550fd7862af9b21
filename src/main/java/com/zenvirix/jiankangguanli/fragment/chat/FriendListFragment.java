/*
 * Shows a paged, pull-to-refresh friend ranking list for the list kind passed in the "type"
 * argument, with a header row for the signed-in user's own entry. Pages load on a worker thread,
 * which stores the last response code and parsed model. The handler then uses them to redraw the
 * header and the host activity's rank titles. Row taps open profile or remark screens or start
 * follow and praise requests, and long presses offer deletion. Each successful action, and the
 * relevant returned screens, ask the host FriendListMainActivity to refresh its fragments.
 */
package com.zenvirix.jiankangguanli.fragment.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huahan.hhbaseutils.frag.HHBaseRefreshListViewFragement;
import com.huahan.hhbaseutils.imp.HHDialogListener;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.JsonParser;
import com.huahan.hhbaseutils.ToastHelper;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.adapter.chat.FriendListAdapter;
import com.zenvirix.jiankangguanli.api.FriendApi;
import com.zenvirix.jiankangguanli.api.TopicApi;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.imp.AdapterViewClickListener;
import com.zenvirix.jiankangguanli.model.chat.FriendListModel;
import com.zenvirix.jiankangguanli.model.chat.FriendListMyModel;
import com.zenvirix.jiankangguanli.ui.chat.EditRemarkActivity;
import com.zenvirix.jiankangguanli.ui.chat.FriendListMainActivity;
import com.zenvirix.jiankangguanli.ui.topic.TopicUserMainActivity;
import com.zenvirix.jiankangguanli.utils.DialogHelper;
import com.zenvirix.jiankangguanli.utils.MessageSender;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.zenvirix.jiankangguanli.utils.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import com.huahan.hhbaseutils.HHDensityUtils;

/***
 * 挑战／好友 中的fragment
 */
public class FriendListFragment extends
		HHBaseRefreshListViewFragement<FriendListMyModel> implements
		OnClickListener, AdapterViewClickListener {

	/**
	 * Read from the "type" argument in initListPage and sent with each friend list request; "1"
	 * also switches adapters into type 1.
	 */
	private String type;
	private FriendListAdapter adapter;// 好友排行adapter

	/**
	 * Written by the worker thread in getListDataInThread and read on the handler thread when
	 * LOAD_DATA_SUCCESS arrives; only 100 lets the header be refreshed.
	 */
	private int resultCode;// 接口返回码，判断什么时候需要显示无数据状态图

	/**
	 * Replaced only on a 100 response, so after a 101 or failed load it still holds the earlier
	 * data, which the header keeps showing.
	 */
	private FriendListModel friendListModel;// 好友列表模型

	//头布局相关控件
	private TextView nameView;//昵称
	/**
	 * Header views found once in initHeaderView and filled by refreshHeaderView.
	 */
	private ImageView headView;//头像
	private TextView stepView;//步数
	private TextView praiseView;//点赞数

	/**
	 * Runs at list setup. The top layout is cleared first so a repeated call does not stack views,
	 * and type is read before any load can use it. In the no-data state, a tap moves back to
	 * LOADING to fetch again.
	 */
	@Override
	protected void initListPage() {
		// 清除头部所有控件，防止头部重复
		getBaseTopLayout().removeAllViews();
		// 初始化type
		type = getArguments().getString("type");
		// 添加无数据时的监听
		getLoadViewManager().setLoadStateClickListener(HHLoadState.NODATA,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 没有数据时，点击重新加载一次
						changeLoadState(HHLoadState.LOADING);// 开始加载
					}
				}, false);
	}

	@Override
	protected List<FriendListMyModel> getListDataInThread(int pageIndex) {
		// 获取数据，在子线程中运行
		String easyJson = FriendApi.getFriendList(type,
				UserPrefs.getUserId(getPageContext()), pageIndex);
		// Code 100 parses the full model, 101 yields an empty list, and any other code returns
		// null to the base list.
		resultCode = ResponseParser.getResponseCode(easyJson);
		List<FriendListMyModel> modelList = null;
		if (resultCode == 100) {
			// friendListModel always holds the last parsed response. Header data reads from it.
			friendListModel = JsonParser.parseModel(FriendListModel.class,
					easyJson);
			modelList = friendListModel.getUser_list();
		} else if (101 == resultCode) {
			modelList = new ArrayList<FriendListMyModel>();
		}
		return modelList;
	}

	@Override
	protected BaseAdapter createAdapter(List<FriendListMyModel> modelList) {
		// Kept in a field so processHandlerMsg can replace it with an empty adapter; this fragment
		// receives the row's head, name, follow and praise clicks.
		adapter = new FriendListAdapter(getPageContext(), modelList);
		adapter.setListener(this);
		if(type.equals("1")){
			adapter.setType(1);
		}
		return adapter;
	}

	@Override
	public void initValues() {
		super.initValues();
		// Header is added once here, after the base initialisation.
		initHeaderView();
	}

	@Override
	public void initListeners() {
		super.initListeners();
		getRefreshListView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
												   View view, final int position, long arg3) {
						// 当查看自己个人及列表头部时，不能删除
						if (position != 0 && 1 != position) {
							// The user's own entry cannot be deleted: the confirm dialog appears
							// only when the row's puser_id differs from the signed-in user id.
							if(!UserPrefs.getUserId(getPageContext()).equals(getPageDataList().get(position-2).getPuser_id())) {
								DialogHelper.showConfirmDialog(getPageContext(),
										getString(R.string.real_del_friend),
										new HHDialogListener() {

											@Override
											public void onClick(Dialog dialog, View v) {
												deleteFriend(getPageDataList().get(position - 2).getPuser_id());
												dialog.dismiss();
											}
										}, new HHDialogListener() {
											@Override
											public void onClick(Dialog dialog,
																View v) {
												dialog.dismiss();
											}
										}, true);
							}
						}
						// Always consumes the long press, header rows included, so no ordinary
						// click follows it.
						return true;
					}
				});
	}

	@Override
	protected void onListItemClick(int position) {
		// 点击进入页面
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void adapterViewClick(int position, View view) {
		// Position is used directly as an index into getPageDataList, unlike the minus-2 offset in
		// the long-press handler.
		Intent it;
		switch (view.getId()) {
			case R.id.img_item_friend_list_head://点击好友头像
				it = new Intent(getPageContext(), TopicUserMainActivity.class);
				it.putExtra("home_user_id", getPageDataList().get(position).getPuser_id());
				it.putExtra("user_id", UserPrefs.getUserId(getPageContext()));
				// Request 11 triggers a refresh whatever result the profile screen returns.
				startActivityForResult(it,11);

				break;
			case R.id.tv_item_friend_list_name://点击好友昵称
				it = new Intent(getPageContext(), EditRemarkActivity.class);
				it.putExtra("id", getPageDataList().get(
						position).getPuser_id());
				// The existing remark is passed only when it is non-null and non-empty; otherwise
				// the editor gets no "remark" extra.
				if(!TextUtils.isEmpty(getPageDataList().get(position).getRemarks()))
					it.putExtra("remark",getPageDataList().get(
							position).getRemarks());
				// Request 10 refreshes only when the editor returns RESULT_OK.
				startActivityForResult(it, 10);
				break;
			case R.id.tv_item_friend_list_follow://点击关注按钮
				// The current is_follow value is forwarded to updateFollow: "1" sends "1", and
				// anything else, null included, sends "0".
				if("1".equals(getPageDataList().get(position).getIs_follow())) {
					updateFollow("1",getPageDataList().get(position).getPuser_id());
				} else {
					updateFollow("0",getPageDataList().get(position).getPuser_id());
				}
				break;
			case R.id.tv_item_friend_list_praise://点击赞按钮
				// Praise is sent only when is_praise is exactly "0"; any other value does nothing.
				if("0".equals(getPageDataList().get(position).getIs_praise())) {
					praiseUser(getPageDataList().get(position).getPuser_id());
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The outer switch is on the result code, so request 11 appears twice: once for RESULT_OK
		// and again in the default branch for any other result.
		switch (resultCode) {
			case Activity.RESULT_OK:
				switch (requestCode) {
					case 10:
						((FriendListMainActivity)getActivity()).refreshFragments();
						break;
					case 11:
						((FriendListMainActivity)getActivity()).refreshFragments();
						break;
					default:
						break;
				}
				break;
			default:
				if(requestCode == 11)
					((FriendListMainActivity)getActivity()).refreshFragments();
				break;
		}
	}

	/**
	 * 初始化listview头部，直接使用了item_friend_list.xml
	 */
	private void initHeaderView() {
		// Reuses the list item layout as the header, then hides the rank and follow controls,
		// clears the name's drawables and frames the avatar with 1dp padding on a gold background.
		View headerView = View
				.inflate(getPageContext(), R.layout.item_friend_list, null);
		TextView rankView = (TextView) getViewByID(headerView,
				R.id.tv_item_friend_list_num);
		TextView descView = (TextView) getViewByID(headerView,
				R.id.tv_item_friend_list_bottom);
		nameView = (TextView) getViewByID(
				headerView, R.id.tv_item_friend_list_name);
		TextView followBtn = (TextView) getViewByID(headerView,
				R.id.tv_item_friend_list_follow);
		headView = (ImageView)getViewByID(
				headerView, R.id.img_item_friend_list_head);
		stepView = (TextView)getViewByID(
				headerView, R.id.tv_item_friend_list_step_num);
		praiseView = (TextView)getViewByID(
				headerView, R.id.tv_item_friend_list_praise);
		//初始化数据，根据头部需要显示的样式进行布局处理
		rankView.setVisibility(View.INVISIBLE);
		nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		headView.setPadding(HHDensityUtils.dip2px(getPageContext(), 1.0f),
				HHDensityUtils.dip2px(getPageContext(), 1.0f),
				HHDensityUtils.dip2px(getPageContext(), 1.0f),
				HHDensityUtils.dip2px(getPageContext(), 1.0f));
		headView.setBackgroundResource(R.drawable.shape_health_head_gold);
		followBtn.setVisibility(View.GONE);
		descView.setVisibility(View.VISIBLE);
		getRefreshListView().addHeaderView(headerView);
		praiseView.setOnClickListener(this);
	}

	/**
	 * 刷新头部数据
	 */
	private void refreshHeaderView() {
		// Nothing is drawn until a 100 response has been parsed; later calls redraw from the most
		// recent model.
		if (friendListModel != null) {
			//更新主界面中的排行
			((FriendListMainActivity)getActivity()).updateRankTitles(friendListModel.getDay_rank(),friendListModel.getWeek_rank(),friendListModel.getTotal_rank());
			// user_info is read without a null check, so a 100 response must include it.
			FriendListMyModel model = friendListModel.getUser_info();
			nameView.setText(model.getNick_name());
			stepView.setText(model.getStep_number() + getString(R.string.step));
			praiseView.setText(model.getPraise_count());
			ImageLoader.getInstance().loadCircleImage(getPageContext(), R.drawable.default_head_circle, model.getHead_img(), headView);
			// The praised icon shows only when is_praise is "1"; any other value shows the plain
			// one.
			if("1".equals(model.getIs_praise()))
				praiseView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.praised);
			else
				praiseView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.praise);

		}
	}

	/**
	 * 修改关注
	 * @param type
	 */
	private void updateFollow(final String type, final String userId) {
		// The progress dialog is shown before the thread starts and is dismissed in
		// processHandlerMsg when its result message arrives.
		ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting,
				false);
		new Thread() {
			@Override
			public void run() {
				super.run();
				// The network call runs on the new thread; only the handler message touches the
				// UI.
				String xml = TopicApi.updateFollowState(userId,UserPrefs.getUserId(getPageContext()),type);
				int code = ResponseParser.getResponseCode(xml);
				String text = MessageSender.getResponseMessage(xml);
				// Only code 100 counts as success; its text is toasted and the host's fragments
				// are refreshed.
				if (100 == code) {
					// 正确返回数据
					MessageSender.sendHandlerMessage(getHandler(),
							FriendListFragment.HandlerMessageType.CODE_SUCCESS,
							code, text);
				} else {
					// 错误提示
					MessageSender.sendErrorMessage(getHandler(), code,
							text);
				}
			}
		}.start();
	}

	/**
	 * Same flow as updateFollow, with a fixed first argument "1" passed to the praise request.
	 */
	private void praiseUser(final String userId) {
		ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting,
				false);
		new Thread() {
			@Override
			public void run() {
				super.run();
				String xml = FriendApi.praiseUser("1",userId,UserPrefs.getUserId(getPageContext()));
				int code = ResponseParser.getResponseCode(xml);
				String text = MessageSender.getResponseMessage(xml);
				if (100 == code) {
					// 正确返回数据
					MessageSender.sendHandlerMessage(getHandler(),
							FriendListFragment.HandlerMessageType.CODE_SUCCESS,
							code, text);
				} else {
					// 错误提示
					MessageSender.sendErrorMessage(getHandler(), code,
							text);
				}
			}
		}.start();
	}

	/**
	 * Same flow as updateFollow; the signed-in user's id is sent alongside the friend's id.
	 */
	private void deleteFriend(final String userId) {
		ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting,
				false);
		new Thread() {
			@Override
			public void run() {
				super.run();
				String xml = FriendApi.deleteFriend(userId,UserPrefs.getUserId(getPageContext()));
				int code = ResponseParser.getResponseCode(xml);
				String text = MessageSender.getResponseMessage(xml);
				if (100 == code) {
					// 正确返回数据
					MessageSender.sendHandlerMessage(getHandler(),
							FriendListFragment.HandlerMessageType.CODE_SUCCESS,
							code, text);
				} else {
					// 错误提示
					MessageSender.sendErrorMessage(getHandler(), code,
							text);
				}
			}
		}.start();
	}

	@Override
	public void processHandlerMsg(Message msg) {
		// Dismissed first for every message, including page loads that showed no dialog.
		ToastHelper.getInstance().dismissProgressDialog();
		super.processHandlerMsg(msg);
		switch (msg.what) {
			case FriendListFragment.HandlerMessageType.CODE_ERROR:// 提示错误
				switch (msg.arg1) {
					// An arg1 of -1 gets the generic network error text; any other code shows the
					// server's message from obj.
					case -1:// 服务器错误
						ToastHelper.getInstance().showToastById(getPageContext(),
								R.string.net_error);
						break;
					default:// 正常提示
						ToastHelper.getInstance().showToastMessage(getPageContext(),
								(String) msg.obj);
						break;
				}
				break;
			// Shared by follow, praise and delete: after the toast, the host activity refreshes
			// its fragments.
			case FriendListFragment.HandlerMessageType.CODE_SUCCESS://点赞／关注／删除
				ToastHelper.getInstance().showToastMessage(getPageContext(),
						(String) msg.obj);
			((FriendListMainActivity)getActivity()).refreshFragments();
			break;
			case FriendListFragment.HandlerMessageType.LOAD_DATA_SUCCESS://加载数据成功
				// Header and empty-list handling run only when the last load returned 100; after
				// 101 or a failure the header keeps its old values.
				if (resultCode == 100) {
					// 100返回码表示能顺利返回值
					if (getPageIndex() == 1) {
						// 当前页是1并且返回值没有数据时，设置空的adapter
						if (friendListModel != null
								&& (friendListModel.getUser_list() == null
								|| friendListModel.getUser_list().size() == 0)) {
							// On the first page with an empty or missing user_list, the SUCCESS
							// state and a fresh empty adapter keep the list and its header on
							// screen. Type "1" must be set again because this adapter is new.
							changeLoadState(HHLoadState.SUCCESS);
							adapter = new FriendListAdapter(
									getPageContext(), new ArrayList<FriendListMyModel>());
							if(type.equals("1")){
								adapter.setType(1);
							}
							getRefreshListView().setAdapter(adapter);
						}
					}
					// 网络正常获取数据
					refreshHeaderView();
				}
				break;
			default:
				break;
		}
	}


	/**
	 * Message what values: CODE_SUCCESS is sent by the action threads here, and LOAD_DATA_SUCCESS
	 * is handled after a page load.
	 */
	interface HandlerMessageType {
		int CODE_ERROR = 100;// 读取数据错误
		int CODE_SUCCESS = 0;// 成功
		int LOAD_DATA_SUCCESS = 1000;//成功返回值
	}

	/**
	 * 设置每一页加载的条数
	 *
	 * @return 每一页加载的条数
	 */
	@Override
	protected int getPageSize() {
		// Page size handed to the base list: 30 rows.
		return 30;
	}
}
