/*
 * Shows the signed-in user's own comments as a paged list of 30 rows, and lets the user reply to a
 * comment, delete it or open its topic. The base refresh-list activity asks getListDataInThread
 * for each page and gets its adapter from createAdapter. A reply goes through a comment dialog
 * whose send action comes back in onSendClick. A delete goes through a confirm dialog. Both
 * network calls run on new threads and post handler messages, which processHandlerMsg turns into
 * toasts and list reloads.
 */
package com.zenvirix.jiankangguanli.ui.topic;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;

import com.huahan.hhbaseutils.JsonParser;
import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.imp.HHDialogListener;
import com.huahan.hhbaseutils.ui.HHBaseRefreshListViewActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.adapter.community.UserMyCommentAdapter;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.api.TopicApi;
import com.zenvirix.jiankangguanli.base.comment.CommentDialogFragment;
import com.zenvirix.jiankangguanli.imp.AdapterViewClickListener;
import com.zenvirix.jiankangguanli.imp.OnSendClickListener;
import com.zenvirix.jiankangguanli.model.comunity.TopicCommentModel;
import com.zenvirix.jiankangguanli.ui.user.UserPersonalInfoActivity;
import com.zenvirix.jiankangguanli.utils.AppHelper;
import com.zenvirix.jiankangguanli.utils.DialogHelper;
import com.zenvirix.jiankangguanli.utils.MessageSender;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.zenvirix.jiankangguanli.utils.popup.CommentOperatePopup;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子：我的评论列表
 */
public class UserCommentListActivity extends HHBaseRefreshListViewActivity<TopicCommentModel> implements AdapterViewClickListener, OnSendClickListener {

    /**
     * Handler what codes posted by the background threads: SEND_COMMENT_WHAT after a successful
     * reply and REFRESH_WHAT after a successful delete. Both differ from the 100 branch that
     * processHandlerMsg uses for errors.
     */
    private static final int SEND_COMMENT_WHAT = 0;
    private static final int REFRESH_WHAT = 1;

    private UserMyCommentAdapter adapter;
    /**
     * Created on the first click that shows the popup and reused after that. Each click passes new
     * listeners tied to that click's position.
     */
    private CommentOperatePopup popupWindow;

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
        setPageTitle(R.string.my_comment);
    }

    @Override
    public void initValues() {
        super.initValues();
        getRefreshListView().setDividerHeight(0);
    }

    @Override
    protected List getListDataInThread(int pageIndex) {
        // Makes the blocking user-comment request for the given page index with the stored user
        // id, and parses the JSON response into TopicCommentModel items.
        return JsonParser.getModelList(TopicCommentModel.class, TopicApi.getUserCommentList(UserPrefs.getUserId(getPageContext()), pageIndex));
    }

    @Override
    protected BaseAdapter createAdapter(List list) {
        // The adapter gets this activity as its AdapterViewClickListener, so taps on views inside
        // a row come back through adapterViewClick.
        adapter = new UserMyCommentAdapter(getPageContext(), list, this);
        return adapter;
    }

    @Override
    protected void onListItemClick(final int position) {
        // The operation popup appears only when the item's is_praise equals "0". For any other
        // value, including null, a row click does nothing.
        if ("0".equals(getPageDataList().get(position).getIs_praise())) {
            if (popupWindow == null) {
                popupWindow = new CommentOperatePopup(getPageContext());
            }
            // The three listeners are reply, delete and open topic, in that order. Each one
            // dismisses the popup first, and each captures the position rather than the item, so
            // it reads the list as it is at tap time.
            popupWindow.showFullOptions(getPageContext(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                            replyComment(position);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                            deleteComment(position);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                            Intent intent = new Intent(getPageContext(), TopicDetailActivity.class);
                            intent.putExtra("topic_id", getPageDataList().get(position).getTopic_id());
                            startActivity(intent);
                        }
                    }
            );
            popupWindow.showAtLocation(getBaseParentLayout(), Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * 删除评论
     */
    private void deleteComment(final int position) {
        DialogHelper.showConfirmDialog(getPageContext(), getString(R.string.really_del), new HHDialogListener() {
            @Override
            public void onClick(Dialog dialog, View v) {
                dialog.dismiss();
                // The progress dialog stays up until processHandlerMsg dismisses it on the next
                // handler message, whether the request succeeded or failed.
                ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The comment id is read from the page list by position when this thread
                        // runs. A response code of 100 counts as success and posts REFRESH_WHAT to
                        // reload the list; any other code goes to the error branch.
                        String str = TopicApi.requestDeleteComment(getPageDataList().get(position).getComment_id(), UserPrefs.getUserId(getPageContext()));
                        int code = ResponseParser.getResponseCode(str);
                        String msg = MessageSender.getResponseMessage(str);
                        if (100 == code) {
                            MessageSender.sendHandlerMessage(getHandler(), REFRESH_WHAT, code, msg);
                        } else {
                            MessageSender.sendErrorMessage(getHandler(), code, msg);
                        }
                    }
                }).start();
            }
        }, new HHDialogListener() {
            @Override
            public void onClick(Dialog dialog, View v) {
                dialog.dismiss();
            }
        }, true);
    }

    /**
     * 回复评论
     */
    private void replyComment(final int position) {
        Bundle bundle = new Bundle();
        // The hint fills the reply_sb format with the comment author's nickname. sendComment later
        // reads the same p_user_id, post_id and topic_id keys from the bundle passed to
        // onSendClick.
        bundle.putString("hint", String.format(getString(R.string.reply_sb), getPageDataList().get(position).getComment_nick_name()));
        bundle.putBoolean("tu", false);
        bundle.putString("p_user_id", getPageDataList().get(position).getUser_id());
        bundle.putString("post_id", getPageDataList().get(position).getPost_id());
        bundle.putString("topic_id", getPageDataList().get(position).getTopic_id());

        AppHelper.showCommentDialog(UserCommentListActivity.this, getSupportFragmentManager(), bundle);
    }

    @Override
    public void onSendClick(Bundle bundle) {
        sendComment(bundle);
    }

    /**
     * 发表评论
     */
    private void sendComment(Bundle bundle) {
        final String content = bundle.getString("content");
        final String postId = bundle.getString("post_id");
        final String pUserId = bundle.getString("p_user_id");
        final String topicId = bundle.getString("topic_id");
        // Bundle.get returns null when the "list" key is absent, and that null is passed on to
        // addComment as is.
        final ArrayList<String> list = (ArrayList<String>) bundle.get("list");

        ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // pUserId carries the user_id of the row that opened the reply, and the stored
                // user id is sent alongside it. Code 100 posts SEND_COMMENT_WHAT with the server
                // message; other codes go to the error branch.
                String str = TopicApi.addComment(pUserId, UserPrefs.getUserId(getPageContext()), content, postId, topicId, list);
                int code = ResponseParser.getResponseCode(str);
                String msg = MessageSender.getResponseMessage(str);
                if (100 == code) {
                    MessageSender.sendHandlerMessage(getHandler(), SEND_COMMENT_WHAT, code, msg);
                } else {
                    MessageSender.sendErrorMessage(getHandler(), code, msg);
                }
            }
        }).start();
    }

    @Override
    public void adapterViewClick(int position, View view) {
        switch (view.getId()) {
            case R.id.img_topic_my_comment_head:
                // When the row's user is the signed-in user, the avatar opens the personal info
                // screen with request code 2, and a RESULT_OK return reloads the list. Otherwise
                // it opens that user's home page with both ids.
                if (UserPrefs.getUserId(getPageContext()).equals(getPageDataList().get(position).getUser_id())) {
                    startActivityForResult(new Intent(getPageContext(), UserPersonalInfoActivity.class), 2);
                } else {
                    Intent intent = new Intent(getPageContext(), TopicUserMainActivity.class);
                    intent.putExtra("home_user_id", getPageDataList().get(position).getUser_id());
                    intent.putExtra("user_id", UserPrefs.getUserId(getPageContext()));
                    startActivity(intent);
                }
                break;
            case R.id.tv_topic_my_comment_reply:
                replyComment(position);
                break;
            case R.id.llayout_topic_view:
                Intent intent = new Intent(getPageContext(), TopicDetailActivity.class);
                intent.putExtra("topic_id", getPageDataList().get(position).getTopic_id());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    onPageLoad();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected int getPageSize() {
        return 30;
    }

    @Override
    public void processHandlerMsg(Message msg) {
        super.processHandlerMsg(msg);
        // Dismissed on every message, so each background request ends its progress dialog whatever
        // the outcome.
        ToastHelper.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case SEND_COMMENT_WHAT:
                // After a successful reply the server message is toasted and refreshPageData
                // reloads the list so the new reply can appear.
                ToastHelper.getInstance().showToastMessage(getPageContext(), msg.obj.toString());
                CommentDialogFragment.newInstance().dismiss();
                refreshPageData();
                break;
            case REFRESH_WHAT:
                refreshPageData();
                break;
            case 100:
                // In the error branch, an arg1 of -1 shows the generic network error string; any
                // other value shows the server message from obj.
                if (-1 == msg.arg1) {
                    ToastHelper.getInstance().showToastById(getPageContext(), R.string.hh_net_error);
                } else {
                    ToastHelper.getInstance().showToastMessage(getPageContext(), msg.obj.toString());
                }
                break;
            default:
                break;
        }
    }
}
