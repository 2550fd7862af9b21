/*
 * Groups two nested callbacks: one reports task progress and completion, the other a send's
 * success or a failure code.
 */
package com.veltabex.lib.imsmacklib.imlib.callback;

/**
 * desc    : 存放TaskCallback接口
 */
public interface CallbackHolder {

    interface TaskCallback {
        void onProgress(int progress);

        void onComplete();
    }

    // 发送结果：服务器按同一id回执为成功，超时或出错为失败
    interface ResponseCallback {
        void onSuccess();

        void onFailure(int code);
    }

}
