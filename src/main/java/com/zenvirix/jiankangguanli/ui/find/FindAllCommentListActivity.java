/*
 * Shows every comment on one news item, picked by the news_id extra, as a paged list. The user can
 * add, reply to, praise and delete comments. Each write action shows a progress dialog, calls the
 * API on a new thread and posts a handler message: what 1 after a comment is sent, 2 after a
 * praise toggle and 3 after a delete. Failures go through sendErrorMessage. processHandlerMsg
 * dismisses the dialog and either reloads the list or, for praise, updates the one item in place.
 * The comment dialog is opened with a bundle of target keys, and the filled bundle comes back
 * through onSendClick.
 */
package com.zenvirix.jiankangguanli.ui.find;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.huahan.hhbaseutils.JsonParser;
import com.huahan.hhbaseutils.ToastHelper;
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
import com.zenvirix.jiankangguanli.model.find.FindDetailCommentListModel;
import com.zenvirix.jiankangguanli.ui.topic.TopicUserMainActivity;
import com.zenvirix.jiankangguanli.ui.user.UserPersonalInfoActivity;
import com.zenvirix.jiankangguanli.utils.AppHelper;
import com.zenvirix.jiankangguanli.utils.DialogHelper;
import com.zenvirix.jiankangguanli.utils.MessageSender;
import com.zenvirix.jiankangguanli.utils.NumberUtils;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class FindAllCommentListActivity extends HHBaseRefreshListViewActivity<FindDetailCommentListModel>
        implements View.OnClickListener, AdapterViewClickListener, BaseCallBack, OnSendClickListener {
    // 底边栏
    private TextView toCommentView, commentCountView;
    /**
     * Kept so a praise result can redraw the rows without a reload.
     */
    private FindDetailCommentListAdapter commentAdapter;
    /**
     * Id of the news item whose comments are listed and commented on. It is read from the intent
     * in initListPage and used by the fetch and by sendComment.
     */
    private String newsId;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 友盟统计
        MobclickAgent.onPause(this);
    }

    /**
     * Tapping the no-data view returns the page to the loading state.
     */
    @Override
    protected void initListPage() {
        setPageTitle(R.string.all_comment);
        getLoadViewManager().setLoadStateClickListener(HHLoadState.NODATA, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeLoadState(HHLoadState.LOADING);
            }
        }, false);
        newsId = getIntent().getStringExtra("news_id");
    }

    /**
     * Runs on the worker thread. The response code is not checked here; the list is whatever the
     * parser returns.
     */
    @Override
    protected List<FindDetailCommentListModel> getListDataInThread(int page) {
        String jsonString = ApiUrl.getNewsCommentList(newsId,
                UserPrefs.getUserId(getPageContext()), page);
        return JsonParser.getModelList(FindDetailCommentListModel.class, jsonString);
    }

    @Override
    protected BaseAdapter createAdapter(List<FindDetailCommentListModel> data) {
        commentAdapter = new FindDetailCommentListAdapter(getPageContext(), data);
        commentAdapter.setListener(this);
        return commentAdapter;
    }

    /**
     * initBottomBar creates toCommentView and commentCountView, which initListeners then uses.
     */
    @Override
    public void initValues() {
        super.initValues();
        initBottomBar();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        toCommentView.setOnClickListener(this);
        commentCountView.setOnClickListener(this);
    }


    /**
     * Opens the comment dialog for a top-level comment: p_user_id, post_id and pcomment_id are all
     * "0". A reply instead fills the first two from the comment being answered.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_news_to_comment:
                Bundle bundle = new Bundle();
                bundle.putString("hint", getString(R.string.hint_comment));
                bundle.putBoolean("tu", false);
                bundle.putString("p_user_id", "0");
                bundle.putString("post_id", "0");
                bundle.putString("pcomment_id", "0");
                AppHelper.showCommentDialog(this, getSupportFragmentManager(), bundle);
                break;
        }

    }

    /**
     * Opens the replies of the tapped comment, keyed by comment_id, with request code 10.
     * onActivityResult has no case for 10, so coming back from it does not reload this list.
     */
    @Override
    protected void onListItemClick(int position) {
        Intent intent = new Intent(getPageContext(),
                FindCommentListActivity.class);
        intent.putExtra("comment_id", getPageDataList().get(position).getComment_id());
        startActivityForResult(intent, 10);

    }

    @Override
    public void adapterViewClick(final int position, View view) {
        switch (view.getId()) {
            case R.id.img_item_find_detail_comment_head:// 头像
                // Tapping one's own avatar opens the personal info page with request code 11, and
                // an OK result from it reloads this list. Anyone else's avatar opens their home
                // page with both user ids.
                if (UserPrefs.getUserId(getPageContext()).equals(
                        getPageDataList().get(position).getUser_id())) {
                    Intent intent = new Intent(getPageContext(),
                            UserPersonalInfoActivity.class);
                    startActivityForResult(intent, 11);
                } else {
                    Intent intent = new Intent(getPageContext(), TopicUserMainActivity.class);
                    intent.putExtra("home_user_id", getPageDataList().get(position).getUser_id());
                    intent.putExtra("user_id", UserPrefs.getUserId(getPageContext()));
                    startActivity(intent);
                }

                break;
            case R.id.tv_item_find_detail_comment_praise:// 赞
                // Sends the opposite of the current state: a praised item ("1") sends type 0, and
                // anything else sends 1.
                if ("1".equals(getPageDataList().get(position).getIs_praise())) {
                    praiseComment(0, getPageDataList().get(position).getComment_id(), position);
                } else {
                    praiseComment(1, getPageDataList().get(position).getComment_id(), position);
                }
                break;
            case R.id.tv_item_find_detail_comment_num:// 回复
                // For a reply, the hint names the commenter, p_user_id is the commenter's id and
                // post_id is the comment's id, while pcomment_id stays "0".
                Bundle bundle = new Bundle();
                bundle.putString("hint", getString(R.string.reply_to) + getPageDataList().get(position).getNick_name());
                bundle.putBoolean("tu", false);
                bundle.putString("p_user_id", getPageDataList().get(position).getUser_id());
                bundle.putString("post_id", getPageDataList().get(position).getComment_id());
                bundle.putString("pcomment_id", "0");
                AppHelper.showCommentDialog(this, getSupportFragmentManager(), bundle);
                break;
            case R.id.tv_item_find_detail_comment_report:// 删除
                // Deletion asks for confirmation first; only the confirm button calls
                // deleteComment.
                confirmDelete(getPageDataList().get(position).getComment_id());
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. Only request 11 reacts, by reloading the list.
        if (-1 == resultCode) {
            switch (requestCode) {
                case 11:
                    refreshPageData();
                    break;
            }
        }
    }

    /**
     * 初始化底边栏
     */
    private void initBottomBar() {
        View view = View.inflate(getPageContext(), R.layout.include_comment_bottom, null);
        toCommentView = (TextView) getViewByID(view, R.id.tv_news_to_comment);
        commentCountView = (TextView) getViewByID(view, R.id.tv_news_comment_count);
        getBottomLayout().addView(view);
    }

    /**
     * 评论
     */
    private void sendComment(final Bundle bundle) {
        String userId = UserPrefs.getUserId(getPageContext());
        ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);
        new Thread(new Runnable() {

            @Override
            public void run() {
                String content = bundle.getString("content");
                String p_user_id = bundle.getString("p_user_id");
                String post_id = bundle.getString("post_id");
                String pcomment_id = bundle.getString("pcomment_id");

                String jsonString = ApiUrl.addNewsComment(newsId, content,
                        pcomment_id, p_user_id, post_id,
                        UserPrefs.getUserId(getPageContext()));
                int result = ResponseParser.getResponseCode(jsonString);
                String msg = MessageSender.getResponseMessage(jsonString);
                if (result == 100) {
                    MessageSender.sendHandlerMessage(getHandler(), 1, result, msg);
                } else {
                    MessageSender.sendErrorMessage(getHandler(), result, msg);
                }
            }
        }).start();
    }

    /**
     * 删除确认
     */
    private void confirmDelete(final String commentId) {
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

    /**
     * 删除评论
     */
    private void deleteComment(final String commentId) {
        ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);
        new Thread() {
            @Override
            public void run() {
                super.run();
                String jsonString = ApiUrl.deleteNewsComment(
                        commentId, UserPrefs.getUserId(getPageContext()));
                int result = ResponseParser.getResponseCode(jsonString);
                String msg = MessageSender.getResponseMessage(jsonString);
                if (100 == result) {
                    Message message = getHandler().obtainMessage();
                    message.obj = msg;
                    message.what = 3;
                    message.arg1 = result;
                    sendHandlerMessage(message);
                } else {
                    MessageSender.sendErrorMessage(getHandler(), result, msg);
                }
            }
        }.start();
    }

    /**
     * 点赞评论
     */
    private void praiseComment(final int praiseType, final String commentId, final int position) {
        ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);
        new Thread() {
            @Override
            public void run() {
                super.run();
                String jsonString = com.zenvirix.jiankangguanli.api.ApiUrl.praiseNewsComment("" + praiseType, commentId,
                        UserPrefs.getUserId(getPageContext()));
                int result = ResponseParser.getResponseCode(jsonString);
                String msg = MessageSender.getResponseMessage(jsonString);
                if (100 == result) {
                    Message message = getHandler().obtainMessage();
                    message.obj = msg;
                    message.what = 2;
                    message.arg1 = result;
                    message.arg2 = position;
                    sendHandlerMessage(message);
                } else {
                    MessageSender.sendErrorMessage(getHandler(), result, msg);
                }
            }
        }.start();
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // The progress dialog is dismissed for every message before the base class handles it.
        ToastHelper.getInstance().dismissProgressDialog();
        super.processHandlerMsg(msg);
        switch (msg.what) {
            // Under what 100, arg1 -1 shows the network-error text, and any other code shows the
            // server message from obj.
            case 100:
                switch (msg.arg1) {
                    case -1:
                        ToastHelper.getInstance().showToastById(getPageContext(), R.string.net_error);
                        break;
                    default:
                        ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
                        break;
                }
                break;
            case 1:// 发表评论
                ToastHelper.getInstance().showToastMessage(getPageContext(), msg.obj.toString());
                // Dismisses the comment dialog through CommentDialogFragment.newInstance(), then
                // reloads so the new comment appears.
                CommentDialogFragment.newInstance().dismiss();
                refreshPageData();
                break;
            case 2:// 赞评论
                ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
                int position = msg.arg2;
                // An unparsable count is read as 1. The item then flips: for example, count "7"
                // not praised becomes praised with "8", and praised with "7" becomes "6".
                int num = NumberUtils.parseIntOrDefault(getPageDataList().get(position).getPraise_count(), 1);
                if ("1".equals(getPageDataList().get(position).getIs_praise())) {
                    getPageDataList().get(position).setIs_praise("0");
                    num = num - 1;
                    getPageDataList().get(position).setPraise_count(num + "");
                } else {
                    getPageDataList().get(position).setIs_praise("1");
                    num = num + 1;
                    getPageDataList().get(position).setPraise_count(num + "");
                }
                // Only the adapter redraws; the list is not fetched again.
                commentAdapter.notifyDataSetChanged();
                break;
            case 3:// 删除评论
                ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
                refreshPageData();
                break;
        }
    }

    /**
     * Sets 30 comments per page for the paged fetch.
     */
    @Override
    protected int getPageSize() {
        return 30;
    }

    @Override
    public void callBack(Object object) {

    }

    /**
     * Receives the filled bundle when a comment is sent and starts the upload at once.
     */
    @Override
    public void onSendClick(Bundle bundle) {
        sendComment(bundle);
    }
}
