/*
 * Abstract base for a news detail screen with share support. onPageLoad fetches the detail for the
 * "id" extra on a worker thread and parses it into detail, and the handler turns the response code
 * into a load state. initValues builds the bottom comment bar and the title-bar collect and share
 * buttons from detail, so detail must already be loaded. Sending a comment and toggling collect
 * call the API off the main thread and report back through handler messages. processHandlerMsg
 * updates the badge, the icon and the subclass hook updateCollectState.
 */
package com.zenvirix.jiankangguanli.base;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huahan.hhbaseutils.JsonParser;
import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.titlebar.TitleBarHelper;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.model.HHShareModel;
import com.huahan.hhbaseutils.ui.HHShareActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.ApiUrl;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.base.comment.CommentDialogFragment;
import com.zenvirix.jiankangguanli.imp.OnSendClickListener;
import com.zenvirix.jiankangguanli.model.find.FindDetailModel;
import com.zenvirix.jiankangguanli.ui.find.FindAllCommentListActivity;
import com.zenvirix.jiankangguanli.ui.user.login.UserLoginActivity;
import com.zenvirix.jiankangguanli.utils.MessageSender;
import com.zenvirix.jiankangguanli.utils.NumberUtils;
import com.zenvirix.jiankangguanli.utils.UserPrefs;

import java.util.ArrayList;
import com.huahan.hhbaseutils.HHDensityUtils;

/**
 * 资讯信息基类
 */
public abstract class BaseNewsInfoActivity extends HHShareActivity implements View.OnClickListener,OnSendClickListener {

	/**
	 * Handler what codes for this screen. They differ from the 100 case that processHandlerMsg
	 * also handles.
	 */
	private final int MSG_LOAD_DETAIL = 1000;
	private final int MSG_COMMENT_SENT = 1001;
	private final int MSG_REFRESH = 1002;
	private final int MSG_COLLECT_TOGGLED = 1003;
	private TextView commentCountView;
	private TextView commentInput;
	private TextView shareButton;
	private TextView collectButton;
	private FrameLayout commentCountLayout;

	private FindDetailModel detail;
	private String newsId;
	private String userId;

	/**
	 * Set true only by sendComment and reset at the start of every handled message. While it is
	 * true, the collect, share and comment actions are skipped.
	 */
	private boolean loading = false;
	@Override
	public boolean initOnCreate() {
		setPageTitle(R.string.find_detail);
		// The user id is read once here, but the network calls below read it again from UserPrefs
		// each time.
		userId = UserPrefs.getUserId(getPageContext());
		newsId = getIntent().getStringExtra("id");
		return false;
	}
	
	/**
	 * 页面初始加载数据
	 */
	@Override
	public void onPageLoad() { 
		loadDetail();
	}
	
	//加载详情
	private void loadDetail() {
		// 开始加载数据
		new Thread(new Runnable() {
			public void run() {
				String result = ApiUrl.getNewsDetail(newsId, UserPrefs.getUserId(getPageContext()),1);
				// Both the model and the response code come from the same result string. The code
				// alone decides the load state in processHandlerMsg.
				detail = JsonParser.parseModel(FindDetailModel.class, result);
				int response = ResponseParser.getResponseCode(result);
				Message message = getNewHandlerMessage();
				message.what = MSG_LOAD_DETAIL;
				message.arg1 = response;
				sendHandlerMessage(message);
			}
		}).start();
	}

	public FindDetailModel getDetail() {
		return detail;
	}

	@Override
	public void initValues() {
		View bottomView = View.inflate(getPageContext(), R.layout.include_comment_bottom, null);
		commentInput = (TextView) getViewByID(bottomView, R.id.tv_news_to_comment);
		commentCountView = (TextView) getViewByID(bottomView, R.id.tv_news_comment_count);
		commentCountLayout = (FrameLayout) getViewByID(bottomView,R.id.fl_news_comment_count);
		commentCountLayout.setOnClickListener(this);
		// The count string is parsed with a default of 0. "12" shows the badge with "12", while ""
		// or a non-number hides it.
		if (NumberUtils.parseIntOrDefault(detail.getComment_amount(), 0) > 0) {
			commentCountView.setVisibility(View.VISIBLE);
			commentCountView.setText(detail.getComment_amount());
		} else {
			commentCountView.setVisibility(View.GONE);
		}
		getBottomLayout().addView(bottomView);

		// Restyles the shared title bar: white back icon and title on the main color, with back
		// routed to onClick so the collect state can be returned.
		TitleBarHelper helper = (TitleBarHelper) getTitleBarManager().getCurrentTopBar();

		helper.getBackTextView().setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.base_back_white, 0, 0, 0);
		helper.getTitleTextView().setTextColor(ContextCompat.getColor(getPageContext(), R.color.white_text));

		helper.setTopBackgroundColor(ContextCompat.getColor(getPageContext(), R.color.main_color));
		helper.getBackTextView().setOnClickListener(this);

		collectButton = helper.getMoreTextView();
		// "1" means collected and shows the filled icon. Any other value shows the outline icon.
		if(detail.getIs_collect().equals("1")){
			collectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collected,0,0,0);
		}else {
			collectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collect,0,0,0);

		}

		int padding = HHDensityUtils.dip2px(getPageContext(), 8f);
		collectButton.setPadding(padding, padding, padding, padding);

		collectButton.setOnClickListener(this);

		shareButton = new TextView(getPageContext());
		// Id 0 is how onClick tells this added share button apart from the other clickable views.
		shareButton.setId(0);
		shareButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share_white, 0, 0, 0);
		shareButton.setPadding(padding, padding, padding, padding);
		helper.getMoreLayout().addView(shareButton);
		shareButton.setOnClickListener(this);
	}

	@Override
	public void initListeners() {
		commentInput.setOnClickListener(this);
		commentCountView.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.i("lumo","reustl=="+resultCode);
		// Result code 111 carries "collect" and "count" extras, the same code this class's back
		// button sets. The icon, detail and subclass are all brought in line with the returned
		// state.
		if(data!=null &&  resultCode ==111){
			//设置收藏的图片
			if("1".equals(data.getStringExtra("collect"))){
				detail.setIs_collect("1");
				collectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collected, 0, 0, 0);
				updateCollectState(true);
			}else {
				detail.setIs_collect("0");
				collectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.collect, 0, 0, 0);
				updateCollectState(false);
			}
			// The returned count is copied straight into detail and the badge; the badge's
			// visibility is left as it is.
			String count =  data.getStringExtra("count");
			detail.setComment_amount(count);
			commentCountView.setText(count);
		}
	}

	@Override
	protected void onShareFinish(int requestCode, int resultCode) {
		// Only a share result code of 0 calls onDone.
		if (resultCode == 0) {
			onDone();
		}
	}

	protected abstract void updateCollectState(boolean isCollected);

	protected abstract void refreshData();

	private void onDone() {

	}

	/**
	 * 发送评论
	 */
	private void sendComment(final String content) {
		// Ignores a second submit while one is pending. The progress dialog and the flag are set
		// before the thread starts.
		if(!loading) {
			ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.hh_loading);
			loading = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					String result = ApiUrl.addNewsComment(newsId, content, "0", "0", "0", UserPrefs.getUserId(getPageContext()));
					int parse = ResponseParser.getResponseCode(result);
					String msg = ResponseParser.getJsonValue(result, "msg");
					// 100 is the success code: the server's msg text goes out with
					// MSG_COMMENT_SENT. Any other code goes through MessageSender's error path.
					if (parse == 100) {
						MessageSender.sendHandlerMessage(getHandler(), MSG_COMMENT_SENT,parse, msg);
					} else {
						MessageSender.sendErrorMessage(getHandler(), parse, msg);
					}
				}
			}).start();
		}

	}

	/**
	 * 分享资讯
	 */
	public void shareNews() {
		// Title, description and link come from the loaded detail, and the thumbnail is the app
		// logo bitmap.
		HHShareModel model = new HHShareModel();
		model.setTitle(detail.getShare_title());
		model.setDescription(detail.getShare_content());
		model.setThumpBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.logo));
		model.setLinkUrl(detail.getShare_url());
		showShareWindow(model);
	}

	@Override
	public void onClick(View v) {
         switch(v.getId()){
			 case R.id.hh_tv_top_back:
			 	 // Returns the collect state only when the launcher passed collect=true, using the
			 	 // 111 code that onActivityResult also reads.
			 	 if(getIntent().getBooleanExtra("collect",false)){
			 	 	Intent intent = new Intent();
			 	 	intent.putExtra("collect",getDetail().getIs_collect());
			 	 	setResult(111,intent);
				 }
			 	 finish();
			 	 break;
			 case R.id.hh_tv_top_more:
			 	if(!loading) {
					// Requests the opposite of the current state: "0" when collected, otherwise
					// "1".
					if ("1".equals(detail.getIs_collect())) {
						toggleCollect("0");
					} else {
						toggleCollect("1");
					}
				}
			 	break;
			 case 0://分享
				 if(!loading) {
					 shareNews();
				 }
				 break;
			 case R.id.tv_news_to_comment:
			 	  // A guest is sent to the login screen and no comment dialog opens.
			 	  if(!UserPrefs.isLoggedIn(getPageContext())){
					  Intent intent = new Intent();
					  intent.setClass(getPageContext(),UserLoginActivity.class);
					  startActivity(intent);
				  }else {
					  if (loading){
						  ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.hh_loading);
					  }else {
						  Bundle bundle = new Bundle();
						  bundle.putString("hint", getString(R.string.hint_comment));
						  // Opens the comment dialog with the hint text and tu set to false. Its
						  // send callback arrives in onSendClick.
						  bundle.putBoolean("tu",false);
						  CommentDialogFragment fragment = CommentDialogFragment.newInstance(bundle);
						  fragment.setSendClickListener(this);
						  fragment.show(getSupportFragmentManager(), "tag");
					  }

				  }

			 	break;
			 case R.id.tv_news_comment_count:
			 case R.id.fl_news_comment_count:
			 	Intent intent = new Intent();
			 	intent.setClass(getPageContext(),FindAllCommentListActivity.class);
			 	intent.putExtra("news_id",detail.getNews_id());
			 	// Request code 120. The comment list's result comes back through onActivityResult.
			 	startActivityForResult(intent,120);
			 	break;
		 }
	}

	@Override
	public void onSendClick(Bundle bundle) {
		// The dialog hands back the typed text under "content".
		sendComment(bundle.getString("content"));
	}

	/**
	 * 收藏新闻
	 */
	public void toggleCollect(final String state){
		if(!loading) {
			ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting,false);
			new Thread() {
				@Override
				public void run() {
					super.run();
					// state is "1" to collect or "0" to remove, as chosen in onClick.
					String result = ApiUrl.collectNews(""+state, newsId, UserPrefs.getUserId(getPageContext()));
					int parse = ResponseParser.getResponseCode(result);
					String msg = MessageSender.getResponseMessage(result);
					if (100 == parse) {
						MessageSender.sendHandlerMessage(getHandler(), MSG_COLLECT_TOGGLED, parse, msg);
					} else {
						MessageSender.sendErrorMessage(getHandler(), parse, msg);
					}
				}
			}.start();
		}
	}

	@Override
	public void processHandlerMsg(Message msg) {
		ToastHelper.getInstance().dismissProgressDialog();
		// Every message, including errors, clears loading so the actions work again.
		loading = false;
		switch (msg.what) {
		case 100:
			// Shows the message text carried in obj.
			ToastHelper.getInstance().showToastMessage(getPageContext(), (String)msg.obj);
			break;
		case MSG_LOAD_DETAIL:
			// arg1 holds the response code: -1 means FAILED, 100 means SUCCESS, and any other
			// value means NODATA.
			switch (msg.arg1) {
			case -1:
				changeLoadState(HHLoadState.FAILED);
				break;
			case 100:
				//加载界面
				changeLoadState(HHLoadState.SUCCESS);
				break;
			default:
				changeLoadState(HHLoadState.NODATA);
				break;
			}
			break;
		case MSG_COMMENT_SENT: {
			ToastHelper.getInstance().showToastMessage(getPageContext(), msg.obj.toString());
			// Increments the count locally instead of reloading it: "4" becomes 5, and an
			// unparsable count gives 0 + 1 = 1. The badge is made visible.
			int parseInt = NumberUtils.parseIntOrDefault(detail.getComment_amount(), 0) + 1;
			detail.setComment_amount("" + parseInt);
			commentCountView.setText("" + parseInt);
			commentCountView.setVisibility(View.VISIBLE);
			CommentDialogFragment.newInstance().dismiss();
			break;
		}
		case MSG_REFRESH:
			refreshData();
			break;
		case MSG_COLLECT_TOGGLED:
			ToastHelper.getInstance().showToastMessage(getPageContext(), msg.obj.toString());
			// The request sent the opposite of the current state, so flipping the local value
			// after success matches what the server stored.
			if("0".equals(detail.getIs_collect())){
				detail.setIs_collect("1");
				collectButton.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.collected, 0, 0, 0);
				updateCollectState(true);
			}else{
				detail.setIs_collect("0");
				collectButton.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.collect, 0, 0, 0);
				updateCollectState(false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onImageSelected(ArrayList<String> imageArray) {

	}
}
