/*
 * Shows the signed-in user's QR card. A background thread fetches the card data for the stored
 * user id, parses it into userCodeModel and posts what 0 with the response code to the page
 * handler. processHandlerMsg turns that code into a load state and, on 100, fills the invite code,
 * nickname, round avatar and a square QR image. Save writes a snapshot of the info layout to the
 * image directory. Share takes a screenshot of the whole window and passes it to the share window
 * inherited from the base activity. Both buttons read userCodeModel, so they depend on a finished
 * load.
 */
package com.zenvirix.jiankangguanli.ui.chat;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huahan.hhbaseutils.JsonParser;
import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.model.HHShareModel;
import com.huahan.hhbaseutils.ui.HHShareActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.FriendApi;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.config.StoragePaths;
import com.zenvirix.jiankangguanli.model.chat.UserCodeModel;
import com.zenvirix.jiankangguanli.utils.MessageSender;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.zenvirix.jiankangguanli.utils.image.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import com.huahan.hhbaseutils.HHDensityUtils;
import com.huahan.hhbaseutils.HHScreenUtils;

/**
 * 我的二维码
 */
public class UserMyCodeActivity extends HHShareActivity implements View.OnClickListener {

    private TextView inviteCodeView, nickNameView, saveView, shareView;
    private ImageView barcodeImage,headImage;
    private LinearLayout infoLayout;
    /**
     * Written by the loading thread before its handler message is posted. Read on the main thread
     * by showInfo and by both button handlers.
     */
    private UserCodeModel userCodeModel;

    /**
     * Starts the analytics session for this page after the base activity has resumed; onPause ends
     * it the same way.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 友盟统计
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean initOnCreate() {
        setPageTitle(R.string.my_code);
        return false;
    }

    /**
     * The page load hook only starts the background request; results come back through
     * processHandlerMsg.
     */
    @Override
    public void onPageLoad() {
        loadData();
    }

    /**
     * Inflates the card layout and keeps a reference to each view that later steps fill or read.
     * initListeners needs saveView and shareView to be set here first.
     */
    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_my_code, null);
        inviteCodeView = (TextView) getViewByID(view, R.id.tv_my_code_invite_code);
        nickNameView = (TextView) getViewByID(view, R.id.tv_my_code_name);
        saveView = (TextView) getViewByID(view, R.id.tv_my_code_save);
        shareView = (TextView) getViewByID(view, R.id.tv_my_code_share);
        barcodeImage = (ImageView) getViewByID(view, R.id.img_my_code_barcode);
        headImage=(ImageView)getViewByID(view, R.id.img_my_code_head);
        infoLayout = (LinearLayout) getViewByID(view, R.id.ll_my_code_info);
        return view;
    }

    @Override
    public void initValues() {

    }

    @Override
    public void initListeners() {
        saveView.setOnClickListener(this);
        shareView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_my_code_save:
                // Snapshots only the info layout, not the whole window.
                infoLayout.buildDrawingCache();
                // The file name joins the nickname, an underscore, the user id and the er_code
                // text. For example, nickname N and id 42 give saveImageDir + "N_42" + that text +
                // ".jpg". A later save with the same values finds that file already there.
                saveBitmap(infoLayout.getDrawingCache(), StoragePaths.saveImageDir + userCodeModel.getNick_name() + "_" + UserPrefs.getUserId(getPageContext()) + getString(R.string.er_code) + ".jpg", true);
                break;
            case R.id.tv_my_code_share:
                // The buttons are hidden before the capture so the screenshot leaves them out, and
                // they are shown again right after it.
                saveView.setVisibility(View.GONE);
                shareView.setVisibility(View.GONE);
                // The decor view is the top-level view of the window, so the capture covers the
                // full window content.
                View view = this.getWindow().getDecorView();
                view.setDrawingCacheEnabled(true);
                view.buildDrawingCache();
                Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
                saveView.setVisibility(View.VISIBLE);
                shareView.setVisibility(View.VISIBLE);
                HHShareModel model = new HHShareModel();
                model.setTitle(userCodeModel.getNick_name());
                model.setWxShareType(1);
                model.setThumpBitmap(bitmap);
                // The screenshot goes in as the thumbnail bitmap and the nickname as the title.
                showShareWindow(model);
                break;
        }
    }

    /**
     * 保存图片
     */
    private void saveBitmap(Bitmap bitmap, String filePath, boolean isCanHint) {
        File file = new File(filePath);
        if (file.exists()) {
            if (isCanHint) {
                ToastHelper.getInstance().showToastMessage(getPageContext(), String.format(getString(R.string.save_tip), filePath));
            }
        } else {
            try {
                FileOutputStream stream = new FileOutputStream(filePath);
                if (stream != null) {
                    // Encodes as PNG; PNG is lossless, so the quality value 90 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
                    stream.flush();
                    stream.close();
                    if (isCanHint) {
                        ToastHelper.getInstance().showToastMessage(getPageContext(), String.format(getString(R.string.save_tip), filePath));
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 显示信息
     */
    private void showInfo() {
        if (userCodeModel != null) {
            inviteCodeView.setText(getString(R.string.my_invite_code) + userCodeModel.getRecommend_code());
            ImageLoader.getInstance().loadRoundedImage(getPageContext(),R.drawable.default_head_round,userCodeModel.getHead_img(),headImage);
            // The QR image becomes a square as wide as the screen minus 40dp. For example, a
            // 1080px screen at density 3 gives 1080 - 120 = 960px per side.
            int width = HHScreenUtils.getScreenWidth(getPageContext()) - HHDensityUtils.dip2px(getPageContext(), 40);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
            barcodeImage.setLayoutParams(params);
            ImageLoader.getInstance().loadImage(getPageContext(), R.drawable.default_img, userCodeModel.getQr_code(), barcodeImage);
            nickNameView.setText(userCodeModel.getNick_name());

        }
    }

    /**
     * 请求数据
     */
    private void loadData() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String string = FriendApi.getUserCode(UserPrefs.getUserId(getPageContext()));
                int code = ResponseParser.getResponseCode(string);
                userCodeModel = JsonParser.parseModel(UserCodeModel.class, string);
                String msg = MessageSender.getResponseMessage(string);
                MessageSender.sendHandlerMessage(getHandler(), 0, code, msg);
            }
        }.start();
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // The progress dialog is dismissed for every message.
        ToastHelper.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case 0: //加载完成
                // Codes -1 and 10001 mark a failed load, and 100 a success that fills the views.
                // Any other code shows the no-data state.
                switch (msg.arg1) {
                    case -1:
                    case 10001:
                        changeLoadState(HHLoadState.FAILED);
                        break;
                    case 100: //成功
                        changeLoadState(HHLoadState.SUCCESS);
                        showInfo();
                        break;
                    default: //其他
                        changeLoadState(HHLoadState.NODATA);
                        break;
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onShareFinish(int platform, int result) {

    }

    @Override
    protected void onImageSelected(ArrayList<String> list) {

    }
}
