/*
 * Shows one community topic: a header with the author, follow state, web content, image gallery or
 * video, like and collect counts, then a paged list of comments and a bottom comment bar. Each
 * network call runs on its own background thread, mutates detailModel or commentItems on success,
 * and posts a numbered message that processHandlerMsg handles on the main thread to update views.
 * loadDetail fetches the topic together with one page of comments selected by pageIndex, and
 * showDetail either rebuilds the adapter for page 1 or appends to it for later pages. Most other
 * actions end by resetting pageIndex to 1 and reloading.
 */
package com.zenvirix.jiankangguanli.ui.topic;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huahan.hhbaseutils.JsonParser;
import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.imp.HHDialogListener;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.titlebar.TitleBarHelper;
import com.huahan.hhbaseutils.ui.HHShareActivity;
import com.huahan.hhbaseutils.view.refreshlist.HHRefreshListView;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.adapter.community.TopicInfoCommentListAdapter;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.api.TopicApi;
import com.zenvirix.jiankangguanli.base.comment.CommentDialogFragment;
import com.zenvirix.jiankangguanli.imp.AdapterViewClickDataLister;
import com.zenvirix.jiankangguanli.imp.OnSendClickListener;
import com.zenvirix.jiankangguanli.model.comunity.TopicCommentListModel;
import com.zenvirix.jiankangguanli.model.comunity.TopicDetailModel;
import com.zenvirix.jiankangguanli.model.comunity.TopicInfoModel;
import com.zenvirix.jiankangguanli.ui.user.UserPersonalInfoActivity;
import com.zenvirix.jiankangguanli.utils.AppHelper;
import com.zenvirix.jiankangguanli.utils.DialogHelper;
import com.zenvirix.jiankangguanli.utils.MessageSender;
import com.zenvirix.jiankangguanli.utils.NumberUtils;
import com.zenvirix.jiankangguanli.utils.ShareUtils;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.zenvirix.jiankangguanli.utils.image.ImageLoader;
import com.zenvirix.jiankangguanli.utils.popup.CommentOperatePopup;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import com.huahan.hhbaseutils.HHDensityUtils;
import com.huahan.hhbaseutils.HHScreenUtils;

/**
 * 文章详情界面
 **/
public class TopicDetailActivity extends HHShareActivity implements OnClickListener, OnScrollListener, HHShareActivity.OnShareResultListener, HHRefreshListView.OnRefreshListener, AdapterViewClickDataLister, OnSendClickListener {

	/**
	 * 评论列表
	 **/
	private HHRefreshListView listView;
	/**
	 * 头像
	 **/
	private ImageView headImage;
	/**
	 * 昵称
	 **/
	private TextView nickNameView;
	/**
	 * 发布时间
	 **/
	private TextView publishTimeView;
	/**
	 * 关注
	 **/
	private TextView followView;
	/**
	 * 内容
	 **/
	private WebView contentView;
	/**
	 * 多张图
	 **/
	private LinearLayout galleryLayout;
	/**
	 * 视频
	 **/
	private ImageView videoImage;
	/**
	 * 视频开始按钮
	 **/
	private ImageView videoPlayButton;
	/**
	 * 视频播放条
	 **/
	private RelativeLayout videoLayout;
	/**
	 * 点赞
	 **/
	private TextView likeCountView;
	/**
	 * 收藏数
	 **/
	private TextView collectCountView;
	/**
	 * 举报
	 **/
	private TextView reportView;
	/**
	 * 间距view
	 **/
	private View marginView;
	/**
	 * 底部footView
	 **/
	private View footerView;
	/**
	 * 评论view
	 **/
	private TextView commentEntryView;
	/**
	 * 评论图标上的comment num view
	 **/
	private TextView commentCountView;
	/**
	 * 页数
	 **/
	private int pageIndex = 1;
	/**
	 * 每页数量
	 **/
	private int pageSize = 0;
	/**
	 * 评论
	 **/
	private List<TopicCommentListModel> commentList;
	/**
	 * adapter数据项
	 **/
	private List<TopicCommentListModel> commentItems;
	/**
	 * adapter
	 **/
	private TopicInfoCommentListAdapter commentAdapter;
	/**
	 * listView的headerView
	 **/
	private View headerView;
	/**
	 * 举报删除弹出框
	 **/
	private CommentOperatePopup reportPopup;
	/**
	 * 详情model
	 **/
	private TopicDetailModel detailModel;

	/**
	 * 当前显示的最后一项
	 **/
	private int lastVisibleItem = 0;

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the onPause call below so the Umeng analytics agent can track time spent on
		// this page.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean initOnCreate() {
		// Returning false hands control of the first load to the base class, which ends up in
		// onPageLoad.
		setPageTitle(R.string.post_details);
		// 设置加载失败没有数据时的view以及刷新按钮的监听
		getLoadViewManager().setLoadStateClickListener(HHLoadState.NODATA, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the no-data view only switches the page back to the loading state.
				changeLoadState(HHLoadState.LOADING);
			}
		}, false);
		return false;
	}

	@Override
	public void onPageLoad() {
		loadDetail();
	}

	@Override
	public View initView() {
		// The activity layout holds only the comment list. Every topic field lives in a separate
		// header view that scrolls together with the comments.
		View view = View.inflate(getPageContext(), R.layout.activity_topic_detail, null);
		listView = getViewByID(view, R.id.lv_topic_comment_info);
		headerView = View.inflate(getPageContext(), R.layout.view_topic_detail_topview, null);
		headImage = getViewByID(headerView, R.id.img_topic_info_head_image);
		nickNameView = getViewByID(headerView, R.id.tv_topic_info_nick_name);
		publishTimeView = getViewByID(headerView, R.id.tv_topic_info_pubilish_time);
		followView = getViewByID(headerView, R.id.tv_topic_info_follow);
		contentView = getViewByID(headerView, R.id.wv_topic_info_content);
		galleryLayout = getViewByID(headerView, R.id.llayout_topic_info_gallery);
		videoImage = getViewByID(headerView, R.id.img_topic_info_video_image);
		videoPlayButton = getViewByID(headerView, R.id.img_topic_info_video_play);
		videoLayout = getViewByID(headerView, R.id.rl_topic_info_video);
		likeCountView = getViewByID(headerView, R.id.tv_topic_info_give_like_num);
		collectCountView = getViewByID(headerView, R.id.tv_topic_info_collect_num);
		reportView = getViewByID(headerView, R.id.tv_topic_info_report);
		marginView = getViewByID(headerView, R.id.view_margn);
		// The header must be added here, before showDetail calls setAdapter. Header positions are
		// also why the comment-count tap selects position 2.
		listView.addHeaderView(headerView);
		// Comment rows draw their own separators, so the list's divider is set to zero height.
		listView.setDividerHeight(0);
		return view;
	}

	@Override
	public void initValues() {
		// initListeners uses commentEntryView, which is assigned only in initCommentBar, so the
		// bottom bar must be built before listeners are attached.
		initCommentBar();
		TitleBarHelper titleBar = (TitleBarHelper) getTitleBarManager().getCurrentTopBar();
		// The share icon is added to the title bar's "more" area. Clicks land in onClick under
		// R.id.hh_ll_top_more.
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundResource(R.drawable.share_blue);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
		titleBar.getMoreLayout().addView(imageView);
		// The listener sits on the whole more-layout, not on the icon, so the full area responds
		// to taps.
		titleBar.getMoreLayout().setOnClickListener(this);
	}

	@Override
	public void initListeners() {
		headImage.setOnClickListener(this);
		followView.setOnClickListener(this);
		videoPlayButton.setOnClickListener(this);
		likeCountView.setOnClickListener(this);
		collectCountView.setOnClickListener(this);
		reportView.setOnClickListener(this);
		commentEntryView.setOnClickListener(this);
		// The same activity handles pull-to-refresh and the scroll events that trigger loading the
		// next page.
		listView.setOnRefreshListener(this);
		listView.setOnScrollListener(this);
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh always starts again from the first page. showDetail sees pageIndex 1 and
		// rebuilds the adapter.
		pageIndex = 1;
		onPageLoad();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page only when the last fetch returned a full page of 30 comments and the
		// list has come to rest with the last adapter row visible. Example: with 30 comments
		// loaded and lastVisibleItem equal to 30, stopping the scroll requests page 2. If the last
		// page held fewer than 30, no further request is made.
		if (pageSize == 30 && lastVisibleItem == commentAdapter.getCount() && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// pageIndex is raised before loading, and loadDetail reads it on the background thread
			// to choose the page.
			pageIndex++;
			onPageLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Passes the first visible position to the refresh list, which needs it to decide when
		// pull-to-refresh may start.
		listView.setFirstVisibleItem(firstVisibleItem);
		// Converts visible list rows into a count of adapter items by removing header and footer
		// rows. Example: first 25, 8 visible, 2 headers and 1 footer gives 25 + 8 - 2 - 1 = 30,
		// which matches an adapter holding 30 comments.
		lastVisibleItem = firstVisibleItem + visibleItemCount - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
	}



	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		// Every branch reads detailModel, so these clicks assume loadDetail has already succeeded
		// at least once.
		switch (v.getId()) {
		case R.id.hh_ll_top_more:
			// 分享
			Bitmap bt = BitmapFactory.decodeResource(getResources(), R.mipmap.share_logo);
			// Builds the share content from the topic's share title, content and URL, with the
			// bundled logo bitmap as the image.
			showShareWindow(ShareUtils.buildShareModel(getPageContext(), detailModel.getTopic_info().getShare_title(),
					detailModel.getTopic_info().getShare_content(), detailModel.getTopic_info().getShare_url(), "", bt),
					ShareUtils.getShareItems(), this, false);
			break;
		case R.id.tv_news_to_comment:
			// 评论
			Bundle args = new Bundle();
			// The "tu" flag is true here and false when replying to a comment. Ids "0" for parent
			// user and post mark a top-level comment on the topic.
			args.putString("hint", getString(R.string.hint_comment));
			args.putBoolean("tu", true);
			args.putString("p_user_id", "0");
			args.putString("post_id", "0");
			args.putString("topic_id", detailModel.getTopic_info().getTopic_id());
			// The dialog returns its input through onSendClick, which posts the comment.
			AppHelper.showCommentDialog(this, getSupportFragmentManager(), args);
			break;
		// Position 2 is passed to setSelection only when the parsed comment count is above zero. A
		// missing or unparsable count is treated as 0, so the tap does nothing.
		case R.id.fl_news_comment_count:
			// 跳转到评论列表,当没有评论的时候，评论图标点击无效果
			if (NumberUtils.parseIntOrDefault(detailModel.getTopic_info().getComment_count(), 0) > 0)
				listView.setSelection(2);
			break;
		case R.id.img_topic_info_head_image:
			// 头像
			Intent intent;
			// Tapping your own avatar opens the personal-info screen. Any other user opens their
			// topic home page with both ids attached.
			if (UserPrefs.getUserId(getPageContext()).equals(detailModel.getTopic_info().getUser_id())) {
				intent = new Intent(getPageContext(), UserPersonalInfoActivity.class);
			} else {
				intent = new Intent(getPageContext(), TopicUserMainActivity.class);
				intent.putExtra("home_user_id", detailModel.getTopic_info().getUser_id());
				intent.putExtra("user_id", UserPrefs.getUserId(getPageContext()));
			}
			// Request code 7 is shared with the comment avatar tap. onActivityResult reloads the
			// page when it comes back with RESULT_OK.
			startActivityForResult(intent, 7);
			break;
		case R.id.tv_topic_info_follow:
			// 关注
			String attentionState = detailModel.getTopic_info().getIs_focus().equals("0") ? "0" : "1";
			followUser(attentionState, detailModel.getTopic_info().getUser_id());
			break;
		case R.id.img_topic_info_video_play:
			// 视频播放
			AppHelper.openVideoWithImage(getPageContext(), detailModel.getTopic_info().getVideo_url(), "", detailModel.getTopic_info().getVideo_img(), null);
			break;
		case R.id.tv_topic_info_give_like_num:
			// 点赞
			toggleLikeOrCollect("0", detailModel.getTopic_info().getTopic_id(), 0);
			break;
		case R.id.tv_topic_info_collect_num:
			// 收藏
			toggleLikeOrCollect("0", detailModel.getTopic_info().getTopic_id(), 1);
			break;
		case R.id.tv_topic_info_report:
			// 举报删除
			final int type = detailModel.getTopic_info().getUser_id().equals(UserPrefs.getUserId(getPageContext())) ? 0 : 1;
			// The popup is created once and reused for topic and comment menus. Each showing
			// installs a fresh click listener and type.
			if (null == reportPopup)
				reportPopup = new CommentOperatePopup(getPageContext());
			// The type passed here is captured as final in the listener, so the choice is fixed
			// when the popup opens.
			reportPopup.showDeleteOrReport(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 0为删除，其他为举报
					if (type == 0) {
						reportPopup.dismiss();
						deleteTopic(detailModel.getTopic_info().getTopic_id());
					} else {
						reportPopup.dismiss();
						Intent i = new Intent(getPageContext(), UserTopicListReportActivity.class);
						i.putExtra("type", "0");
						i.putExtra("key_id", detailModel.getTopic_info().getTopic_id());
						startActivity(i);
					}
				}
			}, type);
			// Anchored on the bottom layout at offset 0,0 with no gravity.
			reportPopup.showAtLocation(getBottomLayout(), Gravity.NO_GRAVITY, 0, 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a RESULT_OK from the launched screen triggers a reload. A cancelled screen leaves
		// the page unchanged.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			// Reloads detail and comments from page 1.
			case 7:// 头像
				// Resetting to page 1 makes showDetail replace the comment list instead of
				// appending to it.
				pageIndex = 1;
				onPageLoad();
				break;
			}
	}

	private void deleteTopic(final String topicId) {
		// Deletion runs only after the user confirms. The second listener just closes the dialog.
		DialogHelper.showConfirmDialog(getPageContext(), getString(R.string.really_del), new HHDialogListener() {
			@Override
			public void onClick(Dialog dialog, View widget) {
				// The dialog is dismissed before the progress indicator appears. processHandlerMsg
				// later removes that indicator for every outcome.
				dialog.dismiss();
				ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The request runs off the main thread. Its result reaches the UI only as
						// a handler message.
						String result = TopicApi.requestDeleteTopic(topicId, UserPrefs.getUserId(getPageContext()));
						int code = ResponseParser.getResponseCode(result);
						String msg = MessageSender.getResponseMessage(result);
						// Code 100 is success for every request here. Message 5 closes the screen
						// with RESULT_OK, and any other code becomes the generic error message.
						if (100 == code)
							MessageSender.sendHandlerMessage(getHandler(), 5, code, msg);
						else
							MessageSender.sendErrorMessage(getHandler(), code, msg);
					}
				}).start();
			}
		}, new HHDialogListener() {
			@Override
			public void onClick(Dialog dialog, View widget) {
				dialog.dismiss();
			}
		}, true);
	}

	/**
	 * 点赞收藏 0 点赞 1 收藏
	 **/
	private void toggleLikeOrCollect(final String targetType, final String commentId, final int operate) {
		// The progress dialog shown here is dismissed by processHandlerMsg whatever the outcome.
		ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting);
		// 获得点赞或者收藏的标志
		final String flag = "0".equals(targetType) && 1 == operate ? "1" : "0";
		// The background thread updates detailModel or commentItems before posting, so the handler
		// redraws from already-changed values.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// commentId holds the topic id when targetType is "0" and a comment id when it is
				// "1".
				String result = TopicApi.praiseOrCollect(targetType, commentId, UserPrefs.getUserId(getPageContext()), flag);
				int code = ResponseParser.getResponseCode(result);
				String msg = MessageSender.getResponseMessage(result);
				// Local counters are changed only after the server reports success. A failed
				// toggle leaves counts and flags untouched.
				if (100 == code) {
					// For a topic, operate picks like or collect. For a comment, the same
					// parameter holds the row index into commentItems.
					if ("0".equals(targetType)) {
						// 帖子
						if (operate == 0) { // 点赞
							// Toggles from the current flag. Example: is_praise "0" with
							// praise_count "12" becomes "13" and "1", and a second tap brings it
							// back to "12" and "0". An unparsable count starts from 0.
							if ("0".equals(detailModel.getTopic_info().getIs_praise())) {
								detailModel.getTopic_info().setPraise_count(
										"" + (NumberUtils.parseIntOrDefault(detailModel.getTopic_info().getPraise_count(), 0) + 1));
								detailModel.getTopic_info().setIs_praise("1");
							} else {
								detailModel.getTopic_info().setPraise_count(
										"" + (NumberUtils.parseIntOrDefault(detailModel.getTopic_info().getPraise_count(), 0) - 1));
								detailModel.getTopic_info().setIs_praise("0");
							}

						} else { // 收藏
							// Same toggle rule as likes, applied to collect_count and is_collect.
							if ("0".equals(detailModel.getTopic_info().getIs_collect())) {
								detailModel.getTopic_info().setCollect_count(
										"" + (NumberUtils.parseIntOrDefault(detailModel.getTopic_info().getCollect_count(), 0) + 1));
								detailModel.getTopic_info().setIs_collect("1");
							} else {
								detailModel.getTopic_info().setCollect_count(
										"" + (NumberUtils.parseIntOrDefault(detailModel.getTopic_info().getCollect_count(), 0) - 1));
								detailModel.getTopic_info().setIs_collect("0");
							}
						}
						// operate travels as the extra argument, read back as msg.arg2 to choose
						// between redrawing the like view and the collect view.
						MessageSender.sendHandlerMessage(getHandler(), 3, code, operate, msg);
					} else { // 评论点赞
						// The row index must still be valid when this runs. The thread reads
						// commentItems by index after the request returns.
						if ("0".equals(commentItems.get(operate).getIs_praise())) {
							commentItems.get(operate).setPraise_count(
									"" + (NumberUtils.parseIntOrDefault(commentItems.get(operate).getPraise_count(), 0) + 1));
							commentItems.get(operate).setIs_praise("1");
						} else {
							commentItems.get(operate).setPraise_count(
									"" + (NumberUtils.parseIntOrDefault(commentItems.get(operate).getPraise_count(), 0) - 1));
							commentItems.get(operate).setIs_praise("0");
						}
						// Message 4 only refreshes the adapter, which redraws the changed row from
						// commentItems.
						MessageSender.sendHandlerMessage(getHandler(), 4, code, msg);
					}
				} else
					MessageSender.sendErrorMessage(getHandler(), code, msg);
			}
		}).start();
	}

	/**
	 * 关注操作
	 **/
	private void followUser(final String followState, final String userId) {
		// This call passes false as an extra argument, unlike the other progress dialogs here.
		ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);
		new Thread() {
			public void run() {
				// Sends the author's id, the current user's id and the current follow state
				// captured in onClick.
				String result = TopicApi.updateFollowState(userId, UserPrefs.getUserId(getPageContext()), followState);
				int code = ResponseParser.getResponseCode(result);
				String msg = MessageSender.getResponseMessage(result);
				if (100 == code) {
					// On success the stored flag is inverted: "0" becomes "1" and anything else
					// becomes "0". Message 2 then redraws the button from this value.
					String attentionState = detailModel.getTopic_info().getIs_focus().equals("0") ? "1" : "0";
					detailModel.getTopic_info().setIs_focus(attentionState);
					// Message 2 also sets RESULT_OK so the caller can tell the follow state
					// changed.
					MessageSender.sendHandlerMessage(getHandler(), 2, code, msg);// 关注成功
				} else {
					MessageSender.sendErrorMessage(getHandler(), code, msg);
				}

			};
		}.start();

	}

	@Override
	public void onSendClick(Bundle result) {
		// Called by the comment dialog with the bundle built in onClick or adapterViewClick, plus
		// the text the user entered.
		sendComment(result);
	}

	/**
	 * 发表评论
	 **/
	private void sendComment(Bundle result) {
		// The keys match those put into the dialog's arguments, plus "content" and "list" supplied
		// by the dialog.
		final String content = result.getString("content");
		final String postId = result.getString("post_id");
		final String pUserId = result.getString("p_user_id");
		final String topicId = result.getString("topic_id");
		// "list" is read as an untyped value and cast to an ArrayList of strings.
		final ArrayList<String> list = (ArrayList<String>) result.get("list");
		ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The same endpoint serves top-level comments (parent ids "0") and replies (parent
				// user and post ids set).
				String res = TopicApi.addComment(pUserId, UserPrefs.getUserId(getPageContext()), content, postId, topicId, list);
				int code = ResponseParser.getResponseCode(res);
				String msg = MessageSender.getResponseMessage(res);
				// Success sends message 1, which reloads from page 1 so the new comment appears.
				if (100 == code)
					MessageSender.sendHandlerMessage(getHandler(), 1, code, msg);
				else
					MessageSender.sendErrorMessage(getHandler(), code, msg);

			}
		}).start();
	}

	@Override
	public void adapterViewClick(int position, View childView, int groupPosition) {
		// position indexes commentItems. groupPosition is used only for reply-name taps, where it
		// indexes that comment's reply list.
		switch (childView.getId()) {
		case R.id.img_item_topic_detail_comment_head:
			Intent intent;
			// 头像
			if (UserPrefs.getUserId(getPageContext()).equals(commentItems.get(position).getUser_id())) {
				intent = new Intent(getPageContext(), UserPersonalInfoActivity.class);
			} else {
				intent = new Intent(getPageContext(), TopicUserMainActivity.class);
				intent.putExtra("home_user_id", commentItems.get(position).getUser_id());
				intent.putExtra("user_id", UserPrefs.getUserId(getPageContext()));
			}
			// Uses the same request code 7 as the topic avatar, so returning with RESULT_OK also
			// reloads the page.
			startActivityForResult(intent, 7);
			break;
		case R.id.tv_item_topic_detail_comment_praise:
			// Target type "1" with the row index as operate selects the comment-praise branch of
			// toggleLikeOrCollect.
			toggleLikeOrCollect("1", commentItems.get(position).getComment_id(), position);
			break;
		case R.id.tv_item_find_topic_comment_num:
			Bundle args = new Bundle();
			// Replying to a comment sets that comment's author as the parent user and its comment
			// id as the post id, and the hint names the author.
			args.putString("hint", String.format(getString(R.string.reply_sb), commentItems.get(position).getNick_name()));
			args.putBoolean("tu", false);
			args.putString("p_user_id", commentItems.get(position).getUser_id());
			args.putString("post_id", commentItems.get(position).getComment_id());
			args.putString("topic_id", detailModel.getTopic_info().getTopic_id());
			AppHelper.showCommentDialog(this, getSupportFragmentManager(), args);
			break;
		case R.id.tv_item_topic_info_comment_report:
			// 举报删除
			int type = commentItems.get(position).getUser_id().equals(UserPrefs.getUserId(getPageContext())) ? 0 : 1;
			// Reuses the single popup created for topic reports. Only the listener and type
			// change.
			if (null == reportPopup)
				reportPopup = new CommentOperatePopup(getPageContext());
			reportPopup.showDeleteOrReport(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 0为删除，其他为举报
					if (type == 0) {
						reportPopup.dismiss();
						// position is captured now. If earlier deletions shift rows, it still
						// points at the index used when the popup opened.
						deleteComment(commentItems.get(position).getComment_id(), position);
					} else {
						reportPopup.dismiss();
						Intent i = new Intent(getPageContext(), UserTopicListReportActivity.class);
						// Report type "1" marks a comment report. The topic report in onClick uses
						// "0".
						i.putExtra("type", "1");
						i.putExtra("key_id", commentItems.get(position).getComment_id());
						startActivity(i);
					}
				}
			}, type);
			reportPopup.showAtLocation(getBottomLayout(), Gravity.NO_GRAVITY, 0, 0);
			break;
		case R.id.tv_comment_second_aname:
			Bundle args1 = new Bundle();
			// A reply to a reply takes the user id and post id from the tapped entry in the
			// comment's reply list.
			args1.putString("hint", String.format(getString(R.string.reply_sb), commentItems.get(position).getComment_reply_list().get(groupPosition).getNick_name()));
			args1.putBoolean("tu", false);
			args1.putString("p_user_id", commentItems.get(position).getComment_reply_list().get(groupPosition).getUser_id());
			args1.putString("post_id", commentItems.get(position).getComment_reply_list().get(groupPosition).getPost_id());
			args1.putString("topic_id", detailModel.getTopic_info().getTopic_id());
			AppHelper.showCommentDialog(this, getSupportFragmentManager(), args1);
			break;
		default:
			break;
		}
	}

	private void deleteComment(final String commentId, final int position) {
		// Same confirm-then-request pattern as deleteTopic, but success keeps the screen open.
		DialogHelper.showConfirmDialog(getPageContext(), getString(R.string.really_del), new HHDialogListener() {
			@Override
			public void onClick(Dialog dialog, View widget) {
				dialog.dismiss();
				ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Runs on a new thread. The row is not removed until the server confirms.
						String result = TopicApi.requestDeleteComment(commentId, UserPrefs.getUserId(getPageContext()));
						int code = ResponseParser.getResponseCode(result);
						String msg = MessageSender.getResponseMessage(result);
						if (100 == code) {
							// arg2 carries the position; case 6 removes the row on the main
							// thread and then notifies the adapter.
							MessageSender.sendHandlerMessage(getHandler(), 6, code, position, msg);
						} else
							MessageSender.sendErrorMessage(getHandler(), code, msg);
					}
				}).start();
			}
		}, new HHDialogListener() {
			@Override
			public void onClick(Dialog dialog, View widget) {
				dialog.dismiss();
			}
		}, true);
	}

	/**
	 * 加载详情
	 **/
	private void loadDetail() {
		// Reads pageIndex when the thread runs, so changes just before onPageLoad take effect.
		new Thread() {
			@Override
			public void run() {
				// The topic id comes from the launching intent's "topic_id" extra. This one
				// request returns the topic and one page of comments.
				String result = TopicApi.getTopicDetail(getIntent().getStringExtra("topic_id"), UserPrefs.getUserId(getPageContext()), pageIndex);
				int code = ResponseParser.getResponseCode(result);
				// detailModel is replaced only on code 100. After a failure the previous model, if
				// any, stays in place.
				if (code == 100)
					detailModel = JsonParser.parseModel(TopicDetailModel.class, result);
				// Message 0 carries the response code in arg1. processHandlerMsg decides between
				// showDetail and a load-state change from it.
				MessageSender.sendHandlerMessage(getHandler(), 0, code, "");
			}
		}.start();
	}

	/**
	 * 显示数据信息
	 **/
	@SuppressWarnings("deprecation")
	private void showDetail() {
		// Runs only from message 0 with code 100, so detailModel was just parsed. The topic info
		// is assumed to be present.
		final TopicInfoModel topicInfo = detailModel.getTopic_info();
		// 图片信息
		ImageLoader.getInstance().loadCircleImage(getPageContext(), R.drawable.default_head_circle, topicInfo.getHead_img(), headImage);
		// 昵称
		nickNameView.setText(topicInfo.getNick_name());
		// 时间
		publishTimeView.setText(topicInfo.getPublish_time());
		// 关注
		if (UserPrefs.getUserId(getPageContext()).equals(
				topicInfo.getUser_id())) {
			// The follow button is hidden on your own topic, since following yourself is not
			// offered.
			followView.setVisibility(View.GONE);
		} else {
			followView.setVisibility(View.VISIBLE);
			// 关注状态 1已关注 0未关注
			if ("1".equals(topicInfo.getIs_focus())) {
				followView.setText(R.string.have_follow);
				followView.setBackgroundResource(R.drawable.shape_bg_blue_follow_gray_90);
			} else {
				followView.setText(R.string.follow);
				followView.setBackgroundResource(R.drawable.shape_bg_blue_follow_90);
			}
		}

		// 点赞数 是否点赞 1点赞
		likeCountView.setText(String.format(getString(R.string.give_like), topicInfo.getPraise_count()));
		if ("1".equals(topicInfo.getIs_praise())) {
			likeCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.praised), null, null, null);
		}
		// 是否收藏 1收藏
		if ("1".equals(topicInfo.getIs_collect())) {
			collectCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.topic_have_collect), null, null, null);
		}
		// 收藏数
		collectCountView.setText(String.format(getString(R.string.collection_count), topicInfo.getCollect_count()));
		// 文章内容
		contentView.loadUrl(topicInfo.getTopic_content_url());
		// Settings are applied after loadUrl is issued.
		contentView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		contentView.getSettings().setAllowFileAccess(true); // 设置允许访问文件数据
		contentView.getSettings().setAppCacheEnabled(true);
		contentView.getSettings().setSaveFormData(false);
		contentView.getSettings().setLoadsImagesAutomatically(true);
		// 图片视频
		galleryLayout.removeAllViews();
		// A non-empty gallery takes priority over a video. If neither exists, both areas are
		// hidden.
		if (topicInfo.getTopic_gallery_list() != null && topicInfo.getTopic_gallery_list().size() > 0) {
			videoLayout.setVisibility(View.GONE);
			for (int i = 0; i < topicInfo.getTopic_gallery_list().size(); i++) {
				ImageView img = new ImageView(this);
				// The image's size is taken from the big image file name, between the last "_" and
				// the last ".". Example: a name ending "_750x500.jpg" yields "750x500".
				String size = topicInfo.getTopic_gallery_list().get(i).getBig_img().substring(topicInfo.getTopic_gallery_list().get(i).getBig_img().lastIndexOf("_") + 1, topicInfo.getTopic_gallery_list().get(i).getBig_img().lastIndexOf("."));
				// imageSize[0] is the width and imageSize[1] the height. A name without "x" leaves
				// a single element.
				String[] imageSize = size.split("x");
				// Each image spans the screen width minus 20dp. Example: a 1080px screen at
				// density 3 gives 1080 - 60 = 1020px.
				int imageWidth = HHScreenUtils.getScreenWidth(getPageContext()) - HHDensityUtils.dip2px(getPageContext(), 20);
				// Height keeps the file's aspect ratio. Example: 1020 * 500 / 750 = 680px. An
				// unparsable height gives 0, and an unparsable width falls back to a divisor of 1.
				int imageHeight = imageWidth * NumberUtils.parseIntOrDefault(imageSize[1], 0) / NumberUtils.parseIntOrDefault(imageSize[0], 1);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageHeight);
				// Adds a 10dp bottom margin between stacked images.
				params.setMargins(0, 0, 0, HHDensityUtils.dip2px(getPageContext(), 10));
				img.setLayoutParams(params);
				ImageLoader.getInstance().loadImage(getPageContext(), R.drawable.default_img_5_3, topicInfo.getTopic_gallery_list().get(i).getSourceImage(), img);
				galleryLayout.addView(img);
				// Copied to a final local so each click listener opens the image browser at its
				// own index.
				final int position = i;
				img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						ImageLoader.getInstance().showImageBrowser(getPageContext(), topicInfo.getTopic_gallery_list(), position);
					}
				});
			}
		} else if (!TextUtils.isEmpty(topicInfo.getVideo_url())) {
			// Video case: the gallery is hidden and the video cover image is loaded into the video
			// area.
			galleryLayout.setVisibility(View.GONE);
			ImageLoader.getInstance().loadImage(getPageContext(), R.drawable.default_img_5_3, topicInfo.getVideo_img(), videoImage);
		} else {
			galleryLayout.setVisibility(View.GONE);
			videoLayout.setVisibility(View.GONE);
		}
		// 评论
		if (null != listView)
			listView.onRefreshComplete();
		// pageSize is the number of comments actually returned, not a requested size. A value of
		// 30 means more pages may exist.
		pageSize = null == detailModel.getTopic_comment_list() ? 0 : detailModel.getTopic_comment_list().size();

		// A short or empty page removes the loading footer, since no further page will be
		// requested.
		if (null != footerView && listView.getFooterViewsCount() > 0 && pageSize != 30)
			listView.removeFooterView(footerView);

		commentList = detailModel.getTopic_comment_list();
		// A null comment list is treated as a failed load on page 1 and as a network error toast
		// on later pages.
		if (null == commentList) {
			if (pageIndex == 1)
				changeLoadState(HHLoadState.FAILED);
			else
				ToastHelper.getInstance().showToastById(getPageContext(), R.string.hh_net_error);
		} else if (commentList.size() == 0) {
			// An empty first page still gets an empty adapter, so the header shows with no
			// comments. On a later page it only reports there is no more data.
			if (pageIndex == 1) {
				changeLoadState(HHLoadState.SUCCESS);
				commentItems = new ArrayList<TopicCommentListModel>();
				commentAdapter = new TopicInfoCommentListAdapter(getPageContext(), commentItems, this);
				listView.setAdapter(commentAdapter);
			} else
				ToastHelper.getInstance().showToastById(getPageContext(), R.string.no_more_data);

		} else {
			if (pageIndex == 1) {
				changeLoadState(HHLoadState.SUCCESS);
				// commentItems is reused and cleared rather than replaced, so the adapter built
				// below shares this same list.
				if (null == commentItems)
					commentItems = new ArrayList<TopicCommentListModel>();
				else
					commentItems.clear();
				commentItems.addAll(commentList);
				// The footer is added only for a full page and only if none is attached. It is
				// inflated once and reused.
				if (pageSize == 30 && listView.getFooterViewsCount() == 0) {
					if (null == footerView)
						footerView = View.inflate(getPageContext(), R.layout.hh_include_footer, null);
					listView.addFooterView(footerView);
				}
				marginView.setVisibility(View.VISIBLE);
				// Page 1 always builds a new adapter over commentItems and sets it on the list.
				commentAdapter = new TopicInfoCommentListAdapter(getPageContext(), commentItems, this);
				listView.setAdapter(commentAdapter);
			} else {
				// Later pages append to the shared list. This assumes page 1 already created
				// commentItems and commentAdapter.
				commentItems.addAll(commentList);
				commentAdapter.notifyDataSetChanged();
			}
		}
		//评论数
		if (NumberUtils.parseIntOrDefault(detailModel.getTopic_info().getComment_count(), 0) > 0)
			commentCountView.setVisibility(View.VISIBLE);
		else
			commentCountView.setVisibility(View.GONE);
		// The badge text shows the parsed count, so a missing or invalid count reads "0" while the
		// badge is hidden.
		commentCountView.setText(""+NumberUtils.parseIntOrDefault(detailModel.getTopic_info().getComment_count(), 0));
	}

	/**
	 * 初始化底部状态栏
	 **/
	private void initCommentBar() {
		// The base class's bottom area is cleared and replaced by the comment bar.
		getBottomLayout().removeAllViews();
		// The bar carries the comment entry and the comment-count badge. Its count frame routes
		// clicks to onClick under R.id.fl_news_comment_count.
		View item = View.inflate(getPageContext(), R.layout.include_comment_bottom, null);
		commentEntryView = getViewByID(item, R.id.tv_news_to_comment);
		commentCountView = getViewByID(item, R.id.tv_news_comment_count);
		((FrameLayout) getViewByID(item, R.id.fl_news_comment_count)).setOnClickListener(this);
		getBottomLayout().addView(item);
	}

	@Override
	public void onShareResult(int resultCode) {

	}

	@Override
	protected void onImageSelected(ArrayList<String> listContent) {

	}

	@Override
	protected void onShareFinish(int position, int id) {

	}

	@Override
	public void processHandlerMsg(Message msg) {
		// Every message ends a request, so any progress dialog is dismissed first.
		ToastHelper.getInstance().dismissProgressDialog();
		switch (msg.what) {
		// what 0 is the detail load. arg1 holds the server response code.
		case 0:
			switch (msg.arg1) {
			case 100:
				changeLoadState(HHLoadState.SUCCESS);
				showDetail();
				break;
			// -1 and 100001 both show the failed state. Any other non-100 code shows no data.
			case -1:
			case 100001:
				changeLoadState(HHLoadState.FAILED);
				break;
			default:
				changeLoadState(HHLoadState.NODATA);
				break;
			}
			break;
		// After a comment is posted, the page reloads from page 1.
		case 1:
			ToastHelper.getInstance().showToastMessage(getPageContext(), msg.obj.toString());
			CommentDialogFragment.newInstance().dismiss();
			pageIndex = 1;
			onPageLoad();
			break;
		// Redraws the follow button from the is_focus value already flipped on the background
		// thread.
		case 2:
			// 关注状态
			ToastHelper.getInstance().showToastMessage(getPageContext(), msg.obj.toString());// 提示词
			if (detailModel.getTopic_info().getIs_focus().equals("0")) {
				followView.setText(R.string.follow);
				followView.setBackgroundResource(R.drawable.shape_bg_blue_follow_90);
			} else {
				followView.setText(R.string.have_follow);
				followView.setBackgroundResource(R.drawable.shape_bg_blue_follow_gray_90);
			}
			setResult(RESULT_OK);
			break;
		// arg2 is the operate value from toggleLikeOrCollect: 0 for like, anything else for
		// collect.
		case 3:
			ToastHelper.getInstance().showToastMessage(getPageContext(), msg.obj.toString());
			if (msg.arg2 == 0) {
				// 点赞
				if ("1".equals(detailModel.getTopic_info().getIs_praise())) {
					likeCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.praised), null, null, null);
				} else {
					likeCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.praise), null, null, null);
				}
				likeCountView.setText(String.format(getString(R.string.give_like), detailModel.getTopic_info().getPraise_count()));
			} else {
				// 是否收藏 1收藏
				if ("0".equals(detailModel.getTopic_info().getIs_collect())) {
					collectCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.topic_no_collect), null, null, null);
				} else {
					collectCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.topic_have_collect), null, null, null);
				}
				collectCountView.setText(String.format(getString(R.string.collection_count), detailModel.getTopic_info().getCollect_count()));
				// Only the collect branch sets RESULT_OK. The like branch above does not.
				setResult(RESULT_OK);
			}
			break;
		// Comment praise counts were already changed in commentItems, so a data refresh is enough.
		case 4:
			ToastHelper.getInstance().showToastMessage(getPageContext(), msg.obj.toString());
			commentAdapter.notifyDataSetChanged();
			break;
		// The topic was deleted, so the screen closes with RESULT_OK for the caller.
		case 5:
			ToastHelper.getInstance().showToastMessage(getPageContext(), msg.obj.toString());
			setResult(RESULT_OK);
			finish();
			break;
		case 6:
			ToastHelper.getInstance().showToastMessage(getPageContext(), msg.obj.toString());
			// arg2 is the row index from deleteComment. The row is removed here on the main thread
			// before the adapter is notified.
			commentItems.remove(msg.arg2);
			commentAdapter.notifyDataSetChanged();
			setResult(RESULT_OK);
			break;
		// what 100 is the shared error message. Code -1 shows the network error text, and other
		// codes show the server's message.
		case 100:
			if (-1 == msg.arg1)
				ToastHelper.getInstance().showToastById(getPageContext(), R.string.hh_net_error);
			else
				ToastHelper.getInstance().showToastMessage(getPageContext(), msg.obj.toString());
			break;
		}
	}
}
