/*
 * Shows one news item: a header with title, publish time, visit count and either a video player or
 * a WebView, a paged list of comments under it, and a bottom bar for writing comments. Each page
 * is fetched by getListDataInThread on a worker thread, which stores the parsed model and the
 * result code in fields. The what == 1000 message then fills the header from that model on the UI
 * thread. Collect, praise, delete and submit each run one network call on a new Thread and post a
 * message whose what code (0 to 3) picks the branch in processHandlerMsg. The same method also
 * turns the state fields, collectState and the comment rows, into UI.
 */
package com.zenvirix.jiankangguanli.ui.find;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jzvd.CustomView.MyJZVideoPlayerStandard;

import com.huahan.hhbaseutils.titlebar.TitleBarHelper;
import com.huahan.hhbaseutils.imp.HHDialogListener;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.model.HHShareModel;
import com.huahan.hhbaseutils.JsonParser;
import com.huahan.hhbaseutils.ui.HHBaseRefreshListViewActivity;
import com.huahan.hhbaseutils.ToastHelper;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.adapter.find.FindDetailCommentListAdapter;
import com.zenvirix.jiankangguanli.api.ApiUrl;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.base.BaseShareActivity;
import com.zenvirix.jiankangguanli.base.comment.CommentDialogFragment;
import com.zenvirix.jiankangguanli.imp.AdapterViewClickListener;
import com.zenvirix.jiankangguanli.imp.BaseCallBack;
import com.zenvirix.jiankangguanli.imp.OnSendClickListener;
import com.zenvirix.jiankangguanli.model.find.FindDetailCommentListModel;
import com.zenvirix.jiankangguanli.model.find.FindDetailModel;
import com.zenvirix.jiankangguanli.ui.topic.TopicUserMainActivity;
import com.zenvirix.jiankangguanli.ui.user.UserPersonalInfoActivity;
import com.zenvirix.jiankangguanli.ui.user.login.UserLoginMainActivity;
import com.zenvirix.jiankangguanli.utils.AppHelper;
import com.zenvirix.jiankangguanli.utils.DialogHelper;
import com.zenvirix.jiankangguanli.utils.MessageSender;
import com.zenvirix.jiankangguanli.utils.NumberUtils;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.zenvirix.jiankangguanli.utils.image.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import com.huahan.hhbaseutils.HHScreenUtils;

/**
 * 资讯详情
 */
public class FindDetailActivity extends HHBaseRefreshListViewActivity<FindDetailCommentListModel>
        implements View.OnClickListener, AdapterViewClickListener, BaseCallBack, OnSendClickListener {
    /**
     * Views created in code or taken from the inflated header and bottom layouts; they stay null
     * until initActionButtons, initHeaderView and initBottomBar have run.
     */
    private TextView collectView, shareView, toCommentText, commentCountText, onlineAskText, titleText, timeText,
            visitCountText;
    private WebView webView;
    /**
     * newsId comes from the "news_id" intent extra and is sent with every request; collectState
     * holds the server's is_collect value, where "1" means collected and any other value,
     * including null before the first load, counts as not collected.
     */
    private String newsId, collectState;
    /**
     * Written on the worker thread in getListDataInThread and read in the 1000 branch of
     * processHandlerMsg; 100 is the only success code.
     */
    private int loadResultCode;
    private FindDetailCommentListAdapter commentAdapter;
    /**
     * Null until the first successful page load and replaced on each later one; showDetail,
     * sharing and the comment-count jump all read it.
     */
    private FindDetailModel model;

    /**
     * Video header views, made visible only when the news type is "1".
     */
    private FrameLayout videoContainer;
    private ImageView playButton;
    private MyJZVideoPlayerStandard videoPlayer;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this); //恢复上次数据统计
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this); //暂停统计数据
    }


    @Override
    protected void initListPage() {
        setPageTitle(R.string.find_detail);
        // Tapping the no-data view only switches the load view back to LOADING.
        getLoadViewManager().setLoadStateClickListener(HHLoadState.NODATA, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLoadState(HHLoadState.LOADING);
            }
        }, false);
        // Read before any load starts, because getListDataInThread sends it with every page
        // request.
        newsId = getIntent().getStringExtra("news_id");
        initActionButtons();
    }

    // 初始化标题栏上的按钮
    private void initActionButtons() {
        // The top bar is restyled with the main colour, a white back arrow and white title text
        // before the two icon views are added to its "more" area.
        TitleBarHelper titleBarHelper = (TitleBarHelper) getTitleBarManager().getCurrentTopBar();
        titleBarHelper.setTopBackgroundColor(ContextCompat.getColor(getPageContext(), R.color.main_color));
        LinearLayout layout = titleBarHelper.getMoreLayout();
        titleBarHelper.getBackTextView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.base_back_white, 0, 0, 0);
        titleBarHelper.getTitleTextView().setTextColor(ContextCompat.getColor(getPageContext(), R.color.white_text));
        // -2 is WRAP_CONTENT for both width and height; these params with the 40px right margin go
        // only to collectView, which spaces it from the share icon, while shareView keeps default
        // params.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.rightMargin = 40;
        //Add two action button
        layout.setOrientation(LinearLayout.HORIZONTAL);
        collectView = new TextView(getPageContext());
        collectView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collect, 0, 0, 0);
        collectView.setLayoutParams(params);
        shareView = new TextView(getPageContext());
        shareView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share_white, 0, 0, 0);
        layout.addView(collectView);
        layout.addView(shareView);
    }

    @Override
    protected List<FindDetailCommentListModel> getListDataInThread(int currentPage) {
        // Guests send "0" so the request always carries a user id.
        String userId = UserPrefs.isLoggedIn(getPageContext()) ? UserPrefs.getUserId(getPageContext()) : "0";
        String result = ApiUrl.getNewsDetail(newsId, userId, currentPage);
        // Any code other than 100 returns null and leaves model holding the previous page's
        // response.
        loadResultCode = ResponseParser.getResponseCode(result);
        if (loadResultCode == 100) {
            // The full detail is parsed again for every page, so the header fields always come
            // from the latest successful request.
            model = JsonParser.parseModel(FindDetailModel.class, result);
            // Only the comment list goes back for paging; the rest of the model is used later by
            // showDetail.
            return model.getNews_comment_list();
        }
        return null;
    }

    @Override
    protected BaseAdapter createAdapter(List<FindDetailCommentListModel> list) {
        // The adapter is kept in a field so the praise branch can call notifyDataSetChanged on it
        // and the empty-first-page branch can replace it.
        commentAdapter = new FindDetailCommentListAdapter(getPageContext(), list);
        commentAdapter.setListener(this);
        return commentAdapter;
    }

    @Override
    public void initValues() {
        super.initValues();
        // The header and bottom views must exist before initListeners runs, because it attaches
        // listeners to them.
        initHeaderView();
        initBottomBar();
    }

    //顶部
    private void initHeaderView() {
        View headerView = View.inflate(getPageContext(), R.layout.include_find_detail_top, null);
        videoContainer = getViewByID(headerView, R.id.fl_find_detail);
        playButton = getViewByID(headerView, R.id.iv_find_detail_play);
        videoPlayer = getViewByID(headerView, R.id.vps_find_detail);
        titleText = getViewByID(headerView, R.id.tv_find_detail_title);
        timeText = getViewByID(headerView, R.id.tv_find_detail_time);
        onlineAskText = getViewByID(headerView, R.id.tv_find_detail_online_ask);
        visitCountText = getViewByID(headerView, R.id.tv_find_detail_visit_count);
        webView = getViewByID(headerView, R.id.wv_find_detail);
        getRefreshListView().addHeaderView(headerView);
    }

    //底部
    private void initBottomBar() {
        View bottomView = View.inflate(getPageContext(), R.layout.include_comment_bottom, null);
        toCommentText = getViewByID(bottomView, R.id.tv_news_to_comment);
        commentCountText = getViewByID(bottomView, R.id.tv_news_comment_count);
        FrameLayout commentFrame = getViewByID(bottomView, R.id.fl_news_comment_count);
        // The count frame is a local view, so it gets its listener here and not in initListeners.
        commentFrame.setOnClickListener(this);
        getBottomLayout().addView(bottomView);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        toCommentText.setOnClickListener(this);
        commentCountText.setOnClickListener(this);
        onlineAskText.setOnClickListener(this);
        playButton.setOnClickListener(this);
        //收藏\取消收藏
        collectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests are sent to login; logged-in users toggle: state "1" sends 0 (remove),
                // anything else sends 1 (add).
                if (!UserPrefs.isLoggedIn(getPageContext())) {
                    startActivity(new Intent(getPageContext(), UserLoginMainActivity.class));
                } else {
                    if ("1".equals(collectState)) {
                        collectNews(0);
                    } else {
                        collectNews(1);
                    }
                }
            }
        });
        //分享
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local share model hides the field of the same name, so the news data is
                // reached through FindDetailActivity.this.model.
                HHShareModel model = new HHShareModel();
                model.setTitle(FindDetailActivity.this.model.getShare_title());
                model.setDescription(FindDetailActivity.this.model.getShare_content());
                model.setLinkUrl(FindDetailActivity.this.model.getShare_url());
                Intent intent = new Intent(getPageContext(), BaseShareActivity.class);
                intent.putExtra("model", model);
                startActivity(intent);
                // The share screen slides in with its own animation, and the page being covered
                // gets none (0).
                overridePendingTransition(R.anim.hh_window_share_in, 0);
            }
        });
    }

    @Override
    protected void onListItemClick(int position) {
        if (!UserPrefs.isLoggedIn(getPageContext())) {
            //未登录
            startActivity(new Intent(getPageContext(), UserLoginMainActivity.class));
            return;
        }
        // Request code 10 makes onActivityResult reload the comments when the reply screen returns
        // RESULT_OK.
        Intent intent = new Intent(getPageContext(), FindCommentListActivity.class);
        intent.putExtra("comment_id", getPageDataList().get(position).getComment_id());
        startActivityForResult(intent, 10);
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // The progress dialog is dismissed for every message before branching, so each background
        // request needs no dismissal of its own.
        ToastHelper.getInstance().dismissProgressDialog();
        super.processHandlerMsg(msg);
        switch (msg.what) {
            case 0:
                //收藏返回
                ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
                // Branch 0 is sent only after a success code, so the local flag and icon flip only
                // when the server accepted the change, e.g. "1" becomes "0" with the plain icon.
                if ("1".equals(collectState)) {
                    collectState = "0";
                    collectView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collect, 0, 0, 0);
                } else {
                    collectState = "1";
                    collectView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collected, 0, 0, 0);
                }
                break;
            case 1:
                // 添加评论返回
                ToastHelper.getInstance().showToastMessage(getPageContext(), msg.obj.toString());
                CommentDialogFragment.newInstance().dismiss();
                // Reloads from the first page so the new comment and the server's comment count
                // appear.
                refreshPageData();
                break;
            case 100:
                // arg1 of -1 means no response, shown as a network error; any other code shows the
                // server's message text.
                switch (msg.arg1) {
                    case -1:
                        ToastHelper.getInstance().showToastById(getPageContext(), R.string.net_error);
                        break;
                    default:
                        ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
                        break;
                }
                break;
            case 2:
                //点赞\取消点赞
                ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
                // arg2 is the row position that praiseComment put in the message.
                int arg2 = msg.arg2;
                // Example: count "5" with is_praise "1" becomes "0" and "4". A count that does not
                // parse defaults to 1, giving 0 when removing a like and 2 when adding one.
                int count = NumberUtils.parseIntOrDefault(getPageDataList().get(arg2).getPraise_count(), 1);
                if ("1".equals(getPageDataList().get(arg2).getIs_praise())) {
                    getPageDataList().get(arg2).setIs_praise("0");
                    getPageDataList().get(arg2).setPraise_count("" + (--count));
                } else {
                    getPageDataList().get(arg2).setIs_praise("1");
                    getPageDataList().get(arg2).setPraise_count("" + (++count));
                }
                commentAdapter.notifyDataSetChanged();
                break;
            case 3:
                //删除评论\举报评论
                ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
                refreshPageData();
                break;
            case 1000:
                //加载结果
                if (loadResultCode == 100) {
                    // When the first page succeeds with no comments, the load state is forced to
                    // SUCCESS and an empty adapter is set, so the header with the news content
                    // stays visible.
                    if (getPageIndex() == 1 && model != null
                            && (model.getNews_comment_list() == null || model.getNews_comment_list().size() == 0)) {
                        changeLoadState(HHLoadState.SUCCESS);
                        commentAdapter = new FindDetailCommentListAdapter(getPageContext(), new ArrayList<FindDetailCommentListModel>());
                        getRefreshListView().setAdapter(commentAdapter);
                    }
                    // Runs after every successful page, so loading more comments also re-applies
                    // the header, the collect state and the WebView or video setup.
                    showDetail();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_news_to_comment:
                if (!UserPrefs.isLoggedIn(getPageContext())) {
                    startActivity(new Intent(getPageContext(), UserLoginMainActivity.class));
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("hint", getString(R.string.hint_comment));
                bundle.putBoolean("tu", false);
                // "0" for the parent user, post and parent comment marks a top-level comment on
                // the news item, not a reply.
                bundle.putString("p_user_id", "0");
                bundle.putString("post_id", "0");
                bundle.putString("pcomment_id", "0");
                AppHelper.showCommentDialog(this, getSupportFragmentManager(), bundle);
                break;
            case R.id.fl_news_comment_count:
                // A missing or non-numeric amount parses to 0, so the list does not move.
                int count = NumberUtils.parseIntOrDefault(model.getComment_amount(), 0);
                if (count > 0) {
                    getRefreshListView().setSelection(2);//头部的个数
                }
                break;
            case R.id.iv_find_detail_play:
                // showDetail hides the player's own start button, so this overlay is the only way
                // to start playback; it is hidden once tapped.
                videoPlayer.startVideo();
                playButton.setVisibility(View.GONE);
                break;
            case R.id.tv_find_detail_online_ask:
                ToastHelper.getInstance().showToastById(getPageContext(), R.string.developing);
                break;
        }
    }

    @Override
    protected int getPageSize() {
        // Each page request asks for up to 30 comments.
        return 30;
    }

    @Override
    public void callBack(Object result) {

    }

    @Override
    public void onSendClick(Bundle bundle) {
        // The comment dialog opened through AppHelper.showCommentDialog reports here when the user
        // sends.
        submitComment(bundle);
    }

    @Override
    public void adapterViewClick(int position, View view) {
        // This check covers every case below, so all of them run only for a logged-in user.
        if (!UserPrefs.isLoggedIn(getPageContext())) {
            //未登录
            startActivity(new Intent(getPageContext(), UserLoginMainActivity.class));
            return;
        }
        switch (view.getId()) {
            case R.id.img_item_find_detail_comment_head:
                // 评论者头像，点击查询该用户主页
                if (!UserPrefs.isLoggedIn(getPageContext())) {
                    //未登录
                    startActivity(new Intent(getPageContext(), UserLoginMainActivity.class));
                    return;
                }
                // Tapping your own avatar opens your profile with request code 11, which reloads
                // on RESULT_OK; anyone else's avatar opens their home page with both user ids.
                if (UserPrefs.getUserId(getPageContext()).equals(getPageDataList().get(position).getUser_id())) {//跳转到个人资料
                    startActivityForResult(new Intent(getPageContext(), UserPersonalInfoActivity.class), 11);
                } else {
                    //跳转到个人主页
                    Intent intent = new Intent(getPageContext(), TopicUserMainActivity.class);
                    intent.putExtra("home_user_id", getPageDataList().get(position).getUser_id());
                    intent.putExtra("user_id", UserPrefs.getUserId(getPageContext()));
                    startActivity(intent);
                }
                break;
            case R.id.tv_item_find_detail_comment_report:
                if (!UserPrefs.isLoggedIn(getPageContext())) {
                    //未登录
                    startActivity(new Intent(getPageContext(), UserLoginMainActivity.class));
                    return;
                }
                // The delete and report button always asks for confirmation before deleting.
                showDeleteCommentDialog(getPageDataList().get(position).getComment_id());
                break;
            case R.id.tv_item_find_detail_comment_num:
                // A reply targets this comment: p_user_id is the commenter and post_id is the
                // comment id, and the hint shows the commenter's nickname.
                Bundle bundle = new Bundle();
                bundle.putString("hint", getString(R.string.reply_to) + getPageDataList().get(position).getNick_name());
                bundle.putBoolean("tu", false);
                bundle.putString("p_user_id", getPageDataList().get(position).getUser_id());
                bundle.putString("post_id", getPageDataList().get(position).getComment_id());
                bundle.putString("pcomment_id", "0");
                AppHelper.showCommentDialog(this, getSupportFragmentManager(), bundle);
                break;
            case R.id.tv_item_find_detail_comment_praise:
                // 评论点赞
                if (!UserPrefs.isLoggedIn(getPageContext())) {
                    //未登录
                    startActivity(new Intent(getPageContext(), UserLoginMainActivity.class));
                    return;
                }
                // The call sends the opposite of the row's current is_praise value, and the row's
                // position is passed along so branch 2 can update that row.
                if ("1".equals(getPageDataList().get(position).getIs_praise())) {
                    praiseComment(0, getPageDataList().get(position).getComment_id(), position);
                } else {
                    praiseComment(1, getPageDataList().get(position).getComment_id(), position);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes only reload; a cancelled result leaves the list as it is.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 10:
                    refreshPageData();
                    break;
                case 11:
                    refreshPageData();
                    break;
            }
        }
    }

    private void showDetail() {
        titleText.setText(model.getNews_title());
        timeText.setText(model.getPublish_time());
        visitCountText.setText(getString(R.string.visit_num) + model.getVisit_count());
        // The count badge shows only when the amount parses to a value above 0; "0", empty or
        // non-numeric values hide it.
        if (!TextUtils.isEmpty(model.getComment_amount())) {
            int commentCount = NumberUtils.parseIntOrDefault(model.getComment_amount(), 0);
            if (commentCount > 0) {
                commentCountText.setVisibility(View.VISIBLE);
                commentCountText.setText(model.getComment_amount());
            } else {
                commentCountText.setVisibility(View.GONE);
            }

        } else {
            commentCountText.setVisibility(View.GONE);
        }
        if ("1".equals(model.getIs_service())) {
            // 有问诊
            onlineAskText.setVisibility(View.VISIBLE);
        } else {
            onlineAskText.setVisibility(View.GONE);
        }
        // Reset from the server on every load, replacing any flip made locally in branch 0.
        collectState = model.getIs_collect();
        if ("1".equals(model.getIs_collect())) {// 已经收藏
            collectView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collected, 0, 0, 0);
        } else {// 未收藏
            collectView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collect, 0, 0, 0);
        }
        // Types other than "1" to "4" leave both the video and WebView visibility unchanged.
        switch (model.getNews_type()) {
            case "1": //视频
                videoContainer.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                int screenWidth = HHScreenUtils.getScreenWidth(getPageContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, screenWidth * 3 / 5);
                videoContainer.setLayoutParams(params);
                videoPlayer.startButton.setVisibility(View.GONE);
                // The video plays from link_url, and the thumbnail uses a 5:3 default image until
                // video_img loads.
                videoPlayer.setUp(model.getLink_url(), 0, new Object[]{""});
                ImageLoader.getInstance().loadImage(getPageContext(),R.drawable.default_img_5_3, model.getVideo_img(), videoPlayer.thumbImageView);
                break;
            case "2":
            // Types "2" and "3" load the server-built detail page; type "4" loads link_url
            // directly in the same WebView.
            case "3": // 图文和文字都是使用 WebView 来加载
                videoContainer.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(model.getDetail_url());
                break;
            case "4": // 加载链接地址
                videoContainer.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(model.getLink_url());
                break;
        }
    }

    // 是否收藏 0取消收藏 1收藏
    private void collectNews(final int isCollect) {
        // The progress dialog cannot be cancelled; processHandlerMsg closes it on both the success
        // and the error message.
        ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The flag is sent as the string "0" or "1" together with the news id and the
                // current user's id.
                String result = ApiUrl.collectNews("" + isCollect, newsId,
                        UserPrefs.getUserId(getPageContext()));
                int resultCode = ResponseParser.getResponseCode(result);
                String msgText = MessageSender.getResponseMessage(result);
                if (100 == resultCode) {
                    MessageSender.sendHandlerMessage(getHandler(),
                            0, resultCode, msgText);
                } else {
                    MessageSender.sendErrorMessage(getHandler(), resultCode, msgText);
                }
            }
        }.start();
    }

    // 评论点赞 0取消点赞 1点赞
    private void praiseComment(final int isPraise, final String commentId, final int position) {
        ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);
        new Thread() {
            @Override
            public void run() {
                super.run();
                String result = ApiUrl.praiseNewsComment("" + isPraise, commentId,
                        UserPrefs.getUserId(getPageContext()));
                int resultCode = ResponseParser.getResponseCode(result);
                String msgText = MessageSender.getResponseMessage(result);
                if (100 == resultCode) {
                    // Built by hand, not through MessageSender.sendHandlerMessage, because arg2
                    // must carry the row position for branch 2.
                    Message msg = getHandler().obtainMessage();
                    msg.obj = msgText;
                    msg.what = 2;
                    msg.arg1 = resultCode;
                    msg.arg2 = position;
                    sendHandlerMessage(msg);
                } else {
                    MessageSender.sendErrorMessage(getHandler(), resultCode, msgText);
                }
            }
        }.start();
    }

    //弹框删除评论
    private void showDeleteCommentDialog(final String commentId) {
        // Confirm closes the dialog and then deletes; cancel only closes it.
        DialogHelper.showConfirmDialog(getPageContext(), getString(R.string.del_comment_hint), new HHDialogListener() {
            @Override
            public void onClick(Dialog dialog, View v) {
                dialog.dismiss();
                deleteComment(commentId);
            }
        }, new HHDialogListener() {
            @Override
            public void onClick(Dialog dialog, View v) {
                dialog.dismiss();
            }
        }, true);
    }

    //删除评论
    private void deleteComment(final String commentId) {
        ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);
        new Thread() {
            @Override
            public void run() {
                super.run();
                String result = ApiUrl.deleteNewsComment(commentId,
                        UserPrefs.getUserId(getPageContext()));
                int resultCode = ResponseParser.getResponseCode(result);
                String msgText = MessageSender.getResponseMessage(result);
                if (100 == resultCode) {
                    Message msg = getHandler().obtainMessage();
                    msg.obj = msgText;
                    // Branch 3 only shows the message and reloads, because a deleted comment
                    // changes both the rows and the count.
                    msg.what = 3;
                    msg.arg1 = resultCode;
                    sendHandlerMessage(msg);
                } else {
                    MessageSender.sendErrorMessage(getHandler(), resultCode, msgText);
                }
            }
        }.start();
    }

    //提交评论
    private void submitComment(final Bundle bundle) {
        UserPrefs.getUserId(getPageContext());
        ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The text and reply targets are read from the bundle passed to onSendClick; a
                // top-level comment has "0" for all three ids.
                String content = bundle.getString("content");
                String pUserId = bundle.getString("p_user_id");
                String postId = bundle.getString("post_id");
                String pcommentId = bundle.getString("pcomment_id");
                String result = ApiUrl.addNewsComment(newsId, content,
                        pcommentId, pUserId, postId,
                        UserPrefs.getUserId(getPageContext()));
                int resultCode = ResponseParser.getResponseCode(result);
                String msgText = MessageSender.getResponseMessage(result);
                // On success, branch 1 shows the message and reloads; any other code goes to the
                // error branch.
                if (resultCode == 100) {
                    MessageSender.sendHandlerMessage(getHandler(), 1,
                            resultCode, msgText);
                } else {
                    MessageSender.sendErrorMessage(getHandler(), resultCode, msgText);
                }
            }
        }).start();
    }

}
