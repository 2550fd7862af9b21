/*
 * Static Android helpers with no fields, so the methods can be called in any order and each works
 * only on its arguments, the clock or system services. They cover text insertion and a decimal
 * input limit for an EditText, and launching the video player activity. Others check whether any
 * app handles a URI scheme, set up the status bar, read navigation bar state and height, take a
 * video thumbnail, build share-menu entries, offset today's date and turn a byte into a bit
 * string.
 */
package com.zenvirix.jiankangguanli.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.huahan.hhbaseutils.model.HHShareItemInfo;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.base.VideoPlayActivity;
import com.zenvirix.jiankangguanli.base.comment.CommentDialogFragment;
import com.zenvirix.jiankangguanli.config.StoragePaths;
import com.zenvirix.jiankangguanli.imp.OnSendClickListener;

import java.io.File;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import com.huahan.hhbaseutils.HHFileUtils;

public class AppHelper {
    /**
     * 输入框插入文字
     */
    public static void insertText(EditText editText, SpannableString word) {
        int index = editText.getSelectionStart();
        // getSelectionStart returns -1 when the field has no cursor, so the index is clamped to 0
        // before it is used.
        index = Math.max(index, 0);
        Editable edit = editText.getEditableText();
        // Only a cursor strictly inside the text inserts; a cursor at the end (index 3 in "abc")
        // or an empty field takes the append branch, which gives the same result.
        if (index >= 0 && index < edit.length()) {
            edit.insert(index, word);
        } else {
            editText.append(word);
        }
    }

    /**
     * 创建照片存储目录，返回新照片路径
     */
    public static String createImageFilePath() {
        // The name is the current time in milliseconds, so two calls in the same millisecond
        // return the same path.
        String imageName = System.currentTimeMillis() + ".jpg";
        // The directory is created before the path is returned; the path is the directory string
        // followed directly by the file name, with no separator added here.
        HHFileUtils.createDirectory(StoragePaths.saveImageDir);
        return StoragePaths.saveImageDir + imageName;
    }

    /**
     * 视频播放
     * @param url 视频url
     * @param title 标题
     * @param bitmap 视频第一帧图片
     */
    public static void openVideo(Context context,String url,String title,Bitmap bitmap){
        // Passes an empty image URL, so the player gets an empty "img" extra rather than none.
        openVideoWithImage(context,url,title,"",bitmap);
    }

    /**
     * 视频播放，带图片的
     * @param url 视频url
     * @param title 标题
     * @param img  图片url
     * @param bitmap 视频第一帧图片
     */
    public static void openVideoWithImage(Context context,String url,String title,String img,Bitmap bitmap){
        Intent intent = new Intent();
        intent.setClass(context, VideoPlayActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("title",title);
        intent.putExtra("img", img);
        // The Bitmap is carried inside the Intent as a Parcelable extra alongside the url, title
        // and img strings.
        intent.putExtra("bitmap",bitmap);
        context.startActivity(intent);
    }

    /**
     * 判断支付宝是否安装
     */
    public static boolean isAlipayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // resolveActivity yields the activity that would handle a VIEW of this URI, or null, so a
        // non-null result means some installed app registered the scheme; nothing is launched.
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * 判断微信是否安装
     */
    public static boolean isWeixinInstalled(Context context) {
        Uri uri = Uri.parse("weixin://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Same check as the method above, with a different URI scheme.
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * Installs a single filter that caps the places after the point at digits and refuses input
     * once the text holds maxl characters; setFilters replaces any filters the field already had,
     * including a maxLength from layout XML.
     */
    public static void limitDecimalInput(final EditText editText, final int digits,final int maxl) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Log.i("input_log","start=="+start+"=="+"end=="+end+"=="+"dstart=="+dstart+"=="+"dend"+dend);
                // A point typed into an empty field becomes "0.", so the value never starts with a
                // bare point.
                if (dest.length() == 0 && source.equals("."))
                    return "0.";
                String dText = dest.toString();
                // At the length cap every insertion is refused; deletions still go through because
                // their source is already empty, so an empty replacement changes nothing.
                if (dText.length()>=maxl){
                    return "";
                }
                // split takes a regex, so the dot is escaped; only text that already holds a point
                // has a fractional part to check.
                String[] split = dText.split("\\.");
                if (split.length > 1){
                    String dDouble = split[1];
                    // With digits 2 and text "3.14", the point is at index 1, so input at dstart 4
                    // is refused while input at dstart 0, before the point, is still allowed.
                    String dot = editText.getText().toString().trim();
                    int curDot = dot.indexOf(".");
                    if (dDouble.length() == digits){
                        if (curDot < dstart){
                            return "";
                        }
                    }
                }
                // Null keeps the typed source unchanged.
                return null;
            }
        };
        editText.setFilters(new InputFilter[] {filter});
    }

    public static void showCommentDialog(OnSendClickListener listener, FragmentManager childFragmentManager,
                                         Bundle args) {
        // A new fragment is made on each call; the listener and arguments are set on it before
        // show.
        CommentDialogFragment fragment = CommentDialogFragment.newInstance();
        fragment.setSendClickListener(listener);
        if (!fragment.isAdded()) {
            fragment.setArguments(args);
            fragment.show(childFragmentManager, "tag");
        }
    }

    /**
     * 设置状态栏透明
     */
    public static void setStatusBarTransparent(Activity context) {
        // Below API 19 nothing changes; API 19 and 20 get a translucent status bar, API 21 and up
        // a fully transparent one.
        if (Build.VERSION.SDK_INT >= 19) {
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = context.getWindow();
                // These flags let the layout extend under the status bar;
                // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take
                // effect.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                Window window = context.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                // The flag is OR-ed into the existing attributes so other window flags are kept.
                attributes.flags |= flagTranslucentStatus;
                window.setAttributes(attributes);
            }
        }
    }

    /**
     * 是否有导航栏
     */
    public static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        // The framework's own boolean resource gives the default; an id of 0 means it was not
        // found and the result stays false.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            // SystemProperties is not public API, so it is reached by reflection; the receiver
            // passed to invoke is ignored because get is static.
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            // "1" for qemu.hw.mainkeys means hardware keys and no navigation bar, "0" forces one;
            // any other value keeps the resource result.
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            // 系统属性不可用时沿用资源配置
        }
        return hasNavigationBar;
    }

    /**
     * 底部导航栏高度
     */
    public static int getNavigationBarHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        int usableHeight = 0;
        try {
            Class c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            // getRealMetrics fills in the full display height while getHeight gives the usable
            // height without the bar, so the difference is the bar height, e.g. 1920 - 1794 = 126
            // pixels; 0 is returned if reflection fails.
            method.invoke(display, outMetrics);
            usableHeight = outMetrics.heightPixels - wm.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return usableHeight;
    }

    /**
     * 获取视频的一帧并缩放到指定大小
     */
    public static Bitmap getVideoFrame(String path, int imageWidth, int imageHeight) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // An empty path, a missing file or an unreadable frame all leave bitmap null; the
        // retriever is released whenever the file exists.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                try {
                    retriever.setDataSource(path);
                    // A negative time lets the retriever return whichever frame it considers
                    // representative instead of one at a set position; any failure here leaves
                    // bitmap null.
                    bitmap = retriever.getFrameAtTime(-1);
                } catch (Exception e) {
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ex) {
                        // release() declares IOException from API 29 on
                    }
                }
            }
        }
        if (bitmap != null) {
            // The frame is stretched to exactly imageWidth by imageHeight with filtering, ignoring
            // its aspect ratio.
            bitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true);
        }
        return bitmap;
    }

    public static HashMap<Integer, HHShareItemInfo> getShareItems() {
        HashMap<Integer, HHShareItemInfo> shareMap = new HashMap<>();
        // Each item's map key matches the last two constructor arguments it is built with: 0 for
        // the first, 1 for the second.
        HHShareItemInfo wechatFriend = new HHShareItemInfo(R.drawable.c_share_wx, R.string.share_wx, 0, 0);
        HHShareItemInfo wechatTimeline = new HHShareItemInfo(R.drawable.c_share_friend_circle, R.string.share_wx_timeline, 1, 1);
        shareMap.put(0, wechatFriend);
        shareMap.put(1, wechatTimeline);
        return shareMap;
    }
    /**
     * 获取当前日期前后的日期
     */
    public static String getDateAfterDays(int day) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date today = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        // The lenient Calendar rolls an out-of-range day into the next or previous month, e.g. the
        // 30th of a 31-day month plus 5 lands on the 4th of the next month; a negative day goes
        // back.
        cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + day);
        Date tomorrow = null;
        try {
            // Formatting and parsing again drops the time of day, leaving midnight of the target
            // day.
            tomorrow = format.parse(format.format(cal.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String dateAfterString = format.format(tomorrow);
        return dateAfterString;
    }

    /**
     * 字节转二进制
     */
    public static String byteToBinary(byte b) {
        // Bits are read lowest first and prepended, so the 8-character result is most significant
        // first: a right then left shift clears the lowest bit, and comparing with the value
        // before tells whether it was set.
        byte byteB = b;
        String str = "";
        for (int i = 0; i < 8; i++) {
            byte temp = byteB;
            byteB = (byte) (byteB >> 1);
            byteB = (byte) (((byte) (byteB << 1)));
            if (byteB == temp) {
                str = "0" + str;
            } else {
                str = "1" + str;
            }
            // The right shift is arithmetic, so a negative byte fills with ones, but only 8 bits
            // are read, giving its two's-complement pattern: 5 gives "00000101", -1 gives
            // "11111111".
            byteB = (byte) (byteB >> 1);
        }
        return str;
    }

}
