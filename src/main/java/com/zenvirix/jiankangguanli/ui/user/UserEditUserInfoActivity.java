/*
 * Lets the user edit one profile field, chosen by the "mark" intent extra, and sends the new value
 * to the server. initValues sets the title, hint and input limits for that mark and pre-fills the
 * "info" extra. Tapping confirm runs submitUserInfo, which trims the text, checks it and calls
 * AccountRequest.editUserInfo on a background thread. The outcome reaches processHandlerMsg
 * through the handler. On success that method returns the new value and its mark to the caller and
 * closes the page.
 */
package com.zenvirix.jiankangguanli.ui.user;

import android.content.Intent;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.huahan.hhbaseutils.ui.HHBaseActivity;
import com.huahan.hhbaseutils.ToastHelper;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.AccountRequest;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.utils.AppHelper;
import com.zenvirix.jiankangguanli.utils.MessageSender;
import com.zenvirix.jiankangguanli.utils.NumberUtils;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.umeng.analytics.MobclickAgent;

/**
 * 编辑个人信息修改页面
 */
public class UserEditUserInfoActivity extends HHBaseActivity implements
		OnClickListener {
	private EditText editText;
	private TextView confirmView;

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
	public View initView() {
		View view = View.inflate(getPageContext(),
				R.layout.activity_edit_user_info, null);
		editText = (EditText) getViewByID(view, R.id.et_edit_user_info);
		confirmView = (TextView) getViewByID(view, R.id.tv_edit_user_info_sure);
		return view;
	}

	@Override
	public void initValues() {
		// The recognised marks are "2" nickname, "5" signature, "6" weight, "8" emergency contact
		// and "9" emergency phone; any other value leaves the field with its layout defaults.
		String mark = getIntent().getStringExtra("mark");
		switch (mark) {
		case "2":
			setPageTitle(R.string.edit_nickname);
			editText.setHint(R.string.please_input_nickname);
			// Nickname and emergency contact are capped at 16 characters; the signature allows
			// 255, shows at least five lines and aligns its text to the start.
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
			break;
		case "5":
			setPageTitle(R.string.edit_signature);
			editText.setHint(R.string.input_signature);
            editText.setMinLines(5);
			editText.setGravity(Gravity.START);
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(255) });
			break;
		case "6":
			setPageTitle(R.string.edit_weight);
			editText.setHint(R.string.please_input_weight);
			// Weight uses a numeric keyboard that allows a decimal point;
			// AppHelper.limitDecimalInput then adds its own limits on the digits.
			editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			AppHelper.limitDecimalInput(editText, 2, 5);
			break;
		case "8":
			setPageTitle(R.string.edit_emergency_contact);
			editText.setHint(R.string.edit_emergency_contact_hint);
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
			break;
		case "9":
			setPageTitle(R.string.edit_emergency_tel);
			editText.setHint(R.string.edit_emergency_tel_hint);
			// The phone field gets a phone keypad but no length filter.
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		}
		String info = getIntent().getStringExtra("info");
		if (!TextUtils.isEmpty(info)) {
			editText.setText(info);
			// The cursor is placed after the pre-filled text, so typing appends to it.
			editText.setSelection(info.length());
		}
	}

	@Override
	public void initListeners() {
		confirmView.setOnClickListener(this);
	}

	private void submitUserInfo() {
		final String mark = getIntent().getStringExtra("mark");
		// The text is trimmed, so input of only spaces counts as empty.
		final String info = editText.getText().toString().trim();
		if (TextUtils.isEmpty(info)) {
			// An empty value for "2" or "5" shows a prompt and stops; for "6" or an unknown mark
			// it stops without any message.
			switch (mark) {
			case "2":
				ToastHelper.getInstance().showToastById(getPageContext(), R.string.please_input_nickname);
				return;
			case "5":
				ToastHelper.getInstance().showToastById(getPageContext(), R.string.input_signature);
				return;
			case "8":
				ToastHelper.getInstance().showToastById(getPageContext(), R.string.edit_emergency_contact_hint);
				break;
			case "9":
				ToastHelper.getInstance().showToastById(getPageContext(), R.string.edit_emergency_tel_hint);
				break;
			default:
				return;
			}
		}
		// The user id is read on the main thread before the worker starts; only final locals are
		// handed to the Runnable.
		final String userId = UserPrefs.getUserId(getPageContext());
		ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String updateUserInfo = AccountRequest.editUserInfo(userId,
						mark, info, "");
				String msg = MessageSender.getResponseMessage(updateUserInfo);
				int code = ResponseParser.getResponseCode(updateUserInfo);
				// Code 100 means success; any other code goes to sendErrorMessage along with the handler.
				if (100 == code) {
					Message message = getNewHandlerMessage();
					message.what = 0;
					message.obj = msg;
					// The mark travels back as arg1 so processHandlerMsg can return it; for
					// example "9" becomes 9 here and "9" again in the result, with 0 as the
					// fallback passed to the parser.
					message.arg1 = NumberUtils.parseIntOrDefault(mark, 0);
					sendHandlerMessage(message);
				} else {
					MessageSender.sendErrorMessage(getHandler(), code, msg);
				}
			}
		}).start();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_edit_user_info_sure:
			submitUserInfo();
			break;

		default:
			break;
		}
	}

	@Override
	public void processHandlerMsg(Message msg) {
		// The dialog shown in submitUserInfo is dismissed for every message, whether it reports
		// success or an error.
		ToastHelper.getInstance().dismissProgressDialog();
		switch (msg.what) {
		case 0:
			ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
			Intent intent = new Intent();
			intent.putExtra("info", editText.getText().toString().trim());
			intent.putExtra("mark", String.valueOf(msg.arg1));
			// -1 is Activity.RESULT_OK; the caller gets the trimmed text under "info" and the mark
			// as a string under "mark".
			setResult(-1, intent);
			finish();
			break;
		// A what of 100 carries an error: an arg1 of -1 shows the network-error text, and any
		// other arg1 shows the server message held in obj.
		case 100:
			switch (msg.arg1) {
			case -1:
				ToastHelper.getInstance().showToastById(getPageContext(), R.string.net_error);
				break;
			default:
				ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
				break;
			}
			break;
		}
	}

}
