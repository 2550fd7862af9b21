/*
 * Builds the page for writing and publishing a community topic: text in which paired # labels are
 * coloured, plus either photos or a video. Photos are kept in galleryList and shown by
 * TopicPhotoAdapter in the grid, where an entry whose big image is "-1" is the add tile; the
 * upload button creates that list, so it must be pressed before the grid can be used. Video
 * choice, video recording and label search come back through onActivityResult, keyed by request
 * code. Publishing calls TopicApi.addTopic on a worker thread and passes the result to
 * processHandlerMsg through the page handler, which closes the page on success.
 */
package com.zenvirix.jiankangguanli.ui.topic;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.huahan.hhbaseutils.LogUtils;
import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.titlebar.TitleBarHelper;
import com.huahan.hhbaseutils.imp.HHDialogListener;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.ui.HHBaseImageActivity;
import com.huahan.hhbaseutils.view.HHAtMostGridView;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.adapter.community.TopicPhotoAdapter;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.api.TopicApi;
import com.zenvirix.jiankangguanli.imp.AdapterViewClickListener;
import com.zenvirix.jiankangguanli.model.comunity.StringIndexModel;
import com.zenvirix.jiankangguanli.model.comunity.TopicGalleryModel;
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

public class TopicAddActivity extends HHBaseImageActivity implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, AdapterViewClickListener {

	private EditText contentEditText;
	private HHAtMostGridView photoGridView;
	private ImageView uploadImageView, labelSearchView, videoImageView;
	/**
	 * Type-choice dialog; its local-video and record-video options are handled in onClick, and
	 * each one dismisses it first.
	 */
	private Dialog typeDialog;
	/** 1 图文，2 本地视频，3 录制视频（提交时按 2 处理） */
	private String publishType = "1";
	/**
	 * Photo limit that does not count the add tile, so the picker is asked for maxPhotoCount -
	 * (size - 1) more: with two photos plus the tile, 9 - (3 - 1) = 7.
	 */
	private int maxPhotoCount = 9;
	/**
	 * Photo entries in display order; new picks are inserted at the front, so the "-1" add tile
	 * stays last.
	 */
	private List<TopicGalleryModel> galleryList;
	private TopicPhotoAdapter photoAdapter;
	/**
	 * Path of the chosen or recorded video; while it is empty, a long press does nothing.
	 */
	private String videoPath = "";
	private Bitmap videoThumbBitmap;
	/**
	 * Shared by the TextWatcher callbacks: beforeTextChanged stores the caret after the replaced
	 * range and the old length, and afterTextChanged uses them to place the caret again after the
	 * text has been rebuilt with spans.
	 */
	private int textLengthAfter, textLengthBefore, selectionStart;
	/**
	 * Set just before a searched label is appended, so that the next growing edit moves the caret
	 * to the end once.
	 */
	private boolean needSelectionToEnd = false;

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
		setPageTitle(R.string.topic_add);
		// The page has nothing to load, so it is marked loaded straight away and onPageLoad stays
		// empty.
		changeLoadState(HHLoadState.SUCCESS);
		return true;
	}

	@Override
	public void onPageLoad() {

	}

	@Override
	public View initView() {
		View view = View.inflate(getPageContext(), R.layout.activity_topic_add, null);
		contentEditText = (EditText) getViewByID(view, R.id.et_topic_add_content);
		uploadImageView = (ImageView) getViewByID(view, R.id.iv_topic_add_upload);
		videoImageView = (ImageView) getViewByID(view, R.id.iv_topic_add_video);
		photoGridView = (HHAtMostGridView) getViewByID(view, R.id.gv_topic_add_photo);
		labelSearchView = (ImageView) getViewByID(view, R.id.img_label_search);
		return view;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void initValues() {
		// 适配屏幕
		int imageWidth = (HHScreenUtils.getScreenWidth(getPageContext()) - HHDensityUtils.dip2px(getPageContext(), 50.0F)) / 4;
		// Square tile side is a quarter of the screen width minus 50dp: on a 1080px screen at 3x
		// density, (1080 - 150) / 4 = 232px.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imageWidth, imageWidth);
		layoutParams.leftMargin = HHDensityUtils.dip2px(getPageContext(), 10.0F);
		uploadImageView.setLayoutParams(layoutParams);
		videoImageView.setVisibility(View.GONE);
		photoGridView.setVisibility(View.GONE);

		// The title bar's right-hand text becomes the publish button; it and back both go through
		// onClick.
		TitleBarHelper titleBarHelper = (TitleBarHelper) getTitleBarManager().getCurrentTopBar();
		titleBarHelper.getMoreTextView().setText(R.string.publish);
		titleBarHelper.getMoreTextView().setTextColor(getResources().getColor(R.color.main_color));
		titleBarHelper.getBackTextView().setOnClickListener(this);
		titleBarHelper.getMoreTextView().setOnClickListener(this);

		// A label passed in the intent fills the content and is coloured as a whole, with the
		// caret placed at its end.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("label"))) {
			SpannableStringBuilder builder = new SpannableStringBuilder(getIntent().getStringExtra("label").trim());
			ForegroundColorSpan blueSpan = new ForegroundColorSpan(getResources().getColor(R.color.report_text_color));
			builder.setSpan(blueSpan, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			contentEditText.setText(builder);
			contentEditText.setSelection(contentEditText.getText().toString().trim().length());
		}
	}

	@Override
	public void initListeners() {
		uploadImageView.setOnClickListener(this);
		videoImageView.setOnClickListener(this);
		labelSearchView.setOnClickListener(this);
		videoImageView.setOnLongClickListener(this);
		photoGridView.setOnItemClickListener(this);
		contentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Caret position just after the replaced range: deleting one character at 5 gives
				// 6, and typing at 4 gives 4.
				selectionStart = start + count;
				textLengthBefore = s.length();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The watcher is removed while setText rewrites the content; otherwise setText
				// would call this callback again and recurse.
				contentEditText.removeTextChangedListener(this);

				// 成对的 # 之间的文字标记颜色
				ArrayList<StringIndexModel> indexList = new ArrayList<>();
				// Hashes are counted in order: each odd one marks a start and the next even one
				// closes the pair, so in "a#b#c#" only "#b#" is coloured and the last lone # stays
				// plain.
				char[] sourceStr = s.toString().trim().toCharArray();
				int startIndex = 0;
				int hashCount = 0;
				for (int i = 0; i < sourceStr.length; i++) {
					if ('#' == sourceStr[i]) {
						StringIndexModel model = new StringIndexModel();
						hashCount++;
						if (hashCount > 0 && hashCount % 2 == 0) {
							model.setStartIndex(startIndex);
							model.setEndIndex(i);
							indexList.add(model);
						} else {
							startIndex = i;
						}
					}
				}
				SpannableStringBuilder builder = new SpannableStringBuilder(s.toString());
				for (int i = 0; i < indexList.size(); i++) {
					ForegroundColorSpan blueSpan = new ForegroundColorSpan(getResources().getColor(R.color.report_text_color));
					// The end index points at the closing #, so +1 makes the exclusive span end
					// include it.
					builder.setSpan(blueSpan, indexList.get(i).getStartIndex(), indexList.get(i).getEndIndex()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				// Replacing the text resets the caret, which afterTextChanged then sets again from
				// the saved fields.
				contentEditText.setText(builder);
				contentEditText.addTextChangedListener(this);
			}

			@Override
			public void afterTextChanged(Editable s) {
				textLengthAfter = s.length();
				// Growth puts the caret after the inserted text (typing 2 characters at 4 gives 4
				// + 2 = 6); shrinking moves it back by the removed count (deleting 1 at 5 gives 6
				// - 1 = 5).
				if (textLengthAfter - textLengthBefore > 0) {
					contentEditText.setSelection(selectionStart + textLengthAfter - textLengthBefore);
					if (needSelectionToEnd) {
						contentEditText.setSelection(contentEditText.getText().length());
						needSelectionToEnd = false;
					}
				} else {
					contentEditText.setSelection(selectionStart - (textLengthBefore - textLengthAfter));
				}
			}
		});
	}

	@Override
	protected void onImageSelected(ArrayList<String> paths) {
		photoGridView.setVisibility(View.VISIBLE);
		uploadImageView.setVisibility(View.GONE);
		videoImageView.setVisibility(View.GONE);
		for (int i = 0; i < paths.size(); i++) {
			TopicGalleryModel model = new TopicGalleryModel();
			model.setBig_img(paths.get(i));
			galleryList.add(0, model);
		}
		if (galleryList.size() > maxPhotoCount) {
			galleryList.remove(galleryList.size() - 1);
		}
		photoAdapter.notifyDataSetChanged();
	}

	/**
	 * Content is required; when the intent sets must_unload_img, a photo is required too, judged
	 * by the first entry not being the add tile.
	 */
	private void submitTopic() {
		final String content = contentEditText.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastHelper.getInstance().showToastMessage(getPageContext(), getString(R.string.input_topic_add_content));
			return;
		} else if (getIntent().getBooleanExtra("must_unload_img", false)) {
			if (galleryList == null || galleryList.size() < 1 || "-1".equals(galleryList.get(0).getBig_img())) {
				ToastHelper.getInstance().showToastById(getPageContext(), R.string.please_upload_image);
				return;
			}
		}
		// A recorded video (3) is sent as type 2, the same as a local video.
		if ("3".equals(publishType)) {
			publishType = "2";
		}
		ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);
		LogUtils.info("Abc", "videoPath==" + videoPath);
		// The request runs off the UI thread; code 100 is sent to the handler as what 2, and any
		// other code goes through sendErrorMessage.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String json = TopicApi.addTopic(content, "0", UserPrefs.getUserId(getPageContext()),
						publishType, galleryList, videoPath);
				int responseCode = ResponseParser.getResponseCode(json);
				String message = MessageSender.getResponseMessage(json);
				if (100 == responseCode) {
					MessageSender.sendHandlerMessage(getHandler(), 2, responseCode, message);
				} else {
					MessageSender.sendErrorMessage(getHandler(), responseCode, message);
				}
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping the add tile opens the picker for the remaining slots; tapping a photo opens the
		// browser over all non-tile entries, each using its path for every image size.
		if (galleryList.get(position).getBig_img().equals("-1")) {
			showSelectImageWindow(maxPhotoCount - (galleryList.size() - 1), R.color.black_text);
		} else {
			ArrayList<TopicGalleryModel> models = new ArrayList<>();
			for (int i = 0; i < galleryList.size(); i++) {
				if (galleryList.get(i).getBig_img().equals("-1")) continue;

				TopicGalleryModel model = new TopicGalleryModel();
				model.setThumb_img(galleryList.get(i).getBig_img());
				model.setBig_img(galleryList.get(i).getBig_img());
				model.setSource_img(galleryList.get(i).getBig_img());
				models.add(model);
			}
			ImageLoader.getInstance().showImageBrowser(getPageContext(), models, position);
		}
	}

	@Override
	public void adapterViewClick(int position, View view) {
		if (!galleryList.get(galleryList.size() - 1).getBig_img().equals("-1")) {
			TopicGalleryModel model = new TopicGalleryModel();
			model.setBig_img("-1");
			galleryList.add(model);
		}
		galleryList.remove(position);
		photoAdapter = new TopicPhotoAdapter(getPageContext(), galleryList, 4, this);
		photoGridView.setAdapter(photoAdapter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation instead of closing at once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showExitDialog() {
		DialogHelper.showConfirmDialog(getPageContext(), getString(R.string.sure_to_exit_edit), new HHDialogListener() {
			@Override
			public void onClick(Dialog dialog, View view) {
				dialog.dismiss();
				finish();
			}
		}, new HHDialogListener() {

			@Override
			public void onClick(Dialog dialog, View view) {
				dialog.dismiss();
			}
		}, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			int thumbWidth = HHDensityUtils.dip2px(getPageContext(), 100.0F);
			switch (requestCode) {
				case 0: {
					photoGridView.setVisibility(View.GONE);
					uploadImageView.setVisibility(View.GONE);
					videoImageView.setVisibility(View.VISIBLE);
					String path = data.getStringExtra("filePath");
					String thumb = data.getStringExtra("thumbImage");
					videoPath = path;
					// A 100dp square frame is kept for later playback; the tile shows the supplied
					// thumbnail if there is one, or else the local file.
					videoThumbBitmap = AppHelper.getVideoFrame(videoPath, thumbWidth, thumbWidth);
					if (TextUtils.isEmpty(thumb)) {
						ImageLoader.getInstance().loadLocalImage(getPageContext(), R.drawable.default_img, path, videoImageView);
					} else {
						ImageLoader.getInstance().loadImage(getPageContext(), R.drawable.default_img, thumb, videoImageView);
					}
				}
					break;
				case 1:
					photoGridView.setVisibility(View.GONE);
					uploadImageView.setVisibility(View.GONE);
					videoImageView.setVisibility(View.VISIBLE);
					videoPath = data.getStringExtra("flag_result");
					videoThumbBitmap = AppHelper.getVideoFrame(videoPath, thumbWidth, thumbWidth);
					// Falls back to the play icon when no frame could be taken.
					if (videoThumbBitmap != null) {
						videoImageView.setImageBitmap(videoThumbBitmap);
					} else {
						videoImageView.setImageResource(R.drawable.play);
					}
					break;
				case 3:
					// The flag is set before append, because append fires the watcher that reads
					// it.
					needSelectionToEnd = true;
					contentEditText.append(data.getStringExtra("label"));
					break;
				default:
					break;
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (!TextUtils.isEmpty(videoPath)) {
			AppHelper.openVideo(getPageContext(), videoPath, getString(R.string.location_vedio), videoThumbBitmap);
		} else {
			return true;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 返回
			case R.id.hh_tv_top_back:
				showExitDialog();
				break;
			// 发布
			case R.id.hh_tv_top_more:
				submitTopic();
				break;
			case R.id.iv_topic_add_upload:
				// Switches to photo mode and starts a fresh list holding only the add tile,
				// dropping earlier picks, then asks for 9 - (1 - 1) = 9 images.
				publishType = "1";
				galleryList = new ArrayList<>();
				TopicGalleryModel model = new TopicGalleryModel();
				model.setBig_img("-1");
				galleryList.add(model);
				photoAdapter = new TopicPhotoAdapter(getPageContext(), galleryList, 4, this);
				photoGridView.setAdapter(photoAdapter);
				showSelectImageWindow(maxPhotoCount - (galleryList.size() - 1), R.color.black_text);
				break;
			case R.id.iv_topic_add_video:
				// In local-video mode the tile reopens selection (code 0); in any other mode it
				// opens the recorder (code 1).
				if ("2".equals(publishType)) {
					Intent intent = new Intent(getPageContext(), TopicVideoSelectActivity.class);
					intent.putExtra("flag_select_count", "1");
					startActivityForResult(intent, 0);
				}else {
					startActivityForResult(new Intent(getPageContext(), TopicVideoRecordActivity.class), 1);
				}
				break;
			case R.id.img_label_search:
				Intent intent = new Intent(getPageContext(), LabelKeyWordsSearchActivity.class);
				intent.putExtra("type", "1");
				startActivityForResult(intent, 3);
				break;
			case R.id.tv_type_location_video:
				publishType = "2";
				typeDialog.dismiss();
				Intent videoIntent = new Intent(getPageContext(), TopicVideoSelectActivity.class);
				videoIntent.putExtra("flag_select_count", "1");
				startActivityForResult(videoIntent, 0);
				break;
			case R.id.tv_type_video:
				publishType = "3";
				typeDialog.dismiss();
				startActivityForResult(new Intent(getPageContext(), TopicVideoRecordActivity.class), 1);
				break;
			default:
				break;
		}
	}

	@Override
	public void processHandlerMsg(Message msg) {
		// Any message ends the progress dialog opened in submitTopic.
		ToastHelper.getInstance().dismissProgressDialog();
		switch (msg.what) {
			case 100:
				switch (msg.arg1) {
					// Codes -1 and 100001 show the generic network error; any other code shows the
					// server's message.
					case -1:
					case 100001:
						ToastHelper.getInstance().showToastById(getPageContext(), R.string.hh_net_error);
						break;
					default:
						ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
						break;
				}
				break;
			case 2:
				ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
				// On success the caller receives RESULT_OK and the page closes.
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
		}
	}
}
