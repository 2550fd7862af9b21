/*
 * Receives the WeChat payment result and rebroadcasts it locally as a success, cancel or failure
 * action, then closes. Responses of any other type broadcast nothing but still finish the
 * activity.
 */
package com.zenvirix.jiankangguanli.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付回调
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI wxApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// Passes the new intent directly, after setIntent keeps getIntent consistent with it.
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == 5) {//支付
			Intent intent = new Intent();
			if (resp.errCode == 0) {//正确返回
				intent.setAction("com.zenvirix.jiankangguanli_pay_state_success");
			} else if (resp.errCode == -2) {//用户取消
				intent.setAction("com.zenvirix.jiankangguanli_pay_state_cancel");
			} else {
				// Every other error code, for example -1, is reported as failed.
				intent.setAction("com.zenvirix.jiankangguanli_pay_state_failed");
			}
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
		}
		// Runs for every response, so the activity never stays visible after a callback.
		finish();
	}

}
