/*
 * Requests an SMS verification code and reports the result on the handler's thread.
 * sendVerifyCodeWithButton stores the context and button in static fields. sendVerifyCode then
 * checks the number, shows a progress dialog and fetches the response on a worker thread. The
 * static handler dismisses the dialog and either starts the button countdown or shows the failure
 * in a toast, reading the static fields, so they must be set first.
 */
package com.zenvirix.jiankangguanli.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.huahan.hhbaseutils.ToastHelper;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.DiseaseListRequest;
import com.zenvirix.jiankangguanli.api.ResponseParser;

public class SmsCodeSender {
	
	@SuppressLint("StaticFieldLeak")
	private static Context appContext;
	
	@SuppressLint("StaticFieldLeak")
	private static TextView codeButton;
	
	@SuppressLint("HandlerLeak")
	private static Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ToastHelper.getInstance().dismissProgressDialog();
			// what 0 means success, with arg1 holding the countdown seconds; what 1 means failure,
			// with arg1 holding the status, and -1 gets the network-error toast.
			switch (msg.what) {
			case 0:
				ToastHelper.getInstance().showToastMessage(appContext, (String) msg.obj);
				codeButton.setEnabled(true);
				CountDownHelper.getInstance().startCountDown(codeButton, msg.arg1,appContext);
				break;
			case 1:
				switch (msg.arg1) {
				case -1:
					ToastHelper.getInstance().showToastById(appContext, R.string.hh_net_error);
					break;
				default:
					ToastHelper.getInstance().showToastMessage(appContext, (String) msg.obj);
					break;
				}
				break;
			}
		}
	};
	
	public static void sendVerifyCode(final Context context, final String phone, final String type, final int seconds) {
		if (TextUtils.isEmpty(phone)) {
			ToastHelper.getInstance().showToastById(context,R.string.input_phone_num);
		} else if (phone.length() < 11) {
			ToastHelper.getInstance().showToastById(context,R.string.input_true_phone);
		} else {
			ToastHelper.getInstance().showProgressDialog(context,R.string.hh_loading, false);
			new Thread() {
				
				@Override
				public void run() {
					String string = DiseaseListRequest.getVerifyCode(phone, type);
					int status = ResponseParser.getResponseCode(string);
					String message = MessageSender.getResponseMessage(string);
					Message msg = new Message();
					
					// 100 means the request succeeded
					if (100 == status) {
						msg.what = 0;
						msg.arg1 = seconds;
					} else {
						msg.what = 1;
						msg.arg1 = status;
					}
					
					msg.obj = message;
					handler.sendMessage(msg);
				}
			}.start();
		}
	}
	
	public static void sendVerifyCodeWithButton(Context context, String phone, String type,
			TextView button) {
		appContext = context;
		codeButton = button;
		sendVerifyCode(context, phone, type, 120);
	}
}
