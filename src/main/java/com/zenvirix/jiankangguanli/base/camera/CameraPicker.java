/*
 * Builder for opening CameraActivity. The caller sets options and then calls start. The result
 * arrives in the caller's onActivityResult under the given request code.
 */
package com.zenvirix.jiankangguanli.base.camera;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts CameraActivity for a result: photos go to the save path ("save_dir"), the back camera
 * first. The crop flag is kept for callers; CameraActivity takes whole pictures.
 */
public class CameraPicker {

    private final Activity activity;
    private boolean crop;
    private String savePath;

    public CameraPicker(Activity activity) {
        this.activity = activity;
    }

    public CameraPicker setCrop(boolean crop) {
        this.crop = crop;
        return this;
    }

    public CameraPicker setSavePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    public void start(int requestCode) {
        Intent intent = new Intent(activity, CameraActivity.class);
        // Passed as given, so it is null when setSavePath was never called.
        intent.putExtra("save_dir", savePath);
        intent.putExtra("default_to_front_facing", false);
        activity.startActivityForResult(intent, requestCode);
    }
}
