package com.huahan.hhbaseutils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Stand-in for the huahan framework's toast and progress-dialog helper. Every call may come from
 * any thread; the work is done on the main thread. One progress dialog is up at a time.
 */
public class ToastHelper {

    private static ToastHelper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Toast toast;
    private ProgressDialog progressDialog;

    public static synchronized ToastHelper getInstance() {
        if (instance == null) {
            instance = new ToastHelper();
        }
        return instance;
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    public void showToastMessage(final Context context, final String msg) {
        if (context == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    public void showToastById(Context context, int resId) {
        if (context != null) {
            showToastMessage(context, context.getString(resId));
        }
    }

    public void showProgressDialog(Context context, int msgRes) {
        showProgressDialog(context, msgRes, true);
    }

    public void showProgressDialog(final Context context, final int msgRes, final boolean cancelable) {
        if (!(context instanceof Activity)) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Activity activity = (Activity) context;
                if (activity.isFinishing()) {
                    return;
                }
                dismissNow();
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(activity.getString(msgRes));
                progressDialog.setCancelable(cancelable);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        });
    }

    public void dismissProgressDialog() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dismissNow();
            }
        });
    }

    private void dismissNow() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // the window of a destroyed activity is already gone
            }
            progressDialog = null;
        }
    }
}
