package com.huahan.hhbaseutils.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huahan.hhbaseutils.model.HHShareItemInfo;
import com.huahan.hhbaseutils.model.HHShareModel;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenvirix.jiankangguanli.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the huahan framework's sharing activity: a share window of platforms (WeChat chat
 * 0 and WeChat timeline 1) and the share itself through the WeChat SDK. The answer comes back as
 * the app's WXEntryActivity broadcasts it (action_share_success / _cancel / _failed) and goes to
 * onShareFinish(platform, result) and to the listener: 0 success, 1 cancelled, 2 failed.
 */
public abstract class HHShareActivity extends HHBaseImageActivity {

    public interface OnShareResultListener {
        void onShareResult(int resultCode);
    }

    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String[] ACTIONS = {"action_share_success", "action_share_cancel", "action_share_failed"};
    private static final int[] RESULT_TEXTS = {R.string.hh_share_success, R.string.hh_share_cancel, R.string.hh_share_failed};
    private OnShareResultListener shareListener;
    private int sharePlatform;
    private BroadcastReceiver shareReceiver;

    protected abstract void onShareFinish(int platform, int result);

    public void showShareWindow(HHShareModel model) {
        HashMap<Integer, HHShareItemInfo> items = new HashMap<>();
        items.put(0, new HHShareItemInfo(R.drawable.hh_share_wechat, R.string.hh_share_wechat, 0, 0));
        items.put(1, new HHShareItemInfo(R.drawable.hh_share_wechat_timeline, R.string.hh_share_wechat_timeline, 1, 1));
        showShareWindow(model, items, null, false);
    }

    /**
     * @param listener           also told the result; may be null
     * @param closeOnTouchOutside whether a tap beside the window closes it
     */
    public void showShareWindow(final HHShareModel model, HashMap<Integer, HHShareItemInfo> items,
                                final OnShareResultListener listener, boolean closeOnTouchOutside) {
        final Dialog dialog = new Dialog(this, R.style.hh_dialog_bottom);
        float dp = getResources().getDisplayMetrics().density;
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(0xFFFFFFFF);
        TextView title = new TextView(this);
        title.setText(R.string.hh_share_to);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, (int) (12 * dp), 0, (int) (12 * dp));
        box.addView(title);
        LinearLayout row = new LinearLayout(this);
        List<Integer> keys = new ArrayList<>(items.keySet());
        Collections.sort(keys);
        for (Integer key : keys) {
            final HHShareItemInfo item = items.get(key);
            TextView view = new TextView(this);
            view.setText(item.getNameRes());
            view.setGravity(Gravity.CENTER);
            view.setCompoundDrawablesWithIntrinsicBounds(0, item.getIconRes(), 0, 0);
            view.setCompoundDrawablePadding((int) (6 * dp));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    shareListener = listener;
                    startShare(item.getPlatform(), model);
                }
            });
            row.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        box.addView(row);
        TextView cancel = new TextView(this);
        cancel.setText(R.string.hh_cancel);
        cancel.setGravity(Gravity.CENTER);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        box.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * dp)));
        dialog.setContentView(box);
        dialog.setCanceledOnTouchOutside(closeOnTouchOutside);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /** Shares at once to a platform: 0 WeChat chat, 1 WeChat timeline. */
    public void startShare(int platform, HHShareModel model) {
        sharePlatform = platform;
        IWXAPI api = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        api.registerApp(WX_APP_ID);
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = model.getLinkUrl();
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = model.getTitle();
        message.description = model.getDescription();
        Bitmap bitmap = model.getThumpBitmap();
        if (bitmap != null) {
            // a thumbnail for a web page; the whole picture for an image share
            int side = model.getWxShareType() == 1 ? Math.max(bitmap.getWidth(), bitmap.getHeight()) : 150;
            float ratio = Math.min(1f, side / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * ratio)),
                    Math.max(1, (int) (bitmap.getHeight() * ratio)), true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            scaled.compress(Bitmap.CompressFormat.JPEG, 85, out);
            message.thumbData = out.toByteArray();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        req.scene = platform == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        listenForResult();
        if (!api.sendReq(req)) {
            deliverResult(2);
        }
    }

    private void listenForResult() {
        if (shareReceiver != null) {
            return;
        }
        shareReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                for (int i = 0; i < ACTIONS.length; i++) {
                    if (ACTIONS[i].equals(intent.getAction())) {
                        deliverResult(i);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(shareReceiver, filter);
    }

    private void deliverResult(int result) {
        stopListening();
        Toast.makeText(this, RESULT_TEXTS[result], Toast.LENGTH_SHORT).show();
        OnShareResultListener listener = shareListener;
        shareListener = null;
        if (listener != null) {
            listener.onShareResult(result);
        }
        onShareFinish(sharePlatform, result);
    }

    private void stopListening() {
        if (shareReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(shareReceiver);
            shareReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        stopListening();
        super.onDestroy();
    }
}
