package com.veltabex.lib.imsmacklib.imlib.callback;

/**
 * desc    : 存放TaskCallback接口
 */
public interface CallbackHolder {

    interface TaskCallback {
        void onProgress(int progress);

        void onComplete();
    }

}
