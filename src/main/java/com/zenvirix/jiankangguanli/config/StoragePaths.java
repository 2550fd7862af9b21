/*
 * Builds the app's storage paths once, when the class loads. The root is on external storage when
 * an SD card is mounted and in a fixed private data folder otherwise.
 */
package com.zenvirix.jiankangguanli.config;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.huahan.hhbaseutils.SdCardUtils;

/**
 * 存储路径
 */
public class StoragePaths {
    /**
     * log日志目录
     */
    public static final String logDir = StoragePaths.getRootDir() + "log/";

    /**
     * 语音目录
     */
    public static final String voiceDir = StoragePaths.getRootDir() + "voice/";
    /**
     * 项目总目录
     */
    public static final String rootDir = StoragePaths.getRootDir();
    /**
     * 保存图片路径
     */
    public static final String saveImageDir = StoragePaths.getRootDir() + "saveImage/";
    /**
     * 视频缓存路径
     */
    public static final String videoDir = StoragePaths.getRootDir() + "video/";
    /**
     * 上传文件的目录
     */
    public static final String uploadDir = StoragePaths.getRootDir() + "upload/";

    /**
     * apk文件
     */
    public static final String apkPath = rootDir+"JianKangGuanLi.apk";

    /**
     * Public and not final, so other code may change it at run time.
     */
    public static int bufferSize = 32;

    /**
     * 有SD卡时使用外部存储，否则使用应用私有目录
     */
    @SuppressLint("SdCardPath")
    private static String getRootDir() {
        // Each path field calls this once during class loading, so mounting or removing a card
        // later does not change any path.
        if (SdCardUtils.isSdCardMounted()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/JianKangGuanLi/";
        }
        // Both roots end with a slash, so subfolder and file names can be appended directly.
        return "/data/data/com.zenvirix.jiankangguanli/JianKangGuanLi/";
    }
}
