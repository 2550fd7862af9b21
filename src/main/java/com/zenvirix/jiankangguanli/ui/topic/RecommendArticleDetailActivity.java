/*
 * Shows one recommended article: a header with a 2:1 cover image, title and expandable abstract,
 * followed by a refreshable list of its topics loaded in pages. onPageLoad fetches the current
 * pageNum on a background thread. processHandlerMsg maps the response code to a load state and, on
 * success, calls showArticle, which rebuilds the list on page 1 and appends on later pages.
 * Pull-to-refresh and an OK result from a topic detail reset pageNum to 1, while stopping at the
 * end of a full page requests the next one. Scrolling also fades in the custom title bar over the
 * first 48dp.
 */
package com.zenvirix.jiankangguanli.ui.topic;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huahan.hhbaseutils.JsonParser;
import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.adapter.HHMultiItemRowListAdapter;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.ui.HHBaseDataActivity;
import com.huahan.hhbaseutils.view.refreshlist.HHRefreshListView;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.adapter.community.CommunityTopTopicListAdapter;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.api.TopicApi;
import com.zenvirix.jiankangguanli.model.comunity.RecommendArticleListModel;
import com.zenvirix.jiankangguanli.model.comunity.TopTopicModel;
import com.zenvirix.jiankangguanli.model.comunity.TopicGalleryModel;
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
 * 文章详情
 *
 */
public class RecommendArticleDetailActivity extends HHBaseDataActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, HHRefreshListView.OnRefreshListener {
    private HHRefreshListView listView;
    private ImageView backButton;
    private View titleBar;
    /**
     * Last successfully parsed page; it is only replaced when the response code is 100, and
     * showArticle and the cover click read it.
     */
    private RecommendArticleListModel articleModel;
    private View headerView;
    private View footerView;
    private ImageView bgImage;
    private ExpandableTextView descText;
    private ImageView expandImage;
    private TextView marginText;
    private TextView titleText;
    /**
     * Topics of the page just loaded; a null value is treated as a failed page.
     */
    private List<TopTopicModel> topicModels;
    /**
     * All topics shown so far. The adapter wraps this list, so later pages are appended and
     * notified without building a new adapter.
     */
    private List<TopTopicModel> topics;
    private HHMultiItemRowListAdapter adapter;
    /**
     * 1-based page sent by loadArticle; onRefresh and onActivityResult reset it to 1.
     */
    private int pageNum = 1;
    /**
     * Size of the last loaded page. Exactly 30 is taken to mean more pages exist, which controls
     * the footer and onScrollStateChanged.
     */
    private int pageSize = 0;
    /**
     * Count of data rows up to the last visible one, recomputed in onScroll and compared with the
     * adapter count.
     */
    private int lastVisibleItem = 0;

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
        setPageTitle(R.string.recommended_article);
        return false;
    }

    @Override
    public void onPageLoad() {
        // Reached on first load and from onRefresh, onScrollStateChanged and onActivityResult,
        // always with the current pageNum.
        loadArticle();
    }

    /**
     * 获取文章详情的接口
     */
    private void loadArticle() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Sends the user id, pageNum and the "topic_class_id" extra. Whatever the response
                // code is, it is forwarded as arg1 of message 0.
                String json = TopicApi.getRecommendArticleDetail(UserPrefs.getUserId(getPageContext()), pageNum, getIntent().getStringExtra("topic_class_id"));
                int code = ResponseParser.getResponseCode(json);
                if (100 == code) {
                    articleModel = JsonParser.parseModel(RecommendArticleListModel.class, json);
                }
                MessageSender.sendHandlerMessage(getHandler(), 0, code, "");
            }
        }).start();
    }

    @Override
    public View initView() {
        View contentView = View.inflate(getPageContext(), R.layout.activity_recommend_article_info, null);
        listView = getViewByID(contentView, R.id.lv_article_main_list);
        backButton = getViewByID(contentView, R.id.img_topic_article_info_back);
        titleBar = getViewByID(contentView, R.id.ll_article_mp_top);
        headerView = View.inflate(getPageContext(), R.layout.view_article_info_top_view, null);
        bgImage = getViewByID(headerView, R.id.img_article_info_bg);
        descText = getViewByID(headerView, R.id.tv_article_desc);
        expandImage = getViewByID(headerView, R.id.img_article_check_all);
        marginText = getViewByID(headerView, R.id.tv_article_info_margn);
        titleText = getViewByID(headerView, R.id.tv_article_info_title);
        // Added in initView, before showArticle sets an adapter, so the header sits above the
        // topic rows.
        listView.addHeaderView(headerView);
        listView.setDividerHeight(0);
        return contentView;
    }

    @Override
    public void initValues() {
        // Clears the default title bar; the layout's own titleBar and backButton take its place.
        getBaseTopLayout().removeAllViews();
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(this);
        expandImage.setOnClickListener(this);
        bgImage.setOnClickListener(this);
        listView.setOnRefreshListener(this);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        // The arrow follows the text state: up when expanded, down when shrunk, and hidden when
        // the abstract needs no expanding.
        descText.setExpandListener(new ExpandableTextView.ExpandListener() {
            @Override
            public void onExpand(ExpandableTextView view) {
                expandImage.setVisibility(View.VISIBLE);
                expandImage.setImageResource(R.drawable.up_show);
            }

            @Override
            public void onShrink(ExpandableTextView view) {
                expandImage.setVisibility(View.VISIBLE);
                expandImage.setImageResource(R.drawable.down_show);
            }

            @Override
            public void onNoExpand(ExpandableTextView view) {
                expandImage.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view == headerView || view == footerView) {
            return;
        }
        Intent intent = new Intent(getPageContext(), TopicDetailActivity.class);
        intent.putExtra("topic_id", topics.get(position).getTopic_id());
        // Request code 1. When the detail screen returns RESULT_OK, the page reloads from page 1.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK reloads; pageNum is reset so the list is rebuilt from
        // page 1.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    pageNum = 1;
                    onPageLoad();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_topic_article_info_back:
                finish();
                break;
            case R.id.img_article_info_bg:
                // Opens the image browser on a one-image list whose big, source and thumb images
                // are all the article's big_img, starting at index 0.
                ArrayList<TopicGalleryModel> imageList = new ArrayList<TopicGalleryModel>();
                TopicGalleryModel model = new TopicGalleryModel();
                model.setBig_img(articleModel.getBig_img());
                model.setSource_img(articleModel.getBig_img());
                model.setThumb_img(articleModel.getBig_img());
                imageList.add(model);
                ImageLoader.getInstance().showImageBrowser(getPageContext(), imageList, 0);
                break;
            case R.id.img_article_check_all:
                // Only registers this activity as the click listener of descText.
                descText.setOnClickListener(this);
                break;
        }
    }

    /**
     * 展示文章信息的方法
     */
    private void showArticle() {
        int screenWidth = HHScreenUtils.getScreenWidth(getPageContext());
        // 设置屏幕的比例，用来放大背景图
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, screenWidth / 2);
        // Example: on a 1080px-wide screen the cover becomes 540px high, a 2:1 box.
        bgImage.setLayoutParams(layoutParams);
        // 加载背景图片
        ImageLoader.getInstance().loadImage(getPageContext(), R.drawable.default_img_2_1, articleModel.getBig_img(), bgImage);
        // 设置文章题目
        titleText.setText(articleModel.getTopic_class_name());
        // 设置文章引导语
        descText.setInitText(articleModel.getTopic_class_abstract().trim());
        // 判断是否包含话题，设置话题引导语
        if (articleModel.getTopic_list() != null && articleModel.getTopic_list().size() > 0) {
            marginText.setVisibility(View.VISIBLE);
        } else {
            marginText.setVisibility(View.GONE);
        }
        if (listView != null) {
            // Ends the pull-to-refresh animation for every shown page, including pages loaded by
            // scrolling.
            listView.onRefreshComplete();
        }
        // A missing topic list counts as 0.
        pageSize = articleModel.getTopic_list() == null ? 0 : articleModel.getTopic_list().size();
        if (footerView != null && listView.getFooterViewsCount() > 0) {
            // The footer stays only while pages are full; a page of 29 or 0 topics removes it.
            if (pageSize != 30) {
                listView.removeFooterView(footerView);
            }
        }
        topicModels = articleModel.getTopic_list();
        if (null == topicModels) {
            // With a null list, page 1 switches to the failed state, while later pages keep what
            // is shown and only toast a network error.
            if (pageNum == 1) {
                changeLoadState(HHLoadState.FAILED);
            } else {
                ToastHelper.getInstance().showToastById(getPageContext(), R.string.hh_net_error);
            }
        } else if (topicModels.size() == 0) {
            // An empty first page still installs an empty adapter, which clears any earlier list;
            // an empty later page only toasts.
            if (pageNum == 1) {
                topics = new ArrayList<TopTopicModel>();
                CommunityTopTopicListAdapter hotAdapter = new CommunityTopTopicListAdapter(getPageContext(), topics);
                adapter = new HHMultiItemRowListAdapter(getPageContext(), hotAdapter, 2, HHDensityUtils.dip2px(getPageContext(), 10.0f), this);
                listView.setAdapter(adapter);
                changeLoadState(HHLoadState.SUCCESS);
            } else {
                ToastHelper.getInstance().showToastById(getPageContext(), R.string.no_more_data);
            }
        } else {
            // On page 1, topics is refilled rather than replaced, and a new adapter is built over
            // it.
            if (pageNum == 1) {
                changeLoadState(HHLoadState.SUCCESS);
                if (topics == null) {
                    topics = new ArrayList<>();
                } else {
                    topics.clear();
                }
                topics.addAll(topicModels);
                // 判断是否有下一页如果有，添加加载更多
                if (pageSize == 30 && listView.getFooterViewsCount() == 0) {
                    if (null == footerView) {
                        footerView = View.inflate(getPageContext(), R.layout.hh_include_footer, null);
                    }
                    listView.addFooterView(footerView);
                }
                CommunityTopTopicListAdapter hotAdapter = new CommunityTopTopicListAdapter(getPageContext(), topics);
                adapter = new HHMultiItemRowListAdapter(getPageContext(), hotAdapter, 2, HHDensityUtils.dip2px(getPageContext(), 10.0f), this);
                listView.setAdapter(adapter);
            } else {
                topics.addAll(topicModels);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void processHandlerMsg(Message msg) {
        ToastHelper.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case 0:
                // Codes -1 and 100001 show the failed state, 100 shows the content, and any other
                // code shows no data. SUCCESS is set before showArticle, which can still switch to
                // FAILED when the topic list is null.
                switch (msg.arg1) {
                    case -1:
                    case 100001:
                        changeLoadState(HHLoadState.FAILED);
                        break;
                    case 100:
                        changeLoadState(HHLoadState.SUCCESS);
                        showArticle();
                        break;
                    default:
                        changeLoadState(HHLoadState.NODATA);
                        break;
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        pageNum = 1;
        onPageLoad();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page when the last page was full, the data rows are scrolled to their end
        // and scrolling has stopped. pageSize is tested first, so adapter is only read after a
        // full page has been shown. Example: with adapter.getCount() 15 and lastVisibleItem 15 at
        // idle, pageNum goes from 1 to 2.
        if (pageSize == 30 && lastVisibleItem == adapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            pageNum++;
            onPageLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        listView.setFirstVisibleItem(firstVisibleItem);
        // Removes header and footer from the count. Example: first 5, 12 visible, one header and
        // one footer give 5 + 12 - 1 - 1 = 15.
        lastVisibleItem = firstVisibleItem + visibleItemCount - listView.getHeaderViewsCount() - listView.getFooterViewsCount();

        // How far the header has moved up; 0 or less while it sits at the top.
        int scrollDistance = 0 - headerView.getTop();
        // 设置上方距离为0的时候标题完全透明
        if (scrollDistance <= 0) {
            titleBar.setBackgroundColor(Color.argb(0, 0, 0, 0));
        } else if (scrollDistance > 0 && scrollDistance <= HHDensityUtils.dip2px(getPageContext(), 48)) {
            // 设置一个透明度的百分比用来表示透明度
            float instanceProportion = (float) scrollDistance / (float) HHDensityUtils.dip2px(getPageContext(), 48) * 255;
            // Alpha rises linearly from 0 to 255 over 48dp. Example at density 3: 48dp is 144px,
            // so 72px scrolled gives 72 / 144 * 255 = 127.5, cast to 127.
            titleBar.setBackgroundColor(Color.argb((int) instanceProportion, 53, 121, 246));
        } else {
            // 大于48dp时标题完全显示
            titleBar.setBackgroundColor(Color.argb(255, 53, 121, 246));
        }
    }
}
