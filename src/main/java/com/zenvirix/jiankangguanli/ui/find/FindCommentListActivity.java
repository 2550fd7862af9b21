/*
 * Shows one discussion comment and its replies: the comment sits in a list header, the replies
 * page through a refreshable list, and a footer bar opens the reply dialog. getListDataInThread
 * fetches a page on a worker thread and stores the whole parsed model in commentModel, which the
 * header, click handlers and reply sending all read afterwards. Praise, delete and send each show
 * a progress dialog, call the API on a new thread and post a Message whose what code (0 send, 1
 * praise, 2 delete) is dispatched in processHandlerMsg, which also refreshes the header after a
 * list load.
 */
package com.zenvirix.jiankangguanli.ui.find;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.huahan.hhbaseutils.JsonParser;
import com.huahan.hhbaseutils.LogUtils;
import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.titlebar.TitleBarHelper;
import com.huahan.hhbaseutils.imp.HHDialogListener;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.ui.HHBaseRefreshListViewActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.adapter.find.FindDetailCommentListAdapter;
import com.zenvirix.jiankangguanli.api.ApiUrl;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.base.comment.CommentDialogFragment;
import com.zenvirix.jiankangguanli.imp.AdapterViewClickListener;
import com.zenvirix.jiankangguanli.imp.BaseCallBack;
import com.zenvirix.jiankangguanli.imp.OnSendClickListener;
import com.zenvirix.jiankangguanli.model.find.FindCommentListModel;
import com.zenvirix.jiankangguanli.model.find.FindDetailCommentListModel;
import com.zenvirix.jiankangguanli.ui.topic.TopicUserMainActivity;
import com.zenvirix.jiankangguanli.ui.user.UserPersonalInfoActivity;
import com.zenvirix.jiankangguanli.utils.AppHelper;
import com.zenvirix.jiankangguanli.utils.DialogHelper;
import com.zenvirix.jiankangguanli.utils.MessageSender;
import com.zenvirix.jiankangguanli.utils.NumberUtils;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.zenvirix.jiankangguanli.utils.image.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈的评论列表
 */
public class FindCommentListActivity extends HHBaseRefreshListViewActivity<FindDetailCommentListModel>
		implements View.OnClickListener, AdapterViewClickListener, BaseCallBack, OnSendClickListener {

	private ImageView headImage;
	private TextView titleText, timeText, closeText, nickText, contentText, praiseText, replyText, reportText;

	/**
	 * Written by the loading thread and read later on the UI thread when the load-finished message
	 * arrives.
	 */
	private int statusCode;// 接口返回的状态值
	/**
	 * Stays null until a load returns 100, and a failed load keeps the previous model; the header
	 * and footer click handlers read it without a null check.
	 */
	private FindCommentListModel commentModel;// 整个的评论列表
	private String commentId;// 评论ID
	private FindDetailCommentListAdapter commentAdapter;// 评论列表适配器
	/**
	 * Points at the list handed to createAdapter, so positions from adapterViewClick index into
	 * it, and praise toggles edit its items in place.
	 */
	private List<FindDetailCommentListModel> replyList;// 适配器中已加载的全部回复

	/** 统计 **/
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
		setPageTitle(R.string.comment);
		// Parent comment id sent with every page request; it is also what a delete of type 2
		// removes.
		commentId = getIntent().getStringExtra("comment_id");//评论id
		// 无数据时点击重新加载
		getLoadViewManager().setLoadStateClickListener(HHLoadState.NODATA, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting LOADING is what makes the base page fetch again.
				changeLoadState(HHLoadState.LOADING);
			}
		},false);
		TitleBarHelper titleBarHelper = (TitleBarHelper) getTitleBarManager().getCurrentTopBar();
		// 0 is View.VISIBLE.
		titleBarHelper.setMoreLayoutVisibility(0);
	}

	@Override
	protected List<FindDetailCommentListModel> getListDataInThread(int pageIndex) {
		List<FindDetailCommentListModel> list = null;
		String json = ApiUrl.getCommentList(commentId,//评论id
				UserPrefs.getUserId(getPageContext()), pageIndex);//用户id
        //状态码为 100 以为正常 否则为异常
		statusCode = ResponseParser.getResponseCode(json);
		// 100 is the success code here; any other code leaves list null and does not touch
		// commentModel.
		if (100 == statusCode) {
			commentModel = JsonParser.parseModel(FindCommentListModel.class, json);//解析这一整页
			LogUtils.info("dev", "id==" + commentModel.getComment_id());
			list = commentModel.getComment_list();//取出详情中的列表数据
		}
		return list;
	}

	@Override
	protected BaseAdapter createAdapter(List<FindDetailCommentListModel> list) {
		replyList = list;
		commentAdapter = new FindDetailCommentListAdapter(getPageContext(), list);
		commentAdapter.setListener(this);
		commentAdapter.setType(1);
		return commentAdapter;
	}

	@Override
	public void initValues() {
		super.initValues();
		// Clears the base top area; the header is added to the list view instead, so it scrolls
		// with the replies.
		getBaseTopLayout().removeAllViews();//清空view
		initHeaderView();
		initFooterView();

		// 去除分割线
		getRefreshListView().setDividerHeight(0);
	
	}

	@Override
	public void initListeners() {
		super.initListeners();
		praiseText.setOnClickListener(this);//点赞
		replyText.setOnClickListener(this);//底部的评论
		reportText.setOnClickListener(this);//删除
	}

	@Override
	protected void onListItemClick(int position) {

	}

	/**
	 * 头像 点赞 底部的评论 包括删除
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.tv_news_to_comment://底部评论
			Bundle bundle = new Bundle();
			bundle.putString("hint", getString(R.string.hint_comment));//提示：评论
			bundle.putBoolean("tu", false);
			// A reply to the parent comment targets its author, with post_id set to the comment
			// itself.
			bundle.putString("p_user_id", commentModel.getUser_id());//被评论的用户id
			bundle.putString("post_id", commentModel.getComment_id());//被评论的评论id
			// "0" marks a reply to the parent comment, not to a listed reply; the list branch
			// sends that reply's own id instead.
			bundle.putString("pcomment_id", "0");

			AppHelper.showCommentDialog(this, getSupportFragmentManager(), bundle);
			break;
		
		case R.id.img_find_comment_list_head://头像
            /**
             * 自己的头像进入个人信息页面
             * 别人的头像进入该用户的主页
             */
			if (UserPrefs.getUserId(getPageContext()).equals(commentModel.getUser_id())) {
				Intent intent = new Intent(getPageContext(), UserPersonalInfoActivity.class);
				startActivityForResult(intent, 10);
			} else {
				Intent intent = new Intent(getPageContext(), TopicUserMainActivity.class);
				intent.putExtra("home_user_id",//主页的用户id
						commentModel.getUser_id());
				intent.putExtra("user_id", UserPrefs.getUserId(getPageContext()));//当前用户的id
				startActivity(intent);
			}
			break;
		
		case R.id.tv_find_comment_list_praise://当前评论的点赞
			// Sends the opposite state: is_praise "1" leads to type 0 (cancel), anything else to
			// type 1; position -1 marks the header comment.
			if ("1".equals(commentModel.getIs_praise())) {//0未点赞//1点赞
				praiseComment(0, commentModel.getComment_id(), -1);
			} else {
				praiseComment(1, commentModel.getComment_id(), -1);
			}
			break;
		case R.id.tv_find_comment_list_report://当前评论的删除按钮
			// Type 2 means the parent comment itself, so a success closes this page.
			showDeleteDialog(commentModel.getComment_id(), 2);//comment_id评论Id
			break;
		default:
			break;
		}
	}

	/**
	 * 列表中的头像 点赞 回复 和 删除
	 */
	@Override
	public void adapterViewClick(int position, View view) {
		switch (view.getId()) {
		case R.id.img_item_find_detail_comment_head:
			// position comes from the adapter and is used as a direct index into replyList.
			if (UserPrefs.getUserId(getPageContext()).equals(
					replyList.get(position).getUser_id())) {
				Intent intent = new Intent(getPageContext(), UserPersonalInfoActivity.class);
				startActivityForResult(intent, 10);
			} else {
				Intent intent = new Intent(getPageContext(), TopicUserMainActivity.class);
				intent.putExtra("home_user_id",//主页的用户id
						replyList.get(position).getUser_id());
				intent.putExtra("user_id", UserPrefs.getUserId(getPageContext()));//当前用户的id
				startActivity(intent);
			}
			break;
		case R.id.tv_item_find_detail_comment_num://回复
			Bundle bundle = new Bundle();
			bundle.putString("hint", getString(R.string.reply_to)//回复
					+replyList.get(position).getNick_name());
			bundle.putBoolean("tu", false);
			bundle.putString("p_user_id", replyList.get(position).getUser_id());//被回复的用户id
			// post_id stays the parent comment while p_user_id and pcomment_id name the reply
			// being answered.
			bundle.putString("post_id", commentModel.getComment_id());//评论id
			bundle.putString("pcomment_id", replyList.get(position).getComment_id());//被回复的评论id
			AppHelper.showCommentDialog(this, getSupportFragmentManager(), bundle);
			break;
		case R.id.tv_item_find_detail_comment_praise://点赞
			if ("1".equals(replyList.get(position).getIs_praise())) {
				praiseComment(0, replyList.get(position).getComment_id(), position);
			} else {
				praiseComment(1, replyList.get(position).getComment_id(), position);
			}
			break;
		case R.id.tv_item_find_detail_comment_report://删除
			// Type 1 means a listed reply, so a success only reloads the list.
			showDeleteDialog(
					replyList.get(position).getComment_id(),
					1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 equals RESULT_OK; only request 10 (own profile) reloads, so edited nickname or avatar
		// show again.
		if (-1 == resultCode) {
			switch (requestCode) {
			case 10:
				refreshPageData();//重新加载页面
				break;
			}
		}
	}

	/**
	 * 顶部的布局
	 */
	private void initHeaderView() {
		View headerView = View.inflate(getPageContext(),
				R.layout.include_find_comment_list_top, null);
		headImage = (ImageView) getViewByID(
				headerView, R.id.img_find_comment_list_head);//头像
		titleText = (TextView) getViewByID(headerView,
				R.id.tv_find_comment_list_title);//标题
		timeText = (TextView) getViewByID(headerView,
				R.id.tv_find_comment_list_time);//时间
		closeText = (TextView) getViewByID(headerView,
				R.id.tv_find_comment_list_close);//叉
		nickText = (TextView) getViewByID(headerView,
				R.id.tv_find_comment_list_nick);//昵称
		praiseText = (TextView) getViewByID(headerView,
				R.id.tv_find_comment_list_praise);//点赞
		contentText = (TextView) getViewByID(headerView,
				R.id.tv_find_comment_list_content);//内容
		reportText = (TextView) getViewByID(headerView,
				R.id.tv_find_comment_list_report);//删除
		// Added as a list header, so it sits above reply row 0.
		getRefreshListView().addHeaderView(headerView);
		headImage.setOnClickListener(this);
		closeText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                //关闭这个界面
				finish();
			}
		});
	}

	/**
	 * 底部的评论布局
	 */
	private void initFooterView() {
		View footerView = View.inflate(getPageContext(),
				R.layout.include_comment_bottom, null);
		replyText = (TextView) getViewByID(footerView,
				R.id.tv_news_to_comment);//评论输入入口
		FrameLayout commentText = (FrameLayout) getViewByID(
				footerView, R.id.fl_news_comment_count);//评论数量

		// 这里不显示评论数量
		commentText.setVisibility(View.GONE);
		// Placed in the base bottom layout, so the entry stays fixed below the scrolling list.
		getBottomLayout().addView(footerView);
	}

	/**
	 * 删除确认对话框
	 * 
	 * @param commentid
	 *            要删除的评论的id
	 * @param delType
	 *            类型：1.列表中的回复 2.当前评论
	 */
	private void showDeleteDialog(final String commentid, final int delType) {
		DialogHelper.showConfirmDialog(getPageContext(),
				getString(R.string.del_comment_hint), new HHDialogListener() {
					
					@Override
					public void onClick(Dialog dialog, View btn) {
						dialog.dismiss();
						deleteComment(commentid, delType);//删除
					}
				}, new HHDialogListener() {
					
					@Override
					public void onClick(Dialog dialog, View btn) {
						dialog.dismiss();
					}
				}, true);
	}

	/**
	 * 刷新顶部的数据
	 */
	private void refreshHeaderData() {
		// Counts entries in the latest fetched model's list, or 0 when that list is null, e.g. 7
		// replies give "7" plus the comment_num text.
		titleText.setText((commentModel.getComment_list() == null ? 0 : commentModel.getComment_list().size())
				+ getString(R.string.comment_num));

		ImageLoader.getInstance().loadCircleImage(getPageContext(),
				R.drawable.default_head_circle, commentModel.getHead_img(),
				headImage);
		nickText.setText(commentModel.getNick_name());
		timeText.setText(commentModel.getAdd_time());
		contentText.setText(commentModel.getContent());
		// Passed as a String, so setText shows the server's count text as is.
		praiseText.setText(commentModel.getPraise_count());
        /**
         * 只有自己的评论才显示删除按钮
		 */
		if (UserPrefs.getUserId(getPageContext()).equals(
				commentModel.getUser_id())) {
			reportText.setVisibility(View.VISIBLE);
		} else {
			reportText.setVisibility(View.GONE);
		}
        //1点赞 0不点赞
		if ("1".equals(commentModel.getIs_praise())) {
			praiseText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praised,//点赞之后的图
					0, 0, 0);
		} else {
			praiseText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise,
					0, 0, 0);
		}
	}

	private void sendComment(final Bundle bundle) {
		// Read on the UI thread before the worker starts; the thread captures it as a final local.
		final String userId = UserPrefs.getUserId(getPageContext());
		ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Reads the keys that the two dialog-opening branches put in, plus the typed
				// content.
				String content = bundle.getString("content");
				String p_user_id = bundle.getString("p_user_id");//被回复的用户id
				String post_id = bundle.getString("post_id");//评论id
				String pcomment_id = bundle.getString("pcomment_id");//回复评论的id

				// The news id comes from commentModel, so sending needs a successful load first.
				String json = ApiUrl.addNewsComment(
						commentModel.getNews_id(),//动态id
						content,//内容
						pcomment_id, p_user_id, post_id,
						userId);//当前登录用户的id

				int arg1 = ResponseParser.getResponseCode(json);
				String obj = MessageSender.getResponseMessage(json);

				// Success is posted as what 0 and any other code goes to the error path; both
				// carry the server message text.
				if (arg1 == 100) {
					MessageSender.sendHandlerMessage(getHandler(), 0,
							arg1, obj);
				} else {
					MessageSender.sendErrorMessage(getHandler(), arg1,
							obj);
				}
			}
		}).start();
	}

	/**
	 * 点赞或取消点赞
	 * 
	 * @param type
	 *            0为取消点赞，1为点赞
	 * @param position
	 *            列表中的位置，-1为当前评论
	 */
	private void praiseComment(final int type, final String commid,
			final int position) {
		ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);
		new Thread() {
			@Override
			public void run() {
				super.run();
				String json = ApiUrl.praiseNewsComment(type + "",//是不是点赞
						commid,//点赞评论的id
						UserPrefs.getUserId(getPageContext()));//当前用户的id
				int arg1 = ResponseParser.getResponseCode(json);
				String obj = MessageSender.getResponseMessage(json);
				if (100 == arg1) {
					// arg2 carries the list position so the handler knows whether to edit a row
					// locally (position 0 or more) or reload for the header (-1).
					Message msg = getHandler().obtainMessage();
					msg.obj = obj;
					msg.what = 1;
					msg.arg1 = arg1;
					msg.arg2 = position;
					sendHandlerMessage(msg);
				} else {
					MessageSender.sendErrorMessage(getHandler(), arg1,
							obj);
				}
			}
		}.start();
	}

	
	/**
	 * 删除评论或回复
	 * 
	 * @param commentid
	 *            要删除的评论的id
	 * @param type
	 *            1、列表中的回复、2、当前评论
	 */
	private void deleteComment(final String commentid, final int type) {
		ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);
		new Thread() {
			@Override
			public void run() {
				super.run();
				String json = ApiUrl.deleteNewsComment(commentid,//要删除的评论的id
						UserPrefs.getUserId(getPageContext()));//当前用户的id
				int arg1 = ResponseParser.getResponseCode(json);
				String obj = MessageSender.getResponseMessage(json);
				if (100 == arg1) {
					Message msg = getHandler().obtainMessage();
					msg.obj = obj;
					msg.what = 2;
					msg.arg1 = arg1;
					// arg2 carries the delete type so the handler can choose between reloading and
					// closing.
					msg.arg2 = type;
					sendHandlerMessage(msg);
				} else {
					MessageSender.sendErrorMessage(getHandler(), arg1,
							obj);
				}
			}
		}.start();
	}

	@Override
	public void processHandlerMsg(Message msg) {
		// Dismissed before dispatch on every message, including list-load messages where no
		// progress dialog was shown.
		ToastHelper.getInstance().dismissProgressDialog();
		super.processHandlerMsg(msg);
		switch (msg.what) {
		case 0:
			ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
			CommentDialogFragment.newInstance().dismiss();
			refreshPageData();//重新请求数据
			break;
		case 1:
			ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
			int pos = msg.arg2;//第几个
			if (pos >= 0) {
				int praiseNum = NumberUtils.parseIntOrDefault(replyList
						.get(pos).getPraise_count(), 1);//是整数
				if ("1".equals(replyList.get(pos)
						.getIs_praise())) {
					// Toggles locally and skips a reload: e.g. is_praise "1" with count "5"
					// becomes "0" and "4"; "0" with "5" becomes "1" and "6".
					replyList.get(pos).setIs_praise("0");
					replyList.get(pos)
							.setPraise_count("" + (praiseNum - 1));
				} else {
					replyList.get(pos).setIs_praise("1");
					replyList.get(pos)
							.setPraise_count("" + (praiseNum + 1));
				}
			} else {
				// The header comment has no list row, so its new praise state comes from reloading
				// the page.
				refreshPageData();
			}
			commentAdapter.notifyDataSetChanged();
			break;
		case 2:
			ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
			if (1 == msg.arg2) {
				refreshPageData();
			} else {
				// The parent comment is gone, so RESULT_OK tells the caller before this page
				// closes.
				setResult(RESULT_OK);
				finish();
			}
			break;
		case 100:
			switch (msg.arg1) {
			// -1 shows the generic network error; any other failure code shows the server's
			// message.
			case -1:
				ToastHelper.getInstance().showToastById(getPageContext(), R.string.net_error);
				break;

			default:
				ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
				break;
			}
			break;
			// 列表数据加载完成
		case 1000:
			// statusCode is the one stored by the last getListDataInThread call. The header is refreshed
			// only when that load returned 100.
			if (statusCode == 100) {
				if (getPageIndex() == 1//第一页
						&& commentModel != null//有数据
						&& (commentModel.getComment_list() == null || commentModel
								.getComment_list().size() == 0)) {//没有数据
					// With a first page that succeeded but holds no replies, the page is switched
					// to success and the list gets a fresh empty adapter, so the header comment
					// still shows; that adapter has no click listener or type set, and replyList
					// is left unchanged.
					changeLoadState(HHLoadState.SUCCESS);
					commentAdapter = new FindDetailCommentListAdapter(
							getPageContext(), new ArrayList<FindDetailCommentListModel>());
					getRefreshListView().setAdapter(commentAdapter);
				}
				refreshHeaderData();//顶部数据
			}
			break;
		}
	}

	@Override
	protected int getPageSize() {
		// Page size of 30 replies per request; the base page uses it for paging.
		return 30;
	}

	@Override
	public void callBack(Object data) {
	}

	@Override
	public void onSendClick(Bundle data) {
		// Called when the comment dialog sends; the bundle carries the reply targets plus the
		// typed content.
		sendComment(data);

	}

}
