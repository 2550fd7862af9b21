/*
 * Shows a paged list of 30 topics fetched with the "mark" and "key_words" extras and the signed-in
 * user's id. The title depends on mark: "0" gives the post list, "1" follows, and anything else
 * collections. A floating publish button opens TopicAddActivity. Row taps open the topic's
 * details, while taps on the avatar, the delete/report control or the video button come back
 * through adapterViewClick. A confirmed deletion runs on a new thread and reports through handler
 * messages, and RESULT_OK returns from the publish, detail or profile screens reload the list.
 */
package com.zenvirix.jiankangguanli.ui.topic;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.huahan.hhbaseutils.JsonParser;
import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.imp.HHDialogListener;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.ui.HHBaseRefreshListViewActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.adapter.community.UserTopicListAdapter;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.api.TopicApi;
import com.zenvirix.jiankangguanli.imp.AdapterViewClickListener;
import com.zenvirix.jiankangguanli.model.comunity.UserTopicListModel;
import com.zenvirix.jiankangguanli.ui.user.UserPersonalInfoActivity;
import com.zenvirix.jiankangguanli.utils.AppHelper;
import com.zenvirix.jiankangguanli.utils.DialogHelper;
import com.zenvirix.jiankangguanli.utils.MessageSender;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.zenvirix.jiankangguanli.utils.popup.CommentOperatePopup;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import com.huahan.hhbaseutils.HHDensityUtils;

/**
 * 帖子：我的发表、我的关注
 */
public class UserTopicListActivity extends HHBaseRefreshListViewActivity<UserTopicListModel> implements AdapterViewClickListener {

    /**
     * Created on the first delete/report tap and reused after that.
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
        if ("0".equals(getIntent().getStringExtra("mark"))) {
            setPageTitle(R.string.post_list);
        } else if ("1".equals(getIntent().getStringExtra("mark"))) {
            setPageTitle(R.string.my_attion);
        } else {
            setPageTitle(R.string.my_collect);
        }
        // Tapping the no-data view sets the load state to LOADING.
        getLoadViewManager().setLoadStateClickListener(HHLoadState.NODATA, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLoadState(HHLoadState.LOADING);
            }
        }, false);

        // The publish button is added to the base container at the bottom right, with margins of
        // 40dp below and 15dp to the right converted to pixels for the screen density. It starts
        // TopicAddActivity with request code 2, and a RESULT_OK return reloads the list.
        ImageView imageView = new ImageView(getPageContext());
        imageView.setImageResource(R.drawable.pubilish);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.bottomMargin = HHDensityUtils.dip2px(getPageContext(), 40);
        params.rightMargin = HHDensityUtils.dip2px(getPageContext(), 15);
        imageView.setLayoutParams(params);
        getBaseContainerLayout().addView(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getPageContext(), TopicAddActivity.class);
                startActivityForResult(intent, 2);
            }
        });
    }

    @Override
    public void initValues() {
        super.initValues();
        getRefreshListView().setDividerHeight(0);
    }

    @Override
    protected List getListDataInThread(int pageIndex) {
        // The page index is sent as a string. Mark and key_words come from the launching intent
        // and are null if it did not set them.
        return JsonParser.getModelList(UserTopicListModel.class, TopicApi.getUserTopicList(pageIndex + "", getIntent().getStringExtra("key_words"), getIntent().getStringExtra("mark"), UserPrefs.getUserId(getPageContext())));
    }

    @Override
    protected BaseAdapter createAdapter(List list) {
        // Passes this activity as the row click listener and 1 as the adapter's last argument.
        return new UserTopicListAdapter(getPageContext(), list, this, 1);
    }

    @Override
    protected void onListItemClick(int position) {
        Intent intent = new Intent(getPageContext(), TopicDetailActivity.class);
        intent.putExtra("topic_id", getPageDataList().get(position).getTopic_id());
        // Request code 3: a RESULT_OK return from the detail screen reloads the list.
        startActivityForResult(intent, 3);
    }

    @Override
    public void adapterViewClick(final int position, View view) {
        switch (view.getId()) {
            case R.id.img_topic_head_image:
                if (UserPrefs.getUserId(getPageContext()).equals(getPageDataList().get(position).getUser_id())) {
                    startActivityForResult(new Intent(getPageContext(), UserPersonalInfoActivity.class), 4);
                } else {
                    Intent intent = new Intent(getPageContext(), TopicUserMainActivity.class);
                    intent.putExtra("home_user_id", getPageDataList().get(position).getUser_id());
                    intent.putExtra("user_id", UserPrefs.getUserId(getPageContext()));
                    startActivity(intent);
                }
                break;
            case R.id.tv_topic_del_report:
                // 0: own topic, can be deleted; 1: other user's topic, can be reported
                final int type;
                // type is final so the popup listener can read it. It is fixed for this tap and
                // passed both to the listener and to showDeleteOrReport.
                if (getPageDataList().get(position).getUser_id().equals(UserPrefs.getUserId(getPageContext()))) {
                    type = 0;
                } else {
                    type = 1;
                }
                if (popupWindow == null) {
                    popupWindow = new CommentOperatePopup(getPageContext());
                }
                popupWindow.showDeleteOrReport(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Delete goes through deleteTopic's confirm dialog with the topic id read
                        // at tap time. Report opens UserTopicListReportActivity with type "0" and
                        // the topic id as key_id.
                        if (type == 0) {
                            popupWindow.dismiss();
                            deleteTopic(getPageDataList().get(position).getTopic_id());
                        } else {
                            popupWindow.dismiss();
                            Intent intent = new Intent(getPageContext(), UserTopicListReportActivity.class);
                            intent.putExtra("type", "0");
                            intent.putExtra("key_id", getPageDataList().get(position).getTopic_id());
                            startActivity(intent);
                        }
                    }
                }, type);
                popupWindow.showAtLocation(getBaseParentLayout(), Gravity.NO_GRAVITY, 0, 0);
                break;
            case R.id.img_topic_video_play:
                // Opens the row's video URL with its cover image, passing an empty string and null
                // for the other two arguments.
                AppHelper.openVideoWithImage(getPageContext(), getPageDataList().get(position).getVideo_url(), "", getPageDataList().get(position).getVideo_img(), null);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK returns cause a reload: request codes 2, 3 and 4 call onPageLoad, and
        // other codes are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    onPageLoad();
                    break;
                case 3:
                    onPageLoad();
                    break;
                case 4:
                    onPageLoad();
                default:
                    break;
            }
        }
    }

    /**
     * 删除帖子
     */
    private void deleteTopic(final String topicId) {
        DialogHelper.showConfirmDialog(getPageContext(), getString(R.string.really_del), new HHDialogListener() {
            @Override
            public void onClick(Dialog dialog, View v) {
                dialog.dismiss();
                ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the new thread. Code 100 posts what 0 with the server message,
                        // which processHandlerMsg toasts before reloading; other codes go to the
                        // error branch.
                        String str = TopicApi.requestDeleteTopic(topicId, UserPrefs.getUserId(getPageContext()));
                        int code = ResponseParser.getResponseCode(str);
                        String msg = MessageSender.getResponseMessage(str);
                        if (100 == code) {
                            MessageSender.sendHandlerMessage(getHandler(), 0, code, msg);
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

    @Override
    protected int getPageSize() {
        return 30;
    }

    @Override
    public void processHandlerMsg(Message msg) {
        super.processHandlerMsg(msg);
        // Dismissed on every message, so the delete progress dialog ends whatever the outcome.
        ToastHelper.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case 0:
                ToastHelper.getInstance().showToastMessage(getPageContext(), msg.obj.toString());
                onPageLoad();
                break;
            case 100:
                // An arg1 of -1 shows the generic network error; any other value shows the message
                // carried in obj.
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
