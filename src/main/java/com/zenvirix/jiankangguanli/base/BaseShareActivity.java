/*
 * Shows a share sheet and turns taps into share requests: the WeChat button starts platform 0 and
 * the Moments button platform 1. Every other tap closes the page. The model is read from the
 * intent on each tap, so the caller must put an HHShareModel under "model" before starting the
 * page. onShareFinish closes the page whatever platform or result it reports.
 */
package com.zenvirix.jiankangguanli.base;

import android.os.Message;
import android.view.View;

import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.model.HHShareModel;
import com.huahan.hhbaseutils.ui.HHShareActivity;
import com.zenvirix.jiankangguanli.R;

import java.util.ArrayList;

/**
 * 分享: a share panel over the calling page for the "model" extra (HHShareModel), with WeChat
 * friends and Moments. The page closes after a share, on cancel or on a tap beside the panel.
 */
public class BaseShareActivity extends HHShareActivity implements View.OnClickListener {

    private View backgroundView;
    private View wechatView;
    private View timelineView;
    private View cancelView;

    @Override
    public boolean initOnCreate() {
        // The base top bar is emptied so only the panel shows. The state goes straight to SUCCESS
        // because this page loads nothing.
        getBaseTopLayout().removeAllViews();
        changeLoadState(HHLoadState.SUCCESS);
        return true;
    }

    @Override
    public void onPageLoad() {
    }

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_base_share, null);
        backgroundView = getViewByID(view, R.id.fl_base_share);
        wechatView = getViewByID(view, R.id.tv_base_share_wx);
        timelineView = getViewByID(view, R.id.tv_base_share_circle);
        cancelView = getViewByID(view, R.id.tv_base_share_cancel);
        return view;
    }

    @Override
    public void initValues() {
    }

    @Override
    public void initListeners() {
        backgroundView.setOnClickListener(this);
        wechatView.setOnClickListener(this);
        timelineView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        HHShareModel model = (HHShareModel) getIntent().getSerializableExtra("model");
        switch (v.getId()) {
            case R.id.tv_base_share_wx:
                startShare(0, model);
                break;
            case R.id.tv_base_share_circle:
                startShare(1, model);
                break;
            // Both the background layer and the cancel text land here, so a tap beside the buttons
            // closes the page.
            default:
                finish();
                break;
        }
    }

    @Override
    protected void onShareFinish(int platform, int result) {
        finish();
    }

    @Override
    protected void onImageSelected(ArrayList<String> paths) {
    }

    @Override
    public void processHandlerMsg(Message msg) {
    }
}
