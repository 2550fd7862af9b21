/*
 * Shows a chat conversation's images in a full-screen pager, starting at the message that opened
 * it, and lets the user save the current image. initOnCreate takes the message from the intent.
 * loadImageList turns the conversation's stored contents into ImageUrls and records the start
 * index. initValues builds the title bar with a counter and a download button. currentPosition is
 * shared by the title, the page listener and the download menu; downloads run on a worker thread
 * and report back through the handler to processHandlerMsg.
 */
package com.zenvirix.jiankangguanli.base.brower;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.veltabex.lib.imsmacklib.database.ChatDatabaseManager;
import com.veltabex.lib.imsmacklib.model.ChatMessageResult;
import com.veltabex.lib.imsmacklib.message.HMMessage;
import com.huahan.hhbaseutils.FileDownloadUtils;
import com.huahan.hhbaseutils.MediaScanUtils;
import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.model.HHFabActionModel;
import com.huahan.hhbaseutils.titlebar.TitleBarHelper;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.imp.BaseCallBack;
import com.zenvirix.jiankangguanli.utils.AppHelper;
import com.zenvirix.jiankangguanli.view.popup.FilterPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.huahan.hhbaseutils.HHDensityUtils;

public class ImageBrowerDataActivity extends BaseDataImageBrowerActivity
		implements ViewPager.OnPageChangeListener {

	/**
	 * Handler message codes that the download thread sets and processHandlerMsg switches on.
	 */
	private final int successWhat = 2, failureWhat = 3;
	private String waterDir = "watertext/";
	private BrowserImageSet imageSet;
	private HMMessage message;
	/**
	 * Index of the page on screen: set from the stored position when the list loads, then by
	 * onPageSelected, and read by the title and the download menu.
	 */
	private int currentPosition = 0;

	@Override
	protected List<HHFabActionModel> getFabActions() {
		return null;
	}

	@Override
	public void onFabActionClick(int model) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this runs ahead of
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean initOnCreate() {
		// Message from the "model" extra; loadImageList reads its conversation type, target id and
		// message id.
		message = getIntent().getParcelableExtra("model");
		return super.initOnCreate();
	}

	@Override
	protected List<? extends BrowserImage> loadImageList() {
		ChatMessageResult result = ChatDatabaseManager.getInstance().getConversation(message.getConversationType(), message.getTargetId(), message.getMsgId());

		// Without a result imageSet stays null, so the pager gets an empty list and starts at 0.
		if (result != null) {
			imageSet = new BrowserImageSet();
			imageSet.setPosition(result.getPosition());
			List<ImageUrls> list = new ArrayList<>();
			List<String> temp = result.getContents();
			if (temp != null) {
				for (int pos = 0; pos < temp.size(); pos++) {
					String image = temp.get(pos);
					ImageUrls urls = new ImageUrls();
					try {
						// Each content string is tried as a JSON object; optString yields an empty
						// string for any missing key.
						JSONObject jsonObject = new JSONObject(image);
						urls.setThumb_img_url(jsonObject.optString("thumb_img_url"));
						urls.setSource_img_url(jsonObject.optString("source_img_url"));
						urls.setBig_img_url(jsonObject.optString("big_img_url"));
					} catch (JSONException e) {
						e.printStackTrace();
						// A string that is not JSON is used for all three URLs, so plain-URL
						// contents still display.
						urls.setBig_img_url(image);
						urls.setSource_img_url(image);
						urls.setThumb_img_url(image);
					}
					list.add(urls);
				}
			}
			imageSet.setImages((ArrayList<ImageUrls>) list);
		}

		currentPosition = imageSet != null ? imageSet.getPosition() : 0;

		return imageSet != null ? imageSet.getImages() : new ArrayList<ImageUrls>();
	}

	@Override
	protected int getDefaultPosition() {
		return currentPosition;
	}


	@Override
	public void initValues() {
		// Sets the counter title from the list; e.g. start index 2 of 5 images gives the arguments
		// "3" and "5".
		loadImages();
		super.initValues();
		TitleBarHelper titleBarHelper = (TitleBarHelper) getTitleBarManager().getCurrentTopBar();
		titleBarHelper.setTitleBarBackground(R.color.half_main_base_color);
		titleBarHelper.getTitleTextView().setTextColor(
				ContextCompat.getColor(getPageContext(), R.color.white));
		titleBarHelper.getBackTextView().setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.base_back_white, 0, 0, 0);
		// Clears the top layout and puts the title bar view into the container layout instead.
		getBaseTopLayout().removeAllViews();
		getBaseContainerLayout().addView(titleBarHelper.getTitleBarView());
		TextView titleTextView = titleBarHelper.getMoreTextView();
		titleTextView.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.image_brower_download, 0, 0, 0);
		// 8 dp converted to pixels; the left padding is doubled to 16 dp.
		int padding = HHDensityUtils.dip2px(getPageContext(), 8);
		titleTextView.setPadding(padding * 2, padding, padding, padding);
		titleTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getImageList().get(currentPosition).getThumbImage();
				// The save menu opens only when the current image has a non-empty big URL.
				if (!TextUtils.isEmpty(getImageList()
						.get(currentPosition).getBigImage())) {
					showDownloadMenu(R.array.image_brower_download);
				}
			}
		});

		// 0 is View.VISIBLE, which shows the download button.
		titleBarHelper.setMoreTextVisibility(0);
	}

	/**
	 * 标题显示当前位置和图片总数
	 */
	private void loadImages() {
		setPageTitleText(String.format(getString(R.string.selection_img), "" + (currentPosition + 1),
				"" + getImageList().size()));
	}

	private void showDownloadMenu(int arrayResId) {
		FilterPopupWindow window = new FilterPopupWindow(getPageContext(),
				arrayResId, new BaseCallBack() {
			@Override
			public void callBack(Object object) {
				// The callback object is the index of the chosen menu entry: 0 saves the big
				// image, and 1 saves the source image only when its URL is not empty.
				int position = (Integer) object;
				switch (position) {
					case 0:
						String bigImage = getImageList().get(currentPosition)
								.getBigImage();
						downloadImage(bigImage);
						break;
					case 1:
						if (!TextUtils.isEmpty(getImageList().get(currentPosition)
								.getSourceImage())) {
							downloadImage(getImageList().get(currentPosition)
									.getSourceImage());
						}
						break;

					default:
						break;
				}

			}
		});
		window.showAtLocation(getBaseParentLayout(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 下载图片
	 *
	 * @param uri 网络路径
	 */
	private void downloadImage(final String uri) {
		// The dialog is not cancelable and stays up until processHandlerMsg dismisses it for the
		// result message.
		ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.downloading, false);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the UI thread and sends the result back through the handler; on success
				// the media scanner is told about the new file.
				String imagePath = AppHelper.createImageFilePath();
				boolean downloadSuccess = FileDownloadUtils.downloadFile(uri, imagePath);
				Message msg = getNewHandlerMessage();
				String prompt = getString(R.string.down_finish_save_to);
				// The prompt carries the saved path; only the success branch shows it.
				prompt += imagePath;
				if (downloadSuccess) {
					msg.what = successWhat;
					MediaScanUtils.notifyMediaScanner(ImageBrowerDataActivity.this, imagePath);
				} else {
					msg.what = failureWhat;
				}
				msg.obj = prompt;
				sendHandlerMessage(msg);
			}
		}).start();
	}

	@Override
	public void initListeners() {
		// Keeps currentPosition and the title in step with swipes.
		getViewPager().setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		this.currentPosition = position;
		setPageTitleText(String.format(getString(R.string.selection_img), "" + (position + 1),
				"" + getImageList().size()));
	}

	@Override
	public void processHandlerMsg(Message msg) {
		super.processHandlerMsg(msg);
		// Dismissed for every message, before any result toast is shown.
		ToastHelper.getInstance().dismissProgressDialog();
		switch (msg.what) {
			case successWhat:
				ToastHelper.getInstance().showToastMessage(getPageContext(), "" + msg.obj);
				break;
			case failureWhat:
				ToastHelper.getInstance().showToastById(getPageContext(), R.string.down_image_failed);
				break;
			default:
				break;
		}
	}
}
