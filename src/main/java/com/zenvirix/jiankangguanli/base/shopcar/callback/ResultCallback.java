/*
 * Receives an operation's raw response text, split into success and failure.
 */
package com.zenvirix.jiankangguanli.base.shopcar.callback;

/**
 * 通过返回操作结果的回调
 */
public interface ResultCallback<T> {

    void onSuccess(String msg);

    void onFailure(String msg);
}
