/*
 * Helpers used by the pages' worker threads: one reads the msg text from a server answer, and the
 * others post a Message to a Handler. The Handler then runs it on its own thread, so results reach
 * the UI from background work.
 */
package com.zenvirix.jiankangguanli.utils;

import android.os.Handler;
import android.os.Message;

import com.zenvirix.jiankangguanli.api.ResponseParser;

/**
 * 读取应答的提示信息，并向页面的Handler发送消息
 */
public class MessageSender {
    /**
     * what of the messages sent by sendErrorMessage: arg1 carries the code (-1 = network error)
     * and obj the text to show.
     */
    private static final int WHAT_ERROR = 100;

    /**
     * 应答中的提示信息msg
     */
    public static String getResponseMessage(String json) {
        return ResponseParser.getJsonValue(json, "msg");
    }

    public static void sendHandlerMessage(Handler handler, int what, int arg1, Object obj) {
        sendHandlerMessage(handler, what, arg1, 0, obj);
    }

    public static void sendHandlerMessage(Handler handler, int what, int arg1, int arg2, Object obj) {
        // Message.obtain takes a message from the pool, and sendToTarget queues it on the given
        // handler; the shorter overload sets arg2 to 0.
        Message.obtain(handler, what, arg1, arg2, obj).sendToTarget();
    }

    /**
     * 请求失败：what为100，arg1为code，obj为提示信息
     */
    public static void sendErrorMessage(Handler handler, int code, String msg) {
        sendHandlerMessage(handler, WHAT_ERROR, code, msg);
    }
}
