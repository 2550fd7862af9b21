/*
 * Receives the single outcome of one LoginManager.login call, either the account data or a failure
 * message.
 */
package com.zenvirix.jiankangguanli.base.login.callback;

import com.zenvirix.jiankangguanli.base.login.model.LoginInfo;

/**
 * The answer of LoginManager.login, on the main thread.
 */
public interface LoginCallback {

    void onWechatSuccess(LoginInfo info);

    void onWechatFailed(String message);

    void onWechatCancel();
}
