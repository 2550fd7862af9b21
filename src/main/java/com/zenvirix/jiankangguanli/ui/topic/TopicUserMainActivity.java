/*
 * Shows one user's topic home page: a header with background, avatar, follow and fans counts and
 * profile text, followed by a paged list of that user's topics. loadUserMain fetches the data on a
 * worker thread and stores it in userMainModel, then posts message 0. processHandlerMsg then calls
 * bindUserInfo on the UI thread, which fills the header and either replaces the list for page 1 or
 * appends to it for later pages. Follow toggling and topic deletion also call the network on
 * worker threads and report back through messages 3 and 2. Pull-to-refresh and a RESULT_OK return
 * from a topic detail reset pageIndex to 1; scrolling to the end of a full 30-item page advances
 * it.
 */
package com.zenvirix.jiankangguanli.ui.topic;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huahan.hhbaseutils.JsonParser;
import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.imp.HHDialogListener;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.ui.HHBaseDataActivity;
import com.huahan.hhbaseutils.view.refreshlist.HHRefreshListView;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.adapter.community.UserTopicListAdapter;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.api.TopicApi;
import com.zenvirix.jiankangguanli.imp.AdapterViewClickListener;
import com.zenvirix.jiankangguanli.model.comunity.TopicGalleryModel;
import com.zenvirix.jiankangguanli.model.comunity.TopicUserMainModel;
import com.zenvirix.jiankangguanli.model.comunity.UserTopicListModel;
import com.zenvirix.jiankangguanli.utils.AppHelper;
import com.zenvirix.jiankangguanli.utils.DialogHelper;
import com.zenvirix.jiankangguanli.utils.MessageSender;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.zenvirix.jiankangguanli.utils.image.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import com.huahan.hhbaseutils.HHDensityUtils;
import com.huahan.hhbaseutils.HHScreenUtils;

/**
 * 用户话题主页
 */
public class TopicUserMainActivity extends HHBaseDataActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, HHRefreshListView.OnRefreshListener,
        AdapterViewClickListener {

    private HHRefreshListView topicListView;// 主体内容
    private ImageView backButton, msgButton;// 返回键和消息键
    private TextView titleView;// 标题

    private View topBarView;// 标题栏

    /**
     * Written by the loader thread only when the response code is 100 and read on the UI thread
     * after message 0; it is null until the first successful load, and the background, head and
     * follow click handlers read it.
     */
    private TopicUserMainModel userMainModel;

    private View headerView, footerView;// 头部尾部
    private ImageView backgroundImage;// 背景
    private LinearLayout followLayout, fansLayout;// 关注和粉丝布局键
    private TextView followCountView, fansCountView;// 关注和粉丝数
    private ImageView headImage;// 头像
    private TextView nickNameView;// 昵称
    private TextView signatureView;// 签名
    private TextView marginView;// 有话题时显示的间隔
    private TextView followButton;// 关注和取消关注

    /**
     * loadedTopics holds the topics from the latest response only; userTopicList is the
     * accumulated list that backs topicAdapter across pages.
     */
    private List<UserTopicListModel> loadedTopics;
    private List<UserTopicListModel> userTopicList;
    private UserTopicListAdapter topicAdapter;

    /**
     * Starts at 1; onRefresh and a topic-detail return reset it to 1, and onScrollStateChanged
     * increments it to fetch the next page.
     */
    private int pageIndex = 1;// 页码
    /**
     * Number of topics in the latest response; 30 is treated as a full page, meaning more pages
     * may exist and the footer is shown.
     */
    private int pageSize = 0;// 每页数量

    // 滚动变量
    private int lastVisibleIndex = 0;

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
        setPageTitle(R.string.person_main_info);
        return false;
    }

    @Override
    public void onPageLoad() {
        loadUserMain();
    }

    /**
     * 获取用户主页数据
     */
    private void loadUserMain() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The viewed profile and the current user both come from intent extras, and
                // pageIndex selects which page of topics comes back with the profile data.
                String json = TopicApi.getUserMainInfo(getIntent().getStringExtra("home_user_id"), getIntent().getStringExtra("user_id"), pageIndex);
                int code = ResponseParser.getResponseCode(json);
                // Only code 100 replaces userMainModel; on any other code the previous model
                // stays, and the code alone drives the load state.
                if (100 == code) {
                    userMainModel = JsonParser.parseModel(TopicUserMainModel.class, json);
                }
                // The message is sent whatever the code, with what 0 and the code in arg1, so
                // processHandlerMsg can choose success, failure or no-data.
                MessageSender.sendHandlerMessage(getHandler(), 0, code, "");
            }
        }).start();
    }

    @Override
    public View initView() {
        // The header is inflated separately and added to the list as a header view, so it scrolls
        // with the topics; onScroll measures its top to fade the title bar.
        View view = View.inflate(getPageContext(), R.layout.activity_user_topic_main_info, null);
        topicListView = (HHRefreshListView) getViewByID(view, R.id.lv_topic_main_list);
        // 标题栏
        backButton = (ImageView) getViewByID(view, R.id.img_topic_main_info_back);
        msgButton = (ImageView) getViewByID(view, R.id.img_topic_main_info_msg);
        titleView = (TextView) getViewByID(view, R.id.tv_topic_main_info_title);
        // 底层标题栏
        topBarView = (View) getViewByID(view, R.id.ll_topic_mp_top);
        // 头部数据
        headerView = View.inflate(getPageContext(), R.layout.view_topic_person_top_view, null);
        backgroundImage = (ImageView) getViewByID(headerView, R.id.img_person_main_top_bg);
        followLayout = (LinearLayout) getViewByID(headerView, R.id.llayout_person_main_follow);
        followCountView = (TextView) getViewByID(headerView, R.id.tv_person_main_follow_count);
        headImage = (ImageView) getViewByID(headerView, R.id.img_person_main_head);
        fansLayout = (LinearLayout) getViewByID(headerView, R.id.llayout_person_main_fans);
        fansCountView = (TextView) getViewByID(headerView, R.id.tv_person_main_fans_count);
        nickNameView = (TextView) getViewByID(headerView, R.id.tv_person_main_nick_name);
        signatureView = (TextView) getViewByID(headerView, R.id.tv_person_main_sign);
        marginView = (TextView) getViewByID(headerView, R.id.tv_person_main_margn);
        followButton = (TextView) getViewByID(headerView, R.id.tv_topic_main_info_follow);
        topicListView.addHeaderView(headerView);
        topicListView.setDividerHeight(0);
        return view;
    }

    @Override
    public void initValues() {
        // Empties the base class's top bar because this page uses its own title bar views from the
        // layout (back, title, message).
        getBaseTopLayout().removeAllViews();
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(this);
        msgButton.setOnClickListener(this);
        backgroundImage.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        headImage.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        followButton.setOnClickListener(this);
        topicListView.setOnRefreshListener(this);
        topicListView.setOnScrollListener(this);
        topicListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 and 1 are not topic rows, so position 2 maps to userTopicList index 0; taps
        // on the footer are ignored. Request code 1 is the one onActivityResult checks.
        if (position > 1 && view != footerView) {
            Intent intent = new Intent(getPageContext(), TopicDetailActivity.class);
            intent.putExtra("topic_id", userTopicList.get(position - 2).getTopic_id());
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from a topic detail with RESULT_OK reloads the page from page 1.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    pageIndex = 1;
                    onPageLoad();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_topic_main_info_back:
                finish();
                break;
            case R.id.img_person_main_top_bg:
                // The single background URL fills the big, source and thumb fields of a
                // one-element gallery, which the browser opens at index 0.
                ArrayList<TopicGalleryModel> galleryList = new ArrayList<>();
                TopicGalleryModel galleryModel = new TopicGalleryModel();
                galleryModel.setBig_img(userMainModel.getBack_ground_img());
                galleryModel.setSource_img(userMainModel.getBack_ground_img());
                galleryModel.setThumb_img(userMainModel.getBack_ground_img());
                galleryList.add(galleryModel);
                ImageLoader.getInstance().showImageBrowser(getPageContext(), galleryList, 0);
                break;
            case R.id.llayout_person_main_follow:
                // The follow and fans lists open only when user_id equals home_user_id, i.e. on
                // one's own page; type 0 is used for the follow row and 1 for the fans row.
                if (getIntent().getStringExtra("user_id").equals(getIntent().getStringExtra("home_user_id"))) {
                    Intent intent = new Intent(getPageContext(), UserFansFollowListActivty.class);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                }
                break;
            case R.id.img_person_main_head:
                ArrayList<TopicGalleryModel> galleryList2 = new ArrayList<>();
                TopicGalleryModel galleryModel2 = new TopicGalleryModel();
                galleryModel2.setBig_img(userMainModel.getHead_img());
                galleryModel2.setSource_img(userMainModel.getHead_img());
                galleryModel2.setThumb_img(userMainModel.getHead_img());
                galleryList2.add(galleryModel2);
                ImageLoader.getInstance().showImageBrowser(getPageContext(), galleryList2, 0);
                break;
            case R.id.llayout_person_main_fans:
                if (getIntent().getStringExtra("user_id").equals(getIntent().getStringExtra("home_user_id"))) {
                    Intent intent = new Intent(getPageContext(), UserFansFollowListActivty.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
                break;
            case R.id.tv_topic_main_info_follow:
                // Sends the current state: "0" is sent as "0" and any other value as "1". The
                // model itself is flipped only after the server reports success.
                toggleFollow(userMainModel.getIs_focus().equals("0") ? "0" : "1", userMainModel.getUser_id());
                break;
            case R.id.img_topic_main_info_msg:
                startActivity(new Intent(getPageContext(), UserCommentListActivity.class));
                break;
        }
    }

    /**
     * 关注和取消关注
     */
    private void toggleFollow(final String isFocus, final String userId) {
        // The progress dialog is dismissed at the start of processHandlerMsg, whichever message
        // the thread sends back.
        ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);
        new Thread() {
            @Override
            public void run() {
                String json = TopicApi
                        .updateFollowState(userId, UserPrefs.getUserId(getPageContext()), isFocus);
                int code = ResponseParser.getResponseCode(json);
                String msg = MessageSender.getResponseMessage(json);
                if (100 == code) {
                    // 刷新数据
                    String new_isFocus = userMainModel.getIs_focus().equals("0") ? "1" : "0";
                    userMainModel.setIs_focus(new_isFocus);
                    MessageSender.sendHandlerMessage(getHandler(), 3, code, msg);
                } else {
                    // On failure is_focus is left unchanged, so the button keeps its old look.
                    MessageSender.sendErrorMessage(getHandler(), code, msg);
                }
            }
        }.start();
    }

    /**
     * 绑定用户信息
     */
    private void bindUserInfo() {
        // 判断是不是自己
        if (getIntent().getStringExtra("user_id").equals(getIntent().getStringExtra("home_user_id"))) {
            // 自己隐藏关注和消息按钮
            followButton.setVisibility(View.GONE);
            // The message button is hidden together with the follow button on one's own page and
            // shown with it on anyone else's.
            msgButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
            msgButton.setVisibility(View.VISIBLE);
            // "0" means not followed and shows the yellow add-follow style; any other value shows
            // the followed style. processHandlerMsg case 3 repeats the same styling.
            if ("0".equals(userMainModel.getIs_focus())) {
                followButton.setText(R.string.add_follow);
                followButton.setBackgroundResource(R.drawable.shape_bg_yellow_follow_90);
                followButton.setTextColor(getResources().getColor(R.color.black_text));
            } else {
                followButton.setText(R.string.have_follow);
                followButton.setBackgroundResource(R.drawable.shape_bg_blue_follow_gray_90);
                followButton.setTextColor(getResources().getColor(R.color.white_text));
            }
        }
        // 头部信息
        titleView.setText(userMainModel.getNick_name());
        // The background gets a 2:1 box: height is half the screen width, so a 1080 px wide screen
        // gives 540 px, matching the 2:1 placeholder image.
        int width = HHScreenUtils.getScreenWidth(getPageContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, width / 2);
        backgroundImage.setLayoutParams(params);
        ImageLoader.getInstance().loadImage(getPageContext(), R.drawable.default_img_2_1, userMainModel.getBack_ground_img(),
                backgroundImage);
        followCountView.setText(userMainModel.getFocus_count());
        fansCountView.setText(userMainModel.getFans_count());
        ImageLoader.getInstance().loadCircleImage(getPageContext(), R.drawable.default_head_circle, userMainModel.getHead_img(),
                headImage);
        nickNameView.setText(userMainModel.getNick_name());
        signatureView.setText(userMainModel.getSignature());
        // 是否有话题
        if (userMainModel.getTopic_list() != null && userMainModel.getTopic_list().size() > 0) {
            // The spacer is shown only when this response has at least one topic.
            marginView.setVisibility(View.VISIBLE);
        } else {
            marginView.setVisibility(View.GONE);
        }
        // 列表
        if (topicListView != null) {
            // Ends any pull-to-refresh animation before the list is rebuilt or extended.
            topicListView.onRefreshComplete();
        }

        // A null topic list counts as 0. Exactly 30 means a full page and enables the footer and
        // scroll paging.
        pageSize = userMainModel.getTopic_list() == null ? 0 : userMainModel.getTopic_list().size();
        // Removes the footer once a response is not a full page, so the loading footer disappears
        // after the last page arrives.
        if (footerView != null && topicListView.getFooterViewsCount() > 0 && pageSize != 30) {
            topicListView.removeFooterView(footerView);
        }
        loadedTopics = userMainModel.getTopic_list();
        if (loadedTopics == null) {
            // A missing list on page 1 switches the page to the failed state, overriding the
            // SUCCESS set just before bindUserInfo; on later pages it only shows a network-error
            // toast.
            if (pageIndex == 1) {
                changeLoadState(HHLoadState.FAILED);
            } else {
                ToastHelper.getInstance().showToastById(getPageContext(), R.string.hh_net_error);
            }
        } else if (loadedTopics.size() == 0) {
            if (pageIndex == 1) {
                // An empty first page installs a fresh empty adapter, so any topics shown before a
                // refresh are cleared.
                userTopicList = new ArrayList<>();
                topicAdapter = new UserTopicListAdapter(getPageContext(), userTopicList, this, 2);
                topicListView.setAdapter(topicAdapter);
                changeLoadState(HHLoadState.SUCCESS);
            } else {
                ToastHelper.getInstance().showToastById(getPageContext(), R.string.no_more_data);
            }
        } else {
            // Page 1 replaces the accumulated list rather than appending, so refresh and
            // detail-return reloads do not duplicate topics.
            if (pageIndex == 1) {
                changeLoadState(HHLoadState.SUCCESS);
                if (userTopicList == null) {
                    userTopicList = new ArrayList<>();
                } else {
                    userTopicList.clear();
                }
                userTopicList.addAll(loadedTopics);
                if (pageSize == 30) {
                    // The footer is added only for a full page and only when no footer is attached
                    // yet, and the same footer view is reused.
                    if (topicListView.getFooterViewsCount() == 0) {
                        // 判断是否需要设置底部
                        if (footerView == null) {
                            footerView = View.inflate(getPageContext(),
                                    R.layout.hh_include_footer, null);
                        }
                        topicListView.addFooterView(footerView);
                    }
                }
                topicAdapter = new UserTopicListAdapter(getPageContext(), userTopicList, this, 2);
                topicListView.setAdapter(topicAdapter);
            } else {
                // Later pages append to the existing list and refresh topicAdapter, which assumes
                // page 1 already created both.
                userTopicList.addAll(loadedTopics);
                topicAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void adapterViewClick(final int position, View view) {
        switch (view.getId()) {
            case R.id.tv_topic_del_report:
                // The author of the topic gets the delete flow; anyone else opens the report
                // screen with type "0" and the topic id.
                if (userTopicList.get(position).getUser_id().equals(UserPrefs.getUserId(getPageContext()))) {
                    deleteTopic(position);
                } else {
                    Intent intent = new Intent(getPageContext(), UserTopicListReportActivity.class);
                    intent.putExtra("type", "0");
                    intent.putExtra("key_id", userTopicList.get(position).getTopic_id());
                    startActivity(intent);
                }
                break;
            case R.id.img_topic_video_play:
                // Opens the topic's video with its cover image.
                AppHelper.openVideoWithImage(getPageContext(), userTopicList.get(position).getVideo_url(), "",
                        userTopicList.get(position).getVideo_img(), null);
                break;
        }
    }

    /**
     * 删除话题
     *
     * @param position
     */
    private void deleteTopic(final int position) {
        // The network call runs only after the user confirms in the dialog; cancelling just closes
        // the dialog.
        DialogHelper.showConfirmDialog(getPageContext(), getString(R.string.really_del),
                new HHDialogListener() {// 删除对话框
                    @Override
                    public void onClick(Dialog dialog, View v) {
                        dialog.dismiss();
                        ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting);
                        new Thread(new Runnable() {// 删除话题
                            @Override
                            public void run() {
                                // The topic id is read from userTopicList on the worker thread,
                                // using the position captured when the tap happened.
                                String json = TopicApi.requestDeleteTopic(userTopicList.get(position).getTopic_id(),
                                        UserPrefs.getUserId(getPageContext()));
                                int code = ResponseParser.getResponseCode(json);
                                String msg = MessageSender.getResponseMessage(json);
                                if (100 == code) {
                                    // The item is removed from the list only on success, on the UI
                                    // thread with the adapter's refresh in processHandlerMsg case 2.
                                    MessageSender.sendHandlerMessage(getHandler(), 2, code, position, msg);
                                } else {
                                    MessageSender.sendErrorMessage(getHandler(), code, msg);
                                }
                            }
                        }).start();
                    }
                }, new HHDialogListener() {// 取消删除对话框
                    @Override
                    public void onClick(Dialog dialog, View v) {
                        dialog.dismiss();
                    }
                }, true);
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // Every message, including errors, closes any progress dialog opened by toggleFollow or
        // deleteTopic.
        ToastHelper.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case 0:
                // arg1 carries the response code: 100 binds the data, -1 and 100001 are failures,
                // and any other code shows the no-data state.
                switch (msg.arg1) {
                    case 100:
                        changeLoadState(HHLoadState.SUCCESS);
                        bindUserInfo();
                        break;
                    case -1:
                    case 100001:
                        changeLoadState(HHLoadState.FAILED);
                        break;
                    default:
                        changeLoadState(HHLoadState.NODATA);
                        break;
                }
                break;
            case 2:// 删除话题
                ToastHelper.getInstance().showToastMessage(getPageContext(), msg.obj.toString());
                // arg2 is the adapter position sent from deleteTopic; the row is removed here on
                // the UI thread before the adapter is notified.
                userTopicList.remove(msg.arg2);
                topicAdapter.notifyDataSetChanged();
                break;
            case 3:// 关注和取消关注
                ToastHelper.getInstance().showToastMessage(getPageContext(), msg.obj.toString());
                // Marks the result as OK so the screen that opened this page can tell that the
                // follow state changed.
                setResult(RESULT_OK);
                if ("0".equals(userMainModel.getIs_focus())) {
                    followButton.setText(R.string.add_follow);
                    followButton.setBackgroundResource(R.drawable.shape_bg_yellow_follow_90);
                    followButton.setTextColor(getResources().getColor(R.color.black_text));
                } else {
                    followButton.setText(R.string.have_follow);
                    followButton.setBackgroundResource(R.drawable.shape_bg_blue_follow_gray_90);
                    followButton.setTextColor(getResources().getColor(R.color.white_text));
                }
                break;

        }
    }

    //刷新事件
    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads from the first page; bindUserInfo then replaces the list.
        pageIndex = 1;
        onPageLoad();
    }

    //滑动监听
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The next page loads only if the last response was full (30 topics), the last visible
        // topic is the adapter's last row, and scrolling has stopped. For example, with 30 topics
        // and lastVisibleIndex 30, stopping the scroll requests page 2.
        if (pageSize == 30 && lastVisibleIndex == topicAdapter.getCount()
                && scrollState == SCROLL_STATE_IDLE) {
            pageIndex++;
            onPageLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        topicListView.setFirstVisibleItem(firstVisibleItem);
        // Counts topic rows up to the bottom of the screen by removing header and footer rows from
        // the visible range. For example, first 25 + visible 8 − 2 headers − 1 footer gives 30.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - topicListView.getHeaderViewsCount()
                - topicListView.getFooterViewsCount();
        // Distance the header has scrolled above the list top: 0 or less while it is fully in
        // view.
        int headerViewTop = 0 - headerView.getTop();
        if (headerViewTop <= 0) {
            topBarView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        } else if (headerViewTop > 0 && headerViewTop <= HHDensityUtils.dip2px(getPageContext(), 48.0F)) {
            // Alpha grows in proportion to scroll over the first 48 dp. At a density of 3, 48 dp
            // is 144 px, so a 72 px scroll gives 0.5 × 255 = 127.5, cast to 127.
            float value = (float) (headerViewTop) / HHDensityUtils.dip2px(getPageContext(), 48.0F)
                    * 255;
            topBarView.setBackgroundColor(Color.argb((int) value, 53, 121, 246));
        } else {
            // Past 48 dp of scroll the title bar stays fully opaque blue.
            topBarView.setBackgroundColor(Color.argb(255, 53, 121, 246));
        }
    }
}
