package com.huahan.hhbaseutils;

import com.huahan.hhbaseutils.imp.DownLoadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the huahan framework's file download: blocking (callers run it on their own thread),
 * written to a temporary file and renamed into place on success.
 */
public class FileDownloadUtils {

    public static boolean downloadFile(String url, String savePath) {
        return downloadFile(url, savePath, null, false);
    }

    /** Reports progress in percent, (percent, 100), ending with (100, 100) on success. */
    public static void downloadFile(String url, String savePath, DownLoadListener listener) {
        downloadFile(url, savePath, listener, true);
    }

    private static boolean downloadFile(String url, String savePath, DownLoadListener listener, boolean report) {
        if (url == null || savePath == null) {
            return false;
        }
        File target = new File(savePath);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File tmp = new File(savePath + ".tmp");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() / 100 != 2) {
                return false;
            }
            long total = conn.getContentLength();
            long done = 0;
            int lastPercent = -1;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    if (report && listener != null && total > 0) {
                        int percent = (int) Math.min(99, done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            listener.onSizeChangedListener(percent, 100);
                        }
                    }
                }
            }
            if (target.exists()) {
                target.delete();
            }
            if (!tmp.renameTo(target)) {
                return false;
            }
            if (report && listener != null) {
                listener.onSizeChangedListener(100, 100);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            tmp.delete();
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
