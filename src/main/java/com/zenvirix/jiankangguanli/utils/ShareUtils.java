/*
 * Supplies the share targets and builds the share payload. getShareItems maps keys 0 and 1 to two
 * share entries. buildShareModel takes title, description and link from string resources when the
 * given values are empty, and uses a bundled logo thumbnail when neither an image URL nor a bitmap
 * is given.
 */
package com.zenvirix.jiankangguanli.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.huahan.hhbaseutils.model.HHShareItemInfo;
import com.huahan.hhbaseutils.model.HHShareModel;
import com.zenvirix.jiankangguanli.R;

import java.util.HashMap;

public class ShareUtils {
    public static HashMap<Integer, HHShareItemInfo> getShareItems() {
        HashMap<Integer, HHShareItemInfo> shareItems = new HashMap<Integer, HHShareItemInfo>();
        HHShareItemInfo wechat = new HHShareItemInfo(R.drawable.c_share_wx, R.string.share_wx, 0, 0);
        HHShareItemInfo wechatTimeline = new HHShareItemInfo(R.drawable.c_share_friend_circle, R.string.share_wx_timeline, 1, 1);
        shareItems.put(0, wechat);
        shareItems.put(1, wechatTimeline);
        return shareItems;
    }

    public static HHShareModel buildShareModel(Context context, String title, String desc, String url, String imageUrl, Bitmap thumpBitmap) {
        HHShareModel shareModel = new HHShareModel();
        shareModel.setTitle(TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title);
        shareModel.setDescription(TextUtils.isEmpty(desc) ? context.getString(R.string.share_desc) : desc);
        shareModel.setLinkUrl(TextUtils.isEmpty(url) ? context.getString(R.string.share_link_url) : url);
        if (!TextUtils.isEmpty(imageUrl)) {
            shareModel.setImageUrl(imageUrl);
        }
        if (thumpBitmap != null) {
            shareModel.setThumpBitmap(thumpBitmap);
        }
        // The logo is decoded only when no image URL and no thumbnail were set, so the payload is
        // not left without an image.
        if (TextUtils.isEmpty(imageUrl) && thumpBitmap == null) {
            shareModel.setThumpBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.share_logo));
        }
        return shareModel;
    }
}
