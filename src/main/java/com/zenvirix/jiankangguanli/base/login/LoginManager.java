/*
 * Runs one WeChat sign-in at a time through a process-wide singleton. login checks that WeChat is
 * installed, stores the callback, registers a local receiver for the success action and sends the
 * auth request. The receiver takes the LoginInfo from the broadcast, unregisters itself through
 * finish, and calls the stored callback once. The stored callback is non-null exactly while the
 * receiver is registered; a new login or a failed send ends the previous wait first.
 */
package com.zenvirix.jiankangguanli.base.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.base.login.callback.LoginCallback;
import com.zenvirix.jiankangguanli.base.login.model.LoginInfo;

/**
 * Third-party sign-in. login sends the WeChat auth request; WXEntryActivity trades the answer
 * for the user's data and broadcasts it locally, and this manager hands it to the caller's
 * callback, once.
 */
public class LoginManager {
    /**
     * The only action the receiver listens for; the sender must broadcast this exact string
     * locally with the LoginInfo as extra "para".
     */
    public static final String ACTION_WX_LOGIN_SUCCESS = "com.zenvirix.jiankangguanli_login_wx_chat_success";

    public enum LoginType {
        WX_CHAT
    }

    private static LoginManager instance;

    /**
     * Application context, so the singleton keeps no activity alive; it is also needed later to
     * unregister the receiver.
     */
    private Context appContext;
    private LoginCallback callback;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The callback is copied before finish() sets the field to null, so this login still
            // gets its answer while a repeated broadcast finds none.
            LoginCallback current = callback;
            finish();
            if (current == null) {
                return;
            }
            LoginInfo info = (LoginInfo) intent.getSerializableExtra("para");
            // A missing extra or an empty openId both count as a failed login.
            if (info == null || TextUtils.isEmpty(info.getOpenId())) {
                current.onWechatFailed(context.getString(R.string.hh_net_error));
            } else {
                current.onWechatSuccess(info);
            }
        }
    };

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * finish() runs first, so a login still waiting is dropped silently and the receiver is never
     * registered twice.
     */
    public void login(Activity activity, LoginType type, LoginCallback callback) {
        finish();
        appContext = activity.getApplicationContext();
        IWXAPI api = WXAPIFactory.createWXAPI(appContext, "YOUR_WECHAT_APP_ID", false);
        // Without the app installed nothing is registered and the failure is reported at once.
        if (!api.isWXAppInstalled()) {
            callback.onWechatFailed(activity.getString(R.string.login_wx_not_installed));
            return;
        }
        // The callback is stored before registering because finish() unregisters only when a
        // callback is set.
        this.callback = callback;
        LocalBroadcastManager.getInstance(appContext).registerReceiver(receiver,
                new IntentFilter(ACTION_WX_LOGIN_SUCCESS));
        api.registerApp("YOUR_WECHAT_APP_ID");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wx_login";
        // If the request cannot be sent, the receiver is removed before the failure is reported,
        // so no later broadcast reaches this callback.
        if (!api.sendReq(req)) {
            finish();
            callback.onWechatFailed(activity.getString(R.string.hh_net_error));
        }
    }

    /**
     * WeChat answers through WXEntryActivity, not through the caller's activity result, so there
     * is nothing to pick up here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Unregisters only when a login is pending, which matches exactly when the receiver was
     * registered; always clears the callback.
     */
    private void finish() {
        if (appContext != null && callback != null) {
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(receiver);
        }
        callback = null;
    }
}
