/*
 * Chat row for image messages that picks a send or receive layout by direction and shows the
 * picture either in a static image view or in a separate gif view. For local files the size comes
 * from decoding only the file's bounds; for remote images it comes from a WIDTHxHEIGHT part of the
 * source URL name, while the thumbnail URL is what gets loaded. Either way applyLayoutSize scales
 * the size into a box bounded by screen fractions and writes it into the layout params. Tapping
 * opens the image browser with the message, and a long press goes to the shared long-click
 * handler.
 */
package com.zenvirix.jiankangguanli.base.smack.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veltabex.lib.imsmacklib.message.HMMessage;
import com.veltabex.lib.imsmacklib.message.TargetInfo;
import com.veltabex.lib.imsmacklib.message.body.ImageBody;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.base.brower.ImageBrowerDataActivity;
import com.zenvirix.jiankangguanli.base.smack.adapter.ChatAdapter;
import com.zenvirix.jiankangguanli.base.smack.chataction.MessageLongClickHandler;
import com.zenvirix.jiankangguanli.base.smack.util.ImageUtil;
import com.zenvirix.jiankangguanli.utils.image.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import com.huahan.hhbaseutils.HHDensityUtils;
import com.huahan.hhbaseutils.HHScreenUtils;

/**
 * 聊天图片显示布局（gif与png、jpg）
 */
public class BaseChatRowImage extends BaseChatRow {

    private ImageView imageView;//普通图片显示控件

    private LinearLayout gifContainer;//普通图片的父布局，显示gif时隐藏
    private ImageView gifView;//加载gif显示用的

    public BaseChatRowImage(Context context, int position, TargetInfo messageOrigin, ChatAdapter adapter) {
        super(context, position, messageOrigin, adapter);
    }

    @Override
    protected void inflateContent() {
        inflater.inflate(message.getDirection() == HMMessage.Direction.RECEIVE
                ? R.layout.item_base_chat_receive_image : R.layout.item_base_chat_send_image, this);
    }

    @Override
    protected void findContentViews() {
        imageView = findViewById(R.id.iv_chat_image);
        gifContainer = findViewById(R.id.ll_chat_image);
        gifView = findViewById(R.id.iv_chat_image_gif);
    }

    @Override
    protected void bindContent() {
        // Gif detection differs by source: local files are checked by ImageUtil.detectImageType on
        // the path, remote ones by ImageUtil.isGif on the thumbnail URL.
        ImageBody body = (ImageBody) message.getBody();
        //图片需要区分是普通图片还是gif，图片类型的适配
        if(body.isLocal()) {//本地图片
            if("gif".equals(ImageUtil.detectImageType(body.getLocalPath()))) {
                showGif(true); //显示gif布局
                applyImageSize(body.getLocalPath(), true, true);
                ImageUtil.loadGif(context, body.getLocalPath(), gifView);
            } else {
                showGif(false);
                applyImageSize(body.getLocalPath(), true, false);
                ImageLoader.getInstance().loadRoundedImage(context, R.drawable.default_img_round,
                        body.getLocalPath(), imageView);
            }
        } else {
            if(ImageUtil.isGif(body.getThumb_img_url())) {
                showGif(true); //显示gif布局
                // The size is read from the source URL's name while the thumbnail is displayed, so
                // the box follows the full image's proportions.
                applyImageSize(body.getSource_img_url(), false, true);
                ImageUtil.loadGif(context, body.getThumb_img_url(), gifView);
            } else {
                showGif(false);
                applyImageSize(body.getSource_img_url(), false, false);
                ImageUtil.loadBitmap(context, body.getThumb_img_url(), imageView);
            }
        }

    }

    @Override
    protected void onContentClick() {
        Intent intent = new Intent(context, ImageBrowerDataActivity.class);
        intent.putExtra("flag_default_image_id", R.drawable.default_img);
        intent.putExtra("flag_load_gif", false);
        intent.putExtra("model", message);
        context.startActivity(intent);
    }

    @Override
    protected void onContentLongClick() {
        new MessageLongClickHandler(context, position,adapter).onLongClick(chatInfoLayout);
    }

    /**图片加载模式切换
     * @param gif 是否加载gif布局
     * */
    private void showGif(boolean gif) {
        // gifContainer wraps the static image, so hiding it hides that view; after each call
        // exactly one of the two is visible.
        if(gif) {
            gifContainer.setVisibility(View.GONE);
            gifView.setVisibility(View.VISIBLE);
        } else {
            gifContainer.setVisibility(View.VISIBLE);
            gifView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示宽高
     * 本地图片读取文件的宽高，网络图片从文件名后缀提取宽高
     */
    private Map<String, Integer> applyImageSize(String path, boolean isLocal, boolean isGif) {
        Map<String, Integer> imageSize;
        imageSize = isLocal ? sizeFromLocalFile(path, isGif) : sizeFromUrlName(path, isGif);
        return imageSize;
    }

    /**
     * 从网络图片名上拿到大小
     **/
    private Map<String, Integer> sizeFromUrlName(String url, boolean isGif) {
        int width = 0;
        int height = 0;
        int maxWidth = HHScreenUtils.getScreenWidth(context) / 4;
        int maxHeight = HHScreenUtils.getScreenHeight(context) / 6;

        // For a name such as photo_640x480.jpg the last underscore part is 640x480.jpg, the dot
        // split gives 640x480 and jpg, and the x split gives 640 and 480.
        String[] strings = url.split("_");
        if (strings.length > 0) {
            strings = strings[strings.length - 1].split("\\.");
            // Any other shape, such as an extra dot, a missing x or a non-number, leaves 0 by 0,
            // which applyLayoutSize treats as an unknown size.
            if (strings.length == 2) {
                strings = strings[0].split("x");
                if (strings.length == 2) {
                    try {
                        width = !TextUtils.isEmpty(strings[0]) ? Integer.valueOf(strings[0]) : 0;
                        height = !TextUtils.isEmpty(strings[1]) ? Integer.valueOf(strings[1]) : 0;
                    } catch (NumberFormatException e) {
                        width = 0;
                        height = 0;
                    }
                }
            }
        }
        return applyLayoutSize(width, height, isGif);
    }


    /**
     * 从本地图片文件读取大小
     **/
    private Map<String, Integer> sizeFromLocalFile(String filePath, boolean isGif) {
        Map<String, Integer> imageSize = null;
        File file = new File(filePath);
        // A missing file skips sizing entirely, so the view keeps its previous layout params and
        // null is returned.
        if (file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes only the header, filling outWidth and outHeight without allocating pixels;
            // an undecodable file reports -1 for both, which falls into the landscape branch with
            // ratio 1 and gets a square box.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            imageSize = applyLayoutSize(options.outWidth, options.outHeight, isGif);
        }
        return imageSize;
    }

    /**
     * 对图片进行缩放，等比例缩放
     **/
    private Map<String, Integer> applyLayoutSize(int width, int height, boolean isGif) {
        Map<String, Integer> imageSize = new HashMap<String, Integer>();
        int screenWidth = HHScreenUtils.getScreenWidth(context);
        int screenHeight = HHScreenUtils.getScreenHeight(context);
        // The static view's params object is edited in both modes, and is also assigned to the gif
        // view when a gif is shown.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();

        int maxWidth, maxHeight;
        float scale_all;// 图片缩放比例 宽/高 = 1或者大于1的数字
        // An unknown size falls back to half the width left after 60dp and a quarter of the height
        // left after 48dp.
        if (width == 0 || height == 0) {
            maxWidth = (screenWidth - HHDensityUtils.dip2px(context, 60)) / 2;//半屏
            maxHeight = (screenHeight - HHDensityUtils.dip2px(context, 48)) / 4;//四分之一屏
        } else {
            // Landscape: with a 1080px screen and 60dp at 180px, maxWidth is 450; an 800x400 image
            // has ratio 2 and height 225, and a 900x300 image with ratio 3 is capped at ratio 2,
            // also giving 225.
            if (width >= height) {//横板
                maxWidth = (screenWidth - HHDensityUtils.dip2px(context, 60)) / 2;
                scale_all = (float) width / height;
                if (scale_all > 2) {//宽高比超过2时按2计算
                    maxHeight = (int) (maxWidth / 2.0F);
                } else {
                    maxHeight = (int) (maxWidth / scale_all);
                }
            } else {//竖板
                scale_all = (float) height / width;
                // Portrait images more than twice the screen height and taller than 2:1 use a
                // fixed fifth of the width by three tenths of the height; screenHeight / 10 is
                // divided first, so 1920 gives 576.
                if (height > screenHeight * 2 && scale_all > 2) {//超长图片使用固定尺寸
                    maxWidth = screenWidth / 5;
                    maxHeight = screenHeight / 10 * 3;
                } else {
                    maxHeight = (screenHeight - HHDensityUtils.dip2px(context, 48)) / 4;
                    // Otherwise the height is the quarter-screen value and the width follows the
                    // ratio, never narrower than half the height.
                    if (scale_all > 2) {
                        maxWidth = (int) (maxHeight / 2.0F);
                    } else {
                        maxWidth = (int) (maxHeight / scale_all);
                    }
                }
            }
        }
        lp.width = maxWidth;
        lp.height = maxHeight;
        imageSize.put("width", maxWidth);
        imageSize.put("height", maxHeight);

        if (isGif) {
            // 设置gif的间距
            if (HMMessage.Direction.SEND == message.getDirection()) {
                // Gif margins mirror by direction: sent rows get the larger 10dp gap on the right,
                // received rows on the left, each with 3dp on top.
                lp.setMargins(HHDensityUtils.dip2px(context, 5), HHDensityUtils.dip2px(context, 3), HHDensityUtils.dip2px(context, 10), 0);
            } else {
                lp.setMargins(HHDensityUtils.dip2px(context, 10), HHDensityUtils.dip2px(context, 3), HHDensityUtils.dip2px(context, 5), 0);
            }
            gifView.setLayoutParams(lp);
            gifView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView.setLayoutParams(lp);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        return imageSize;

    }


}
