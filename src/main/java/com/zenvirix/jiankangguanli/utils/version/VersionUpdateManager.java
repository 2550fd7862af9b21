/*
 * Checks the server for a newer app version and, if one is offered, downloads and installs it.
 * Network work runs on plain threads, and every result is posted back through a main-looper
 * Handler, so dialogs and toasts always appear on the UI thread. The path runs checkUpdate, then
 * onAnswer, then download on acceptance, then install; each step starts only from the one before
 * it. The single shared instance holds no state besides that Handler.
 */
package com.zenvirix.jiankangguanli.utils.version;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.huahan.hhbaseutils.FileDownloadUtils;
import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.dialog.ConfirmDialogBuilder;
import com.huahan.hhbaseutils.imp.HHDialogListener;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.ApiClient;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.config.StoragePaths;
import com.zenvirix.jiankangguanli.utils.MessageSender;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * App version check (system/appversion). A newer version is offered in a dialog; accepting
 * downloads the APK to StoragePaths.apkPath and opens the installer. With showResult false (the
 * check at start) only a newer version shows anything; with true (from the settings) "already the
 * latest" and network errors are shown too.
 */
public class VersionUpdateManager {

    private static VersionUpdateManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Created lazily on first use; synchronized keeps two threads from making separate instances.
     */
    public static synchronized VersionUpdateManager getInstance() {
        if (instance == null) {
            instance = new VersionUpdateManager();
        }
        return instance;
    }

    public void checkUpdate(final Context context, final boolean showResult) {
        if (showResult) {
            ToastHelper.getInstance().showProgressDialog(context, R.string.hh_loading);
        }
        // The installed version code is read on the calling thread before the request and sent as
        // version_code with device_type android; if the package can't be found, it is 0.
        final int versionCode = getVersionCode(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("version_code", String.valueOf(versionCode));
                params.put("device_type", "android");
                final String result = ApiClient.request("system/appversion", params);
                // The answer is handed to the main thread, since the dialog and toasts that follow
                // must run there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (showResult) {
                            ToastHelper.getInstance().dismissProgressDialog();
                        }
                        onAnswer(context, result, showResult);
                    }
                });
            }
        }).start();
    }

    private void onAnswer(final Context context, String result, boolean showResult) {
        int code = ResponseParser.getResponseCode(result);
        // Only code 100 leads to the update dialog; any other code is reported only when
        // showResult is true.
        if (code == 100) {
            final String url = ResponseParser.getJsonValue(result, "result", "down_load_url");
            String content = ResponseParser.getJsonValue(result, "result", "update_content");
            // The answer can arrive after the asking page has started closing, and a dialog needs
            // a live window, so the offer is dropped in that case.
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }
            ConfirmDialogBuilder builder = new ConfirmDialogBuilder(context);
            builder.setMessage(String.format(context.getString(R.string.version_format_update), content));
            builder.setPositiveListener(new HHDialogListener() {
                @Override
                public void onClick(Dialog dialog, View view) {
                    dialog.dismiss();
                    download(context, url);
                }
            });
            builder.setNegativeListener(new HHDialogListener() {
                @Override
                public void onClick(Dialog dialog, View view) {
                    dialog.dismiss();
                }
            });
            builder.setCanceledOnTouchOutside(false);
            builder.build().show();
        } else if (showResult) {
            // -1 marks a request that failed on the network side and gets the fixed network-error
            // text; other codes show the server's msg.
            if (code == -1) {
                ToastHelper.getInstance().showToastById(context, R.string.hh_net_error);
            } else {
                ToastHelper.getInstance().showToastMessage(context, MessageSender.getResponseMessage(result));
            }
        }
    }

    private void download(final Context context, final String url) {
        ToastHelper.getInstance().showProgressDialog(context, R.string.version_downloading, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The download runs off the main thread and its boolean result is posted back; the
                // progress dialog is closed on success and on failure alike.
                final boolean ok = FileDownloadUtils.downloadFile(url, StoragePaths.apkPath);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.getInstance().dismissProgressDialog();
                        if (ok) {
                            install(context);
                        } else {
                            ToastHelper.getInstance().showToastById(context, R.string.version_download_failed);
                        }
                    }
                });
            }
        }).start();
    }

    private void install(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A file URI to the saved APK with the package-archive MIME type lets the system installer
        // take it. NEW_TASK is needed because the context may not be an Activity.
        intent.setDataAndType(Uri.fromFile(new File(StoragePaths.apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException | android.os.FileUriExposedException e) {
            ToastHelper.getInstance().showToastMessage(context,
                    String.format(context.getString(R.string.version_format_saved), StoragePaths.apkPath));
        }
    }

    private static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
