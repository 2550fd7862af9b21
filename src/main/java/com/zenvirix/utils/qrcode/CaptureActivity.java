/*
 * Handles a decoded QR result. An empty result closes the screen. A URL containing recommendcode
 * has the code sent to the server on a background thread; the reply returns through the base class
 * handler to processHandlerMsg, which shows a toast. Any other result opens in
 * CaptureResultActivity.
 */
package com.zenvirix.utils.qrcode;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.huahan.hhbaseutils.DateUtil;
import com.huahan.hhbaseutils.LogUtils;
import com.huahan.hhbaseutils.ToastHelper;
import com.zenvirix.huahansoftqrcodeutils.activity.BaseCaptureActivity;
import com.zenvirix.huahansoftqrcodeutils.activity.CaptureResultActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.FriendApi;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.utils.MessageSender;
import com.zenvirix.jiankangguanli.utils.UserPrefs;

/**
 * 扫描二维码：链接中的推荐码提交到服务器，其他结果交给CaptureResultActivity显示
 */
public final class CaptureActivity extends BaseCaptureActivity {



    @Override
    protected void handleResult(String result) {
        LogUtils.info("onHandleDecode", "result==" + result);
        if (TextUtils.isEmpty(result)) {
            finish();
        } else {
            // Keeps everything after "recommendcode=" as the code. For example,
            // "...?recommendcode=AB12&x=1" gives "AB12&x=1", because the rest of the string is not
            // trimmed. Other results, including URLs without the code, are shown by
            // CaptureResultActivity instead.
            if (DateUtil.isUrl(result) && result.contains("recommendcode=")) {
                Intent intent = new Intent();
                String before = "recommendcode=";
                // substring starts at the first marker, and replace then strips every occurrence
                // of it. So "x?recommendcode=AB12" becomes "recommendcode=AB12" and then "AB12".
                result = result.substring(result.indexOf(before));
                result = result.replace(before, "");
                identifyQRCode(result);
            } else {
                Intent intent = new Intent(getPageContext(),
                        CaptureResultActivity.class);
                intent.putExtra("result", result);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Shows a progress dialog, then submits the code on a new thread. processHandlerMsg dismisses
     * the dialog whichever message comes back.
     */
    private void identifyQRCode(final String result) {
        ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);
        new Thread() {
            public void run() {
                super.run();
                String userId = UserPrefs.getUserId(getPageContext());
                String qrCodeStr = "";
                String phone = result;
                // The scanned code is passed as the phone argument, together with the signed-in
                // user's id.
                String message = FriendApi.submitScanResult(qrCodeStr, phone, userId);
                int responseCode = ResponseParser.getResponseCode(message);
                String responseDes = MessageSender.getResponseMessage(message);
                // A response code of 100 posts message 0 with the server description. Any other
                // code goes through sendErrorMessage.
                if (100 == responseCode) {
                    MessageSender.sendHandlerMessage(getHandler(), 0, responseCode, responseDes);
                } else {
                    MessageSender.sendErrorMessage(getHandler(), responseCode, responseDes);
                }
            }
        }.start();
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // Dismissing first clears the progress dialog for every message, before the base class
        // sees it.
        ToastHelper.getInstance().dismissProgressDialog();
        super.processHandlerMsg(msg);
        switch (msg.what) {
            // Success: shows the server message and closes.
            case 0:
                ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
                finish();
                break;
            case 100:
                // arg1 of -1 shows the generic network error. Otherwise the server message is
                // shown. In both cases the activity stays open.
                switch (msg.arg1) {
                    case -1:
                        ToastHelper.getInstance().showToastById(getPageContext(), R.string.net_error);
                        break;
                    default:
                        ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
                        break;
                }
                break;
        }
    }


}
