/*
 * Shows a pushed message, read from the "model" extra of the launching intent, as a dialog-style
 * page with sure and cancel buttons. onCreate and onNewIntent both run initValues and then
 * initListeners, so a push that arrives while the page is open replaces the content shown. A push
 * whose type is "-1" logs the user out as soon as it is shown and leaves only the sure button.
 */
package com.zenvirix.jiankangguanli.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.utils.getui.PushModel;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.umeng.analytics.MobclickAgent;
import com.huahan.hhbaseutils.HHViewHelper;

/**
 * 推送消息弹出框
 */
public class DiaLogActivity extends Activity implements View.OnClickListener {
	/** 标题 */
	private TextView mTitle;
	/** 消息 */
	private TextView mTvMsg;
	/** 取消按钮 */
	private TextView mTvCancel;
	/** 确认按钮 */
	private TextView mTvSure;
	/** 推送消息 */
	private PushModel pushModel;

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(initView());
		initValues();
		initListeners();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come before initValues because initValues reads getIntent(); without it
		// the earlier push would be shown again.
		setIntent(intent);
		initValues();
		initListeners();
	}

	private View initView() {
		View view = View.inflate(this, R.layout.activity_dialog, null);
		mTitle = (TextView) HHViewHelper.getViewByID(view, R.id.tv_dialog_title);
		mTvMsg = (TextView) HHViewHelper.getViewByID(view, R.id.tv_dialog_msg);
		mTvSure = (TextView) HHViewHelper.getViewByID(view, R.id.tv_dialog_sure);
		mTvCancel = (TextView) HHViewHelper.getViewByID(view, R.id.tv_dialog_cancel);
		return view;
	}

	private void initValues() {
		// Requires the "model" extra to hold a PushModel, since every following line and onClick
		// dereference it.
		pushModel = (PushModel) getIntent().getSerializableExtra("model");
		mTitle.setText(pushModel.getTitle());
		mTvMsg.setText(pushModel.getContent());
		// A type of "-1" logs out at display time and hides cancel, so sure is the only way to
		// leave.
		if ("-1".equals(pushModel.getType())) {
			UserPrefs.logoutWithCallback(this, null, null);
			mTvSure.setText(getString(R.string.sure));
			mTvCancel.setVisibility(View.GONE);
		}
	}

	private void initListeners() {
		mTvSure.setOnClickListener(this);
		mTvCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_dialog_sure:
			// Re-checks the type of the push currently shown, so only a "-1" push logs out here as
			// well.
			if ("-1".equals(pushModel.getType())) {
				UserPrefs.logout(this);
			}
			finish();
			break;
		case R.id.tv_dialog_cancel:
			finish();
			break;
		default:
			break;
		}
	}

}
