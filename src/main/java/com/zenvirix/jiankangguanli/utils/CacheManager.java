/*
 * One shared instance measures a cache directory in the background, shows its size in a TextView
 * and deletes the directory on request. calculateCacheSize stores the measured number in
 * cacheSize, and clearCache reads it to decide whether there is anything to clear, so a
 * measurement should come first. Deletion runs on a worker thread and reports back through the
 * handler, which closes the progress dialog and then either resets the size label or shows a
 * success toast.
 */
package com.zenvirix.jiankangguanli.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.huahan.hhbaseutils.ToastHelper;
import com.zenvirix.jiankangguanli.R;

import java.io.File;

public class CacheManager {
    private AsyncTask<Void, Void, Long> cacheTask;
    private Dialog dialog;
    /**
     * Holds the displayed number: KB below 1024 KB, MB from there up; clearCache only compares it
     * with zero.
     */
    private float cacheSize = 0;

    private static CacheManager instance;
    /**
     * Built with the default constructor, it runs on the Looper of the thread that first creates
     * the instance, which must therefore have one, normally the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ToastHelper.getInstance().dismissProgressDialog();
            super.handleMessage(msg);
            if(dialog!=null){
                dialog.dismiss();
            }
            switch (msg.what) {
                case mode:
                    try {
                        // When msg.obj is a Context the cast fails and the catch shows the success
                        // toast, so the object's type picks which outcome happens.
                        TextView tv = (TextView) msg.obj;
                        tv.setText(R.string.size_zero);
                        cacheSize = 0;
                    } catch (Exception e) {
                        ToastHelper.getInstance().showToastById((Context) msg.obj, R.string.clear_success);
                    }
                    break;
            }
        }
    };
    private final int mode = 0;

    public static CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public void calculateCacheSize(final String path, final TextView textView, final Context context) {
        Log.i("cache_log","缓存getCacheSize==");
        cacheTask = new AsyncTask<Void, Void, Long>() {
            protected Long doInBackground(Void... params) {
                // Integer division to KB, so 1500 bytes counts as 1 KB.
                return getFileSize(path) / 1024;
            }

            @Override
            protected void onPostExecute(Long cache) {
                // cache 单位是KB
                showSize(cache);
            }

            protected void showSize(Long cache) {
                super.onPostExecute(cache);
                // A cancelled task leaves the label and cacheSize as they were.
                if (isCancelled())
                    return;
                cacheSize = cache;
                String size;
                // 2048 KB becomes "2.00" plus the MB suffix; 512 KB stays "512.00" plus the KB
                // suffix.
                if (cacheSize >= 1024) {
                    cacheSize = cacheSize / 1024;
                    size = String.format("%.2f", cacheSize) + context.getString(R.string.Mb);
                } else {
                    size = String.format("%.2f", cacheSize) + context.getString(R.string.kb);
                }
                Log.i("cache_log","缓存大小 showSize=="+size);
                textView.setText(size);
            }
        };
        cacheTask.execute();
    }

    public void clearCache(final String path, final TextView textView, final Context context, final boolean isShowToast) {
        // With nothing measured and a toast requested, only the nothing-to-clear message appears
        // and no files are touched.
        if (cacheSize == 0 && isShowToast) {
            ToastHelper.getInstance().showToastById(context, R.string.no_clear);
        } else {
            ToastHelper.getInstance().showProgressDialog(context, R.string.clearing);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    deleteFile(path);
                    textView.setTag(context);

                    Message msg = handler.obtainMessage();
                    msg.what = mode;

                    // TextView: 显示清理后的大小；Context: 提示清理成功
                    if (isShowToast) {
                        msg.obj = textView;
                    } else {
                        msg.obj = context;
                    }

                    handler.sendMessage(msg);
                }
            }).start();
        }
    }

    /**
     * Missing paths count as 0; a directory's size is the recursive sum of its files' lengths.
     */
    private long getFileSize(String path) {
        File target = new File(path);
        long result = 0;
        if (target.exists()) {
            if (target.isDirectory()) {
                File[] listFiles = target.listFiles();
                for (int i = 0; i < listFiles.length; i++) {
                    result += getFileSize(listFiles[i].getAbsolutePath());
                }
            } else {
                result += target.length();
            }
        }
        return result;
    }

    private void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File fl : files) {
                    deleteFile(fl.getAbsolutePath());
                }
                // The directory is deleted after its children because java.io.File only removes an
                // empty directory.
                file.delete();
            }
        }
    }

}
