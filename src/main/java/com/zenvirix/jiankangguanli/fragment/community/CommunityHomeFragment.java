/*
 * Builds the community home screen: a pull-to-refresh topic list whose header holds an advert
 * banner, shortcut entries and two horizontal galleries, plus a floating publish button.
 * loadHomeData fetches one page on a worker thread, stores the parsed result in homeModel and
 * posts a message whose arg1 is the response code. processHandlerMsg reacts on the handler thread,
 * and on code 100 bindHomeData rebuilds the header and either replaces or extends topicList
 * depending on pageNumber. Pull-to-refresh, login and publish results reset pageNumber to 1, while
 * scrolling to the end of a full page increments it. Most entries send a logged-out user to the
 * login screen first.
 */
package com.zenvirix.jiankangguanli.fragment.community;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huahan.hhbaseutils.adapter.HHMultiItemRowListAdapter;
import com.huahan.hhbaseutils.frag.HHBaseDataFragment;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.JsonParser;
import com.huahan.hhbaseutils.view.refreshlist.HHRefreshListView;
import com.huahan.hhbaseutils.ToastHelper;
import com.zenvirix.huahansoftcustomviewutils.banner.holder.BannerHolderCreator;
import com.zenvirix.huahansoftcustomviewutils.banner.holder.BannerViewHolder;
import com.zenvirix.huahansoftcustomviewutils.banner.view.BannerView;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.adapter.community.CommunityHotLabelGalleryAdapter;
import com.zenvirix.jiankangguanli.adapter.community.CommunityRecommendArticleGalleryAdapter;
import com.zenvirix.jiankangguanli.adapter.community.CommunityTopTopicListAdapter;
import com.zenvirix.jiankangguanli.api.TopicApi;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.base.BaseKeyWordsSearchActivity;
import com.zenvirix.jiankangguanli.model.comunity.ComunityHomeModel;
import com.zenvirix.jiankangguanli.model.comunity.RecommendArticleModel;
import com.zenvirix.jiankangguanli.model.comunity.TopTopicModel;
import com.zenvirix.jiankangguanli.ui.topic.TopicAddActivity;
import com.zenvirix.jiankangguanli.ui.topic.TopicDetailActivity;
import com.zenvirix.jiankangguanli.ui.topic.TopicUserMainActivity;
import com.zenvirix.jiankangguanli.ui.topic.UserCommentListActivity;
import com.zenvirix.jiankangguanli.ui.topic.UserTopicListActivity;
import com.zenvirix.jiankangguanli.ui.user.login.UserLoginMainActivity;
import com.zenvirix.jiankangguanli.utils.banner.BannerItemClickListener;
import com.zenvirix.jiankangguanli.utils.banner.BannerImageLoader;
import com.zenvirix.jiankangguanli.utils.image.ImageLoader;
import com.zenvirix.jiankangguanli.utils.MessageSender;
import com.zenvirix.jiankangguanli.utils.UserPrefs;

import java.util.ArrayList;
import java.util.List;
import com.huahan.hhbaseutils.HHDensityUtils;
import com.huahan.hhbaseutils.HHScreenUtils;

/**
 * 社区主页面
 */
public class CommunityHomeFragment extends HHBaseDataFragment implements
		View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, HHRefreshListView.OnRefreshListener {

	/**
	 * Header shortcut entries plus the search box in the top bar; each one is routed through
	 * onClick by its view id.
	 */
	private TextView searchText, mostNewText, attentionText, collectionText,
			commentText, mineText;
	private BannerView bannerView;
	private RecyclerView hotLabelList;
	private RecyclerView recommendArticleList;
	private HHRefreshListView topicListView;
	/**
	 * Bar laid over the list; its background fades in as the header scrolls away, see onScroll.
	 */
	private View topBarLayout;
	/**
	 * Latest parsed response. It is written by the worker thread in loadHomeData and read by
	 * bindHomeData once the handler message arrives, and it keeps its previous value when the
	 * response code is not 100.
	 */
	private ComunityHomeModel homeModel;
	/**
	 * Topics gathered across pages that back topicAdapter; it is cleared on page 1 and appended to
	 * on later pages.
	 */
	private List<TopTopicModel> topicList;
	/**
	 * Topics from the latest response only.
	 */
	private List<TopTopicModel> topTopics;
	private CommunityHotLabelGalleryAdapter hotLabelAdapter;
	private CommunityRecommendArticleGalleryAdapter recommendArticleAdapter;
	private HHMultiItemRowListAdapter topicAdapter;
	private View headerView;
	private View footerView;
	/**
	 * Page requested next; it starts at 1 and is reset to 1 by refresh, login and publish.
	 */
	private int pageNumber = 1;
	/**
	 * Number of topics in the last response; only a full page of 30 enables the load-more footer
	 * and loading the next page.
	 */
	private int pageSize = 0;
	/**
	 * Count of visible list rows minus header and footer views, computed in onScroll and compared
	 * with the adapter count to detect the end of the list.
	 */
	private int lastVisibleIndex = 0;

	@Override
	public boolean initOnCreate() {
		// Clears the base top bar; this screen has its own top bar inside its layout.
		getBaseTopLayout().removeAllViews();
		// Tapping the no-data view only switches the state back to loading.
		getLoadViewManager().setLoadStateClickListener(HHLoadState.NODATA, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeLoadState(HHLoadState.LOADING);
			}
		}, false);
		return false;
	}

	@Override
	public void onPageLoad() {
		loadHomeData();
	}

	@Override
	public View initView() {
		View view = View.inflate(getPageContext(),
				R.layout.fragment_community_home, null);
		topicListView = getViewByID(view, R.id.lv_top_topic_list);
		topBarLayout = getViewByID(view, R.id.ll_mp_top);
		searchText = getViewByID(view, R.id.tv_mp_search);

		headerView = View.inflate(getPageContext(),
				R.layout.fragment_community_home_topview, null);
		bannerView = getViewByID(headerView, R.id.banner_mp_advert);
		mostNewText = getViewByID(headerView, R.id.tv_community_most_new);
		attentionText = getViewByID(headerView, R.id.tv_community_attention);
		collectionText = getViewByID(headerView, R.id.tv_community_collection);
		commentText = getViewByID(headerView, R.id.tv_community_comment);
		mineText = getViewByID(headerView, R.id.tv_community_mine);
		hotLabelList = getViewByID(headerView, R.id.rv_hot_label_list_gallery);
		recommendArticleList = getViewByID(headerView,
				R.id.rv_commend_article_list_gallery);
		// The header scrolls with the list, so its top offset drives the top bar fade in onScroll.
		topicListView.addHeaderView(headerView);
		topicListView.setDividerHeight(0);

		return view;
	}

	@Override
	public void initValues() {
		// Floating publish button pinned to the bottom right of the base container, 40dp up from
		// the bottom and 15dp in from the right edge.
		final ImageView pubilsh = new ImageView(getPageContext());
		pubilsh.setImageResource(R.drawable.pubilish);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		lp.bottomMargin = HHDensityUtils.dip2px(getPageContext(), 40);
		lp.rightMargin = HHDensityUtils.dip2px(getPageContext(), 15);
		pubilsh.setLayoutParams(lp);
		getBaseContainerLayout().addView(pubilsh);

		pubilsh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!UserPrefs.isLoggedIn(getPageContext())) {
					Intent mIntent = new Intent(getPageContext(),
							UserLoginMainActivity.class);
					startActivity(mIntent);
				} else {
					Intent mIntentAdd = new Intent(getPageContext(),
							TopicAddActivity.class);
					mIntentAdd.putExtra("must_unload_img", true);
					// Request code 3 makes onActivityResult reload from page 1 after a successful
					// post.
					startActivityForResult(mIntentAdd, 3);
				}

			}
		});

	}

	@Override
	public void initListeners() {
		searchText.setOnClickListener(this);
		mostNewText.setOnClickListener(this);
		attentionText.setOnClickListener(this);
		collectionText.setOnClickListener(this);
		commentText.setOnClickListener(this);
		mineText.setOnClickListener(this);
		topicListView.setOnRefreshListener(this);
		topicListView.setOnScrollListener(this);
		topicListView.setOnItemClickListener(this);
	}

	/**
	 * 获取数据
	 */
	private void loadHomeData() {
		// Keeps the network call off the UI thread. homeModel is only replaced when the code is
		// 100, but the code is always posted as arg1 of a what 0 message, so processHandlerMsg
		// decides the load state.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String json = TopicApi.getCommunityHome(pageNumber +"");
				int code = ResponseParser.getResponseCode(json);
				if (code == 100) {
					homeModel = JsonParser.parseModel(ComunityHomeModel.class, json);

				}
				MessageSender.sendHandlerMessage(getHandler(), 0, code, "");

			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps on the load-more footer are ignored.
		if (view == footerView) {
			return;
		}
		if (!UserPrefs.isLoggedIn(getPageContext())) {
			Intent mIntent = new Intent(getPageContext(),
					UserLoginMainActivity.class);
			startActivity(mIntent);
		} else {
			Intent mIntent = new Intent(getPageContext(),
					TopicDetailActivity.class);
			// The topic is looked up in topicList by the clicked position.
			mIntent.putExtra("topic_id", topicList.get(position).getTopic_id());
			startActivity(mIntent);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK counts. Code 2 comes from the login started by the "mine" entry and code
		// 3 from publishing. Both reload from page 1.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 2:// 登录成功
				pageNumber = 1;
				onPageLoad();
				break;
			case 3:// 发表帖子成功
				pageNumber = 1;
				onPageLoad();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_mp_search:// 搜索
			if (!UserPrefs.isLoggedIn(getPageContext())) {
				Intent mIntent = new Intent(getPageContext(),
						UserLoginMainActivity.class);
				startActivity(mIntent);
			} else {
				Intent intent = new Intent(getPageContext(),
						BaseKeyWordsSearchActivity.class);
				// Type "2" is passed to the shared keyword search screen.
				intent.putExtra("type", "2");
				startActivity(intent);
			}
			break;
		case R.id.tv_community_most_new:// 最新
			if (!UserPrefs.isLoggedIn(getPageContext())) {
				Intent mIntent = new Intent(getPageContext(),
						UserLoginMainActivity.class);
				startActivity(mIntent);
			} else {
				// The latest, attention and collection entries open the same screen and differ
				// only in the mark extra, "0", "1" or "2".
				Intent mIntent = new Intent(getPageContext(),
						UserTopicListActivity.class);
				mIntent.putExtra("key_words", "");
				mIntent.putExtra("mark", "0");
				startActivity(mIntent);
			}
			break;
		case R.id.tv_community_attention:// 关注
			if (!UserPrefs.isLoggedIn(getPageContext())) {
				Intent mIntent = new Intent(getPageContext(),
						UserLoginMainActivity.class);
				startActivity(mIntent);
			} else {
				Intent mIntent = new Intent(getPageContext(),
						UserTopicListActivity.class);
				mIntent.putExtra("key_words", "");
				mIntent.putExtra("mark", "1");
				startActivity(mIntent);
			}
			break;
		case R.id.tv_community_collection:// 收藏
			if (!UserPrefs.isLoggedIn(getPageContext())) {
				Intent mIntent = new Intent(getPageContext(),
						UserLoginMainActivity.class);
				startActivity(mIntent);
			} else {
				Intent mIntent = new Intent(getPageContext(),
						UserTopicListActivity.class);
				mIntent.putExtra("key_words", "");
				mIntent.putExtra("mark", "2");
				startActivity(mIntent);
			}

			break;
		case R.id.tv_community_comment:// 评论
			if (!UserPrefs.isLoggedIn(getPageContext())) {
				Intent mIntent = new Intent(getPageContext(),
						UserLoginMainActivity.class);
				startActivity(mIntent);
			} else {
				Intent mIntent = new Intent(getPageContext(),
						UserCommentListActivity.class);
				startActivity(mIntent);
			}
			break;
		case R.id.tv_community_mine:// 我的
			// Unlike the other entries, a logged-in user opens their own profile, with the same id
			// as both the viewed and the viewing user. A logged-out user starts login for result
			// with request code 2, so the page reloads on success.
			if (UserPrefs.isLoggedIn(getPageContext())) {
				Intent mIntent = new Intent(getPageContext(),
						TopicUserMainActivity.class);
				mIntent.putExtra("home_user_id",
						UserPrefs.getUserId(getPageContext()));
				mIntent.putExtra("user_id",
						UserPrefs.getUserId(getPageContext()));
				startActivity(mIntent);
			} else {
				Intent mIntent = new Intent(getPageContext(),
						UserLoginMainActivity.class);
				startActivityForResult(mIntent, 2);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 设置广告轮播
	 */
	private void setupBanner() {

		bannerView.setIndicatorRes(R.drawable.banner_indicator_normal_community,
				R.drawable.banner_indicator_selected_community);
		bannerView.setIndicatorVisible(true);
		// The banner fills the screen width at a 5:3 ratio; a 1080 px wide screen gives 1080 * 3 /
		// 5 = 648 px of height.
		int screenWidth = HHScreenUtils.getScreenWidth(getPageContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth,
				screenWidth * 3 / 5);
		bannerView.setLayoutParams(layoutParams);
		List<Object> urls = new ArrayList<Object>();
		List<RecommendArticleModel> bannerModels;
		// With no recommended articles, one empty url and one blank model are added, so the banner
		// still gets a single page and the click listener a matching entry.
		if (homeModel.getRecommend_article_list() == null
				|| homeModel.getRecommend_article_list().size() == 0) {
			urls.add("");
			bannerModels = new ArrayList<RecommendArticleModel>();
			bannerModels.add(new RecommendArticleModel());
		} else {
			// Urls are collected in the same order as bannerModels, so a banner page index maps to
			// the model at that index.
			bannerModels = homeModel.getRecommend_article_list();
			for (RecommendArticleModel model : homeModel
					.getRecommend_article_list()) {
				urls.add(model.getRecommend_img());
			}
		}
		bannerView.setBannerPageClickListener(new BannerItemClickListener(
				getPageContext(), bannerModels));
		bannerView.setPages(urls, new BannerHolderCreator() {
			@Override
			public BannerViewHolder createViewHolder() {
				return createBannerImageLoader();
			}

			public BannerImageLoader createBannerImageLoader() {
				return new BannerImageLoader(ImageLoader.ImageShape.RECTANGLE, R.drawable.default_img_5_3);
			}

		});
		bannerView.start();

	}

	/**
	 * 绑定主页数据
	 */
	private void bindHomeData() {
		// 广告设置
		setupBanner();
		// 热门标签
		LinearLayoutManager lm = new LinearLayoutManager(getContext());
		// Hot labels and recommended classes are shown as horizontal galleries. Both adapters,
		// like the banner, are rebuilt on every successful response, later pages included.
		lm.setOrientation(LinearLayoutManager.HORIZONTAL);
		hotLabelList.setLayoutManager(lm);
		hotLabelAdapter = new CommunityHotLabelGalleryAdapter(getPageContext(),
				homeModel.getHot_label_list());
		hotLabelList.setAdapter(hotLabelAdapter);

		// 推荐文章分类
		LinearLayoutManager lm1 = new LinearLayoutManager(getContext());
		lm1.setOrientation(LinearLayoutManager.HORIZONTAL);
		recommendArticleList.setLayoutManager(lm1);
		recommendArticleAdapter = new CommunityRecommendArticleGalleryAdapter(
				getPageContext(), homeModel.getRecommend_class_list());
		recommendArticleList.setAdapter(recommendArticleAdapter);

		if (topicListView != null)
			topicListView.onRefreshComplete();
		// pageSize takes the size of this response, or 0 when the topic list is missing.
		pageSize = homeModel.getTop_topic_list() == null ? 0
				: homeModel.getTop_topic_list().size();
		// A response with other than 30 topics means there is no further page, so an attached
		// footer is removed.
		if (footerView != null && topicListView.getFooterViewsCount() > 0
				&& pageSize != 30) {
			topicListView.removeFooterView(footerView);
		}
		topTopics = homeModel.getTop_topic_list();
		// 判断集合是否为空
		if (topTopics == null) {
			// A missing list fails the whole screen on page 1. When loading more it only shows a
			// network toast and keeps the topics already shown.
			if (pageNumber == 1) {
				changeLoadState(HHLoadState.FAILED);
			} else {
				ToastHelper.getInstance().showToastById(getPageContext(), R.string.hh_net_error);
			}
		} else {
			// 判断是否有数据
			if (topTopics.size() == 0) {
				// An empty first page still installs a new empty adapter, so topics from an
				// earlier load disappear.
				if (pageNumber == 1) {
					topicList = new ArrayList<TopTopicModel>();
					CommunityTopTopicListAdapter adapter = new CommunityTopTopicListAdapter(
							getPageContext(), topicList);
					// Topics are laid out two per row with 10dp spacing.
					topicAdapter = new HHMultiItemRowListAdapter(getPageContext(), adapter, 2, HHDensityUtils.dip2px(getPageContext(), 10), this);
					topicListView.setAdapter(topicAdapter);
					changeLoadState(HHLoadState.SUCCESS);

				} else {
					ToastHelper.getInstance().showToastById(getPageContext(), R.string.no_more_data);
				}

			} else {
				// 有数据
				if (pageNumber == 1) {
					changeLoadState(HHLoadState.SUCCESS);
					// On page 1 the existing list is reused and refilled, so it holds only this
					// response's topics.
					if (topicList == null) {
						topicList = new ArrayList<TopTopicModel>();
					} else {
						topicList.clear();
					}
					topicList.addAll(topTopics);
					// A full page of 30 adds the load-more footer once, inflating it on first use
					// and reusing it afterwards.
					if (pageSize == 30
							&& topicListView.getFooterViewsCount() == 0) {
						if (footerView == null) {
							footerView = View
									.inflate(getPageContext(),
											R.layout.hh_include_footer, null);
						}
						topicListView.addFooterView(footerView);
					}

					CommunityTopTopicListAdapter adapter = new CommunityTopTopicListAdapter(
							getPageContext(), topicList);
					topicAdapter = new HHMultiItemRowListAdapter(getPageContext(), adapter, 2, HHDensityUtils.dip2px(getPageContext(), 10), this);

					topicListView.setAdapter(topicAdapter);
				} else {
					// Later pages append to the existing list and notify the current adapter
					// instead of rebuilding it.
					topicList.addAll(topTopics);
					topicAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page only when all three hold: the last response was full, the list has
		// come to rest, and the last visible data row equals the adapter count, meaning the end of
		// the list is on screen.
		if (pageSize == 30 && lastVisibleIndex == topicAdapter.getCount()
				&& scrollState == SCROLL_STATE_IDLE) {
			pageNumber++;
			onPageLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		topicListView.setFirstVisibleItem(firstVisibleItem);
		// Example: first visible 3 with 8 rows visible, 1 header and 1 footer gives 3 + 8 - 1 - 1
		// = 9.
		lastVisibleIndex = firstVisibleItem + visibleItemCount
				- topicListView.getHeaderViewsCount()- topicListView.getFooterViewsCount();
		// top is how far, in pixels, the header has scrolled above the top of the list.
		int top = -headerView.getTop();
		if (top <= 0) {
			topBarLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
		} else if (top > 0 && top <= HHDensityUtils.dip2px(getPageContext(), 48)) {
			// Alpha scales linearly over the first 48dp of scrolling. At a density of 3 that is
			// 144 px, so top 72 gives 72 / 144 * 255 = 127.5, which is cast to 127.
			float alpha = (float) top
					/ HHDensityUtils.dip2px(getPageContext(), 48) * 255;
			topBarLayout.setBackgroundColor(Color.argb((int) alpha, 53, 121,
					246));
		}else {
			// Past 48dp the bar stays fully opaque in the same colour.
			topBarLayout.setBackgroundColor(Color.argb(255, 53, 121,
					246));
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh always restarts from page 1.
		pageNumber = 1;
		onPageLoad();

	}

	@Override
	public void processHandlerMsg(Message msg) {
		ToastHelper.getInstance().dismissProgressDialog();
		switch (msg.what) {
		case 0:// 请求数据
			// arg1 carries the response code from loadHomeData: -1 and 100001 fail the screen, 100
			// binds the data, and any other code shows the no-data state.
			switch (msg.arg1) {
			case -1:
			case 100001:
				changeLoadState(HHLoadState.FAILED);
				break;
			case 100:
				// Success is set before binding, and bindHomeData can still switch the state to
				// failed when the topic list is missing on page 1.
				changeLoadState(HHLoadState.SUCCESS);
				bindHomeData();
				break;
			default:
				changeLoadState(HHLoadState.NODATA);
				break;
			}
			break;

		default:
			break;

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Banner auto-play follows the fragment's visibility: it starts on resume and when the
		// fragment is shown, and pauses on pause and when it is hidden.
		if (bannerView != null) {
			bannerView.start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (bannerView != null) {
			bannerView.pause();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (isHidden()) {
			if (bannerView != null) {
				bannerView.pause();
			}
		} else {
			if (bannerView != null) {
				bannerView.start();
			}
		}
	}

}
