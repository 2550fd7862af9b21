/*
 * Reports integer progress updates and a separate completion signal.
 */
package com.veltabex.lib.imsmacklib.imlib.callback;

/**
 * Description： 进度监听
 */
public interface ProgressListener {

    void onProgress(int progress);

    void onComplete();

}
