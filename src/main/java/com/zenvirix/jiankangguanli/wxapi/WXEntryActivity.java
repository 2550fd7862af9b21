/*
 * Receives WeChat SDK callbacks for login authorization and for sharing. A successful auth
 * response starts a chain: fetchAccessToken reads openid and access_token on a worker thread and
 * posts message 1; the handler then calls fetchUserInfo, which reads avatar and nickname on
 * another thread and posts message 2; the handler finally broadcasts the filled loginInfo locally
 * and finishes. The shared loginInfo is written across both threads, and openId must be stored
 * before the user-info step reads it. Share responses become local success, cancel or failure
 * broadcasts.
 */
package com.zenvirix.jiankangguanli.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.huahan.hhbaseutils.LogUtils;
import com.huahan.hhbaseutils.ToastHelper;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.base.login.LoginManager;
import com.zenvirix.jiankangguanli.base.login.WeChatUrls;
import com.zenvirix.jiankangguanli.base.login.model.LoginInfo;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调活动
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = WXEntryActivity.class.getName();

    private IWXAPI wxApi;
    /**
     * One instance per activity, filled step by step by the two worker threads and then sent as
     * the broadcast extra.
     */
    private LoginInfo loginInfo = new LoginInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        if (TextUtils.isEmpty("YOUR_WECHAT_APP_ID")) {
            throw new RuntimeException("please set weixin appid.edit file assets/share.json");
        }
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // Parses the launching intent and dispatches any WeChat request or response to onReq or
        // onResp on this activity.
        wxApi.handleIntent(getIntent(), this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i("xiao", "onNewIntent==");
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so the next line parses the fresh
        // response rather than the one that started the activity.
        setIntent(intent);
        wxApi.handleIntent(getIntent(), this);
    }


    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtils.info(TAG, "app receive weixin responce:" + baseResp);
        if (baseResp instanceof SendAuth.Resp) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            String code = resp.code;
            // errCode 0 is success; only then is the auth code exchanged. Any other code dismisses
            // the progress dialog, shows the failure toast and closes.
            if (resp.errCode == 0) {
                fetchAccessToken(code);
            } else {
                ToastHelper.getInstance().dismissProgressDialog();
                ToastHelper.getInstance().showToastById(this, R.string.privilege_grant_failed);
                finish();
            }
        } else if (baseResp instanceof SendMessageToWX.Resp) {
            // Only share responses whose getType() is 2 are handled. Others leave the activity
            // open.
            if (baseResp.getType() == 2) {
                ToastHelper.getInstance().dismissProgressDialog();
                Intent shareIntent = null;
                LogUtils.info(TAG, "微信分享");
                switch (baseResp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        LogUtils.info(TAG, "weixin share success");
                        shareIntent = new Intent("action_share_success");
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        LogUtils.info(TAG, "weixin share cenceled");
                        shareIntent = new Intent("action_share_cancel");
                        break;
                    default:
                        LogUtils.info(TAG, "weixin share failed");
                        shareIntent = new Intent("action_share_failed");
                        break;
                }
                // Sent through LocalBroadcastManager, so only receivers registered with it inside
                // this app see the result.
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(shareIntent);
                finish();
            }
        }
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there. what 1 carries the token and what 2 marks loginInfo as complete.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // An empty token shows the network error toast and does not call finish, so
                    // the activity stays open.
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        fetchUserInfo(msg.obj.toString());
                    } else {
                        ToastHelper.getInstance().dismissProgressDialog();
                        ToastHelper.getInstance().showToastById(WXEntryActivity.this, R.string.net_error);
                    }
                    break;
                case 2:
                    // The receiver gets the assembled loginInfo under the "para" extra, then the
                    // activity closes.
                    Intent intent = new Intent();
                    intent.setAction("com.zenvirix.jiankangguanli_login_wx_chat_success");
                    intent.putExtra("para", loginInfo);
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                    finish();
                    break;
            }
        }
    };

    /**
     * 获取微信的用户信息
     */
    private void fetchUserInfo(final String accessToken) {
        // Uses the openId stored by fetchAccessToken together with the token to build the URL, and
        // reads three fields from it.
        new Thread(new Runnable() {

            @Override
            public void run() {
                String url = WeChatUrls.userInfoUrl(accessToken, loginInfo.getOpenId());
                String imageUrl = ResponseParser.getJsonValue(url, "headimgurl");
                String nickName = ResponseParser.getJsonValue(url, "nickname");
                String sex = ResponseParser.getJsonValue(url, "sex");
                if (sex.equals("1")) {

                }
                loginInfo.setAvatar(imageUrl);
                loginInfo.setNickName(nickName);
                // Marks the login as WX_CHAT before message 2 tells the handler the object is
                // complete.
                loginInfo.setType(LoginManager.LoginType.WX_CHAT);
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 获取微信的access_token
     */
    private void fetchAccessToken(final String code) {
        LogUtils.info(TAG, "getToken==");
        // Work runs off the main thread; the result returns only through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String tokenUrl = WeChatUrls.accessTokenUrl(code);
                String openId = ResponseParser.getJsonValue(tokenUrl, "openid");
                // Stored before message 1 is posted, so fetchUserInfo, which the handler starts
                // only after that message, sees the openId.
                loginInfo.setOpenId(openId);
                String token = ResponseParser.getJsonValue(tokenUrl, "access_token");
                Message msg = new Message();
                msg.what = 1;
                msg.obj = token;
                handler.sendMessage(msg);
            }
        }).start();

    }
}
