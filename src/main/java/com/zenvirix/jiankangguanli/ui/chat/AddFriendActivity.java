/*
 * Search screen for finding friends: a trimmed keyword from the search box is passed to
 * SearchFriendListActivity as the "key_words" extra, triggered either by the Enter key or by the
 * search icon. The other three entries open the user's own code page, a QR scanner, or the phone
 * contacts list; the scanner and contacts list open only after a camera or contacts permission
 * check. initListeners attaches handlers to the views bound in initView, so initView must run
 * first.
 */
package com.zenvirix.jiankangguanli.ui.chat;

import android.Manifest;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.huahan.hhbaseutils.ui.HHBaseActivity;
import com.huahan.hhbaseutils.ToastHelper;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.utils.qrcode.CaptureActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 查找好友页
 */
public class AddFriendActivity extends HHBaseActivity implements OnClickListener {
	/**
	 * View references bound once in initView and used by initListeners and onClick.
	 */
	private ImageView searchImage;
	private EditText searchInput;
	private TextView codeText, scanText, phoneListText;

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the MobclickAgent call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public View initView() {
		View view = View.inflate(getPageContext(), R.layout.activity_friend_add, null);
		searchImage = (ImageView) getViewByID(view, R.id.img_add_friend_search);
		searchInput = (EditText) getViewByID(view, R.id.et_add_friend_search);
		codeText = (TextView) getViewByID(view, R.id.tv_add_friend_code);
		scanText = (TextView) getViewByID(view, R.id.tv_add_friend_scan);
		phoneListText = (TextView) getViewByID(view, R.id.tv_add_friend_phone_list);
		return view;
	}

	@Override
	public void initValues() {
		setPageTitle(R.string.search_friend);
	}

	@Override
	public void initListeners() {
		codeText.setOnClickListener(this);
		scanText.setOnClickListener(this);
		phoneListText.setOnClickListener(this);
		searchImage.setOnClickListener(this);
		searchInput.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacting only to ACTION_UP means one Enter press starts one search, not one each
				// for key down and key up.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					String keyWords = searchInput.getText().toString().trim();
					// Input of only spaces trims to empty, so it shows the hint toast instead of
					// searching.
					if (TextUtils.isEmpty(keyWords)) {
						ToastHelper.getInstance().showToastById(getPageContext(), R.string.search_hint);
					} else {
						Intent intent = new Intent(getPageContext(), SearchFriendListActivity.class);
						intent.putExtra("key_words", keyWords);
						startActivity(intent);
					}
				}
				// Returning false leaves the key event unconsumed, so the EditText still handles
				// it normally.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_add_friend_search:
			// Same check and launch as the Enter-key path in initListeners.
			String keyWords = searchInput.getText().toString().trim();
			if (TextUtils.isEmpty(keyWords)) {
				ToastHelper.getInstance().showToastById(getPageContext(), R.string.search_hint);
			} else {
				Intent intent = new Intent(getPageContext(), SearchFriendListActivity.class);
				intent.putExtra("key_words", keyWords);
				startActivity(intent);
			}
			break;
		case R.id.tv_add_friend_code:
			startActivity(new Intent(getPageContext(), UserMyCodeActivity.class));
			break;
		case R.id.tv_add_friend_scan:
			// The scanner opens only when this call returns false; when it returns true, nothing
			// else happens here.
			if (!requestPermissionsIfNeeded(new String[]{Manifest.permission.CAMERA},
					getString(R.string.capture_please_open_camera))) {
				startActivity(new Intent(getPageContext(),
						CaptureActivity.class));
			}
			break;
		case R.id.tv_add_friend_phone_list:
			if (!requestPermissionsIfNeeded(new String[]{Manifest.permission.READ_CONTACTS},
					getString(R.string.address_book_please_open_contact))) {
				startActivity(new Intent(getPageContext(),
						AddressBookListActivity.class));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * This screen posts no handler messages, so there is nothing to process.
	 */
	@Override
	public void processHandlerMsg(Message msg) {
	}

}
