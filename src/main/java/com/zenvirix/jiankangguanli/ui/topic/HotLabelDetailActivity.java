/*
 * Shows one label's page: a header with its image, name and expandable description, followed by a
 * paged list of its topics. loadData fetches page pageNum on a worker thread and keeps the parsed
 * model only when the code is 100. Handler message 0 then calls bindLabel, which fills the header
 * and either replaces the list (page 1) or appends to it (later pages). A page of exactly 30
 * topics counts as full; only then is a footer kept and the next page fetched when scrolling stops
 * at the end. Pull-to-refresh and OK results from the detail and add screens go back to page 1.
 * Deleting one's own topic runs on a worker, and the row is removed on message 2. Scrolling also
 * fades in the title bar's background.
 */
package com.zenvirix.jiankangguanli.ui.topic;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.zenvirix.jiankangguanli.model.comunity.HotLabelListModel;
import com.zenvirix.jiankangguanli.model.comunity.TopicGalleryModel;
import com.zenvirix.jiankangguanli.model.comunity.UserTopicListModel;
import com.zenvirix.jiankangguanli.utils.AppHelper;
import com.zenvirix.jiankangguanli.utils.DialogHelper;
import com.zenvirix.jiankangguanli.utils.MessageSender;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.zenvirix.jiankangguanli.utils.image.ImageLoader;
import com.zenvirix.jiankangguanli.view.ExpandableTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import com.huahan.hhbaseutils.HHDensityUtils;
import com.huahan.hhbaseutils.HHScreenUtils;

/**
 * 话题列表
 */
public class HotLabelDetailActivity extends HHBaseDataActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, HHRefreshListView.OnRefreshListener, AdapterViewClickListener {

    /* views */
    private HHRefreshListView listView;
    /**
     * List header whose top offset drives the title bar fade in onScroll.
     */
    private View headerView;
    /**
     * Loading footer, inflated once when first needed; it stays attached only while the last page
     * was full.
     */
    private View footerView;

    /**
     * Title bar laid over the content; its background alpha follows the scroll distance.
     */
    private View titleBar;
    private TextView topicTitle;
    private ImageView backButton;
    private TextView nameText;
    private ExpandableTextView descText;
    private ImageView bgImage;
    private ImageView expandButton;
    private TextView marginText;

    /*net data*/
    private int pageNum = 1;

    /**
     * Last parsed response, written on the loader thread and read on the UI thread; it holds only
     * the current page's topics.
     */
    private HotLabelListModel labelInfo;
    /**
     * Topic list taken from the last response, used by bindLabel to choose between replacing and
     * appending.
     */
    private List<UserTopicListModel> topicModels;

    /* adapter data*/
    private List<UserTopicListModel> topicList;
    /**
     * Recreated on each page-1 bind; later pages only notify it.
     */
    private UserTopicListAdapter topicAdapter;
    /**
     * Size of the last page received; a value of 30 enables the footer and next-page loading.
     */
    private int loadedCount = 0;
    /**
     * Last visible row index with header and footer rows subtracted, comparable with the adapter's
     * count.
     */
    private int lastVisibleIndex = 0;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * The title comes from the intent extra label_name.
     */
    @Override
    public boolean initOnCreate() {
        setPageTitleText(getIntent().getStringExtra("label_name"));
        return false;
    }

    @Override
    public void onPageLoad() {
        loadData();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The label id is read from the intent on every call and sent together with the
                // current pageNum.
                String userId = UserPrefs.getUserId(getPageContext());
                String result = TopicApi.getHotLabelTopicList(userId, pageNum, getIntent().getStringExtra("topic_label_id"));
                int responseCode = ResponseParser.getResponseCode(result);
                if (100 == responseCode) {
                    labelInfo = JsonParser.parseModel(HotLabelListModel.class, result);
                }
                // processHandlerMsg reads the response code from arg1 of message 0.
                MessageSender.sendHandlerMessage(getHandler(), 0, responseCode, "");
            }
        }).start();
    }

    @Override
    public View initView() {
        // The header is attached here, before bindLabel sets any adapter.
        View view = View.inflate(getPageContext(), R.layout.activity_recommend_article_info, null);
        listView = (HHRefreshListView) getViewByID(view, R.id.lv_article_main_list);
        backButton = (ImageView) getViewByID(view, R.id.img_topic_article_info_back);
        titleBar = (View) getViewByID(view, R.id.ll_article_mp_top);
        topicTitle = (TextView) getViewByID(view, R.id.tv_topic_article_title);

        headerView = View.inflate(getPageContext(), R.layout.view_article_info_top_view, null);
        bgImage = (ImageView) getViewByID(headerView, R.id.img_article_info_bg);
        descText = (ExpandableTextView) getViewByID(headerView, R.id.tv_article_desc);
        expandButton = (ImageView) getViewByID(headerView, R.id.img_article_check_all);
        marginText = (TextView) getViewByID(headerView, R.id.tv_article_info_margn);
        nameText = (TextView) getViewByID(headerView, R.id.tv_article_info_title);

        listView.addHeaderView(headerView);
        listView.setDividerHeight(0);
        return view;
    }

    @Override
    public void initValues() {
        // The base top bar is emptied so the layout's own title bar is used. A floating publish
        // button is then placed 40dp above the bottom and 15dp from the right.
        getBaseTopLayout().removeAllViews();
        ImageView addBtn = new ImageView(getPageContext());
        addBtn.setImageResource(R.drawable.pubilish);
        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        lp.bottomMargin = HHDensityUtils.dip2px(getPageContext(), 40);
        lp.rightMargin = HHDensityUtils.dip2px(getPageContext(), 15);
        addBtn.setLayoutParams(lp);
        getBaseContainerLayout().addView(addBtn);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getPageContext(), TopicAddActivity.class);
                // The add screen receives the label name; a result for request 3 reloads page 1 in
                // onActivityResult.
                intent.putExtra("label", labelInfo.getTopic_label_name());
                startActivityForResult(intent, 3);
            }
        });
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(this);
        bgImage.setOnClickListener(this);
        expandButton.setOnClickListener(this);
        listView.setOnRefreshListener(this);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        // The arrow points up when expanded and down when shrunk; it is hidden when the
        // description needs no expanding.
        descText.setExpandListener(new ExpandableTextView.ExpandListener() {
            @Override
            public void onExpand(ExpandableTextView view) {
                expandButton.setVisibility(View.VISIBLE);
                expandButton.setImageResource(R.drawable.up_show);
            }

            @Override
            public void onShrink(ExpandableTextView view) {
                expandButton.setVisibility(View.VISIBLE);
                expandButton.setImageResource(R.drawable.down_show);
            }

            @Override
            public void onNoExpand(ExpandableTextView view) {
                expandButton.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The first two list positions are header rows, so a topic sits at position - 2. Taps on
        // the headers and the footer are ignored.
        if (position > 1 && view != footerView) {
            Intent intent = new Intent(getPageContext(), TopicDetailActivity.class);
            intent.putExtra("topic_id", topicList.get(position - 2).getTopic_id());
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is the OK result; results from both the topic detail (1) and the add screen (3) reset
        // to page 1 and reload.
        if (resultCode == -1) {
            switch (requestCode) {
                case 1:
                    pageNum = 1;
                    onPageLoad();// 如果数据有修改，则刷新页面
                    break;
                case 3:
                    pageNum = 1;
                    onPageLoad();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.img_topic_article_info_back:
                finish();
                break;
            case R.id.img_article_info_bg:
                // The label image becomes one gallery entry that uses the same URL for big, source
                // and thumb, and the browser opens at index 0.
                ArrayList<TopicGalleryModel> urls = new ArrayList<>();
                TopicGalleryModel gallery = new TopicGalleryModel();
                gallery.setBig_img(labelInfo.getLabel_img());
                gallery.setSource_img(labelInfo.getLabel_img());
                gallery.setThumb_img(labelInfo.getLabel_img());
                urls.add(gallery);
                ImageLoader.getInstance().showImageBrowser(getPageContext(), urls, 0);
                break;
            case R.id.img_article_check_all:
                descText.toggle();
                break;
            default:
                break;
        }
    }

    /**
     * 绑定界面显示标签
     */
    private void bindLabel() {
        // The header is refilled on every successful load, including later pages.
        topicTitle.setText(labelInfo.getTopic_label_name());

        int width = HHScreenUtils.getScreenWidth(getPageContext());
        // The image height is half the screen width, giving a 2:1 frame; for example, 1080 px wide
        // gives 540 px tall.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, width / 2);
        bgImage.setLayoutParams(lp);
        ImageLoader.getInstance().loadImage(getPageContext(), R.drawable.default_img_2_1, labelInfo.getLabel_img(), bgImage);
        nameText.setText(labelInfo.getTopic_label_name());
        descText.setInitText(labelInfo.getLabel_desc().trim());

        // Ends any pull-to-refresh animation before the list changes.
        if (listView != null) listView.onRefreshComplete();
        loadedCount = labelInfo.getTopic_list() == null ? 0 : labelInfo.getTopic_list().size();
        // A partial page removes the footer: 12 topics remove it, while 30 keep it.
        if (footerView != null && listView.getFooterViewsCount() > 0 && loadedCount != 30) {
            listView.removeFooterView(footerView);
        }
        if (labelInfo.getTopic_list() != null && labelInfo.getTopic_list().size() > 0) {
            marginText.setVisibility(View.VISIBLE);
        } else {
            marginText.setVisibility(View.GONE);
        }
        topicModels = labelInfo.getTopic_list();
        // A missing list marks failure on page 1 and shows a network toast on later pages.
        if (topicModels == null) {
            if (pageNum == 1) {
                changeLoadState(HHLoadState.FAILED);
            } else {
                ToastHelper.getInstance().showToastById(getPageContext(), R.string.hh_net_error);
            }
        } else if (topicModels.size() == 0) {
            // An empty first page still shows success, with an empty adapter; an empty later page
            // only shows a no-more-data toast.
            if (pageNum == 1) {
                changeLoadState(HHLoadState.SUCCESS);
                topicList = new ArrayList<UserTopicListModel>();
                topicAdapter = new UserTopicListAdapter(getPageContext(), topicList, this, 1);
                listView.setAdapter(topicAdapter);
            } else {
                ToastHelper.getInstance().showToastById(getPageContext(), R.string.no_more_data);
            }
        } else {
            if (pageNum == 1) {
                changeLoadState(HHLoadState.SUCCESS);
                // Page 1 reuses the existing list object, clearing it before adding the new
                // topics.
                if (topicList == null) {
                    topicList = new ArrayList<UserTopicListModel>();
                } else {
                    topicList.clear();
                }
                topicList.addAll(topicModels);

                // The footer is added only for a full page when none is attached.
                if (loadedCount == 30 && listView.getFooterViewsCount() == 0) {
                    if (footerView == null) {
                        footerView = View.inflate(getPageContext(), R.layout.hh_include_footer, null);
                    }
                    listView.addFooterView(footerView);
                }
                topicAdapter = new UserTopicListAdapter(getPageContext(), topicList, this, 1);
                listView.setAdapter(topicAdapter);
            } else {//页码不为1
                // Later pages append to the same list the adapter already holds.
                topicList.addAll(topicModels);
                topicAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void adapterViewClick(int position, View view) {
        switch (view.getId()) {
            case R.id.tv_topic_del_report://删除/举报
                // A topic owned by the current user can be deleted; anyone else's opens the report
                // screen with type "0" and the topic id.
                if (topicList.get(position).getUser_id().equals(UserPrefs.getUserId(getPageContext()))) {
                    deleteTopic(position);// 删除用户自己的话题
                } else {// 举报
                    Intent intent = new Intent(getPageContext(), UserTopicListReportActivity.class);
                    intent.putExtra("type", "0");
                    intent.putExtra("key_id", topicList.get(position).getTopic_id());
                    startActivity(intent);
                }
                break;
            case R.id.img_topic_video_play:
                // Plays the topic's video, passing its preview image.
                AppHelper.openVideoWithImage(getPageContext(), topicList.get(position).getVideo_url(), "", topicList.get(position).getVideo_img(), null);
                break;
            default:
                break;
        }
    }

    /**
     * 删除话题
     *
     * @param position
     */
    private void deleteTopic(final int position) {
        // Cancelling only closes the dialog. Confirming shows a progress dialog and sends the
        // delete request on a worker thread.
        DialogHelper.showConfirmDialog(getPageContext(), getString(R.string.really_del), new HHDialogListener() {
            @Override
            public void onClick(Dialog dialog, View v) {
                dialog.dismiss();
                ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The position captured when the dialog opened is read from topicList on
                        // the worker thread.
                        String result = TopicApi.requestDeleteTopic(topicList.get(position).getTopic_id(), UserPrefs.getUserId(getPageContext()));
                        int responseCode = ResponseParser.getResponseCode(result);
                        String msg = MessageSender.getResponseMessage(result);
                        if (100 == responseCode) {
                            // The row is removed and the adapter refreshed on the UI thread in
                            // processHandlerMsg.
                            MessageSender.sendHandlerMessage(getHandler(), 2, responseCode, position, msg);
                        } else {
                            MessageSender.sendErrorMessage(getHandler(), responseCode, msg);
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
    public void processHandlerMsg(Message msg) {
        // Dismissing first also closes the progress dialog opened by deleteTopic.
        ToastHelper.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case 0:
                switch (msg.arg1) {
                    case -1://网络异常
                    case 100001:
                        changeLoadState(HHLoadState.FAILED);
                        break;
                    case 100:
                        changeLoadState(HHLoadState.SUCCESS);
                        bindLabel();
                        break;

                    default://暂无数据
                        changeLoadState(HHLoadState.NODATA);
                        break;
                }
                break;
            case 2:
                // Message 2 carries the server message in obj and the deleted row's position in
                // arg2.
                ToastHelper.getInstance().showToastMessage(getPageContext(), msg.obj.toString());
                topicList.remove(msg.arg2);
                topicAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always restarts from page 1.
        pageNum = 1;
        onPageLoad();
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The next page loads only when the last page was full, scrolling has stopped, and the
        // last visible topic is the adapter's last. With 30 topics, 2 headers and 1 footer, first
        // item 26 and 7 visible rows give 26 + 7 − 2 − 1 = 30, which triggers page 2.
        if (loadedCount == 30 && lastVisibleIndex == topicAdapter.getCount() &&
                scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 如果所有条目用完，且已加载最后一个条目
            pageNum++;
            onPageLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        listView.setFirstVisibleItem(firstVisibleItem);
        // Header and footer rows are subtracted so the value can match topicAdapter.getCount() in
        // onScrollStateChanged.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - listView.getHeaderViewsCount() - listView.getFooterViewsCount();

        // Pixels the header has scrolled above the top of the list; the value is 0 or negative
        // while it is not scrolled up.
        int distance = 0 - headerView.getTop();
        if (distance <= 0) {//头部未向上滚动，标题栏透明
            titleBar.setBackgroundColor(Color.argb(0, 0, 0, 0));
        } else if (distance > 0 && distance <= HHDensityUtils.dip2px(getPageContext(), 48)) {
            // Alpha rises linearly over the first 48dp; at 3x density, 48dp is 144 px, so 72 px
            // gives scale 0.5 and alpha 127.
            float scale = (float) distance / HHDensityUtils.dip2px(getPageContext(), 48);
            float alpha = 255 * scale;
            titleBar.setBackgroundColor(Color.argb((int) alpha, 53, 121, 246));
        } else {
            // Beyond 48dp of scroll, the title bar is fully opaque.
            titleBar.setBackgroundColor(Color.argb(255, 53, 121, 246));
        }
    }
}
