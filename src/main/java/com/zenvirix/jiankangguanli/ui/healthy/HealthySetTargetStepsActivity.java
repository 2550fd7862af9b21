/*
 * Lets the user enter a daily step target and sends it to the server. The "more" text in the title
 * bar is turned into a confirm button whose click runs submitSteps, which checks the number
 * locally before starting a worker thread for the request. processHandlerMsg turns the posted
 * result into a toast, and on success also closes the page.
 */
package com.zenvirix.jiankangguanli.ui.healthy;

import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;

import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.titlebar.TitleBarHelper;
import com.huahan.hhbaseutils.ui.HHBaseActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.HealthApi;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.utils.MessageSender;
import com.zenvirix.jiankangguanli.utils.NumberUtils;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置目标步数页面
 */
public class HealthySetTargetStepsActivity extends HHBaseActivity implements View.OnClickListener {

    /**
     * Raw step target text; it is trimmed and range-checked before it is sent.
     */
    private EditText stepsInput;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_healthy_set_target_steps, null);
        stepsInput = getViewByID(view, R.id.et_hsts_target_steps);

        return view;
    }

    @Override
    public void initValues() {
        setPageTitle(R.string.hsts_set_target);
        // The confirm action is the title bar's "more" view, relabelled and recoloured; its layout
        // is the only view this page registers for clicks.
        TitleBarHelper titleBar = (TitleBarHelper) getTitleBarManager().getCurrentTopBar();
        titleBar.getMoreTextView().setText(R.string.sure);
        titleBar.getMoreTextView().setTextColor(ContextCompat.getColor(getPageContext(), R.color.main_color));
        titleBar.getMoreLayout().setOnClickListener(this);

    }

    @Override
    public void initListeners() {

    }

    private void submitSteps() {
        final String steps = stepsInput.getText().toString().trim();
        // Accepts 5000 to 100000 inclusive: "4999" is rejected and "5000" passes. Text that is not
        // a number parses to 0 and is also rejected.
        if (NumberUtils.parseIntOrDefault(steps, 0) < 5000 || NumberUtils.parseIntOrDefault(steps, 0) > 100000) {
            ToastHelper.getInstance().showToastById(getPageContext(), R.string.hsts_steps_hint);
            return;
        }
        final String userId = UserPrefs.getUserId(getPageContext());
        ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.ua_setting);
        // On code 100 the server message is sent as what 0. Other codes go to
        // MessageSender.sendErrorMessage, and processHandlerMsg expects those under what 100 with the
        // code in arg1.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The trimmed text is sent as entered, not the parsed number.
                String json = HealthApi.editMovingTarget(userId, steps);
                int code = ResponseParser.getResponseCode(json);
                String msg = MessageSender.getResponseMessage(json);
                if (code == 100) {
                    Message msgH = getNewHandlerMessage();
                    msgH.what = 0;
                    msgH.obj = msg;
                    sendHandlerMessage(msgH);
                } else {
                    MessageSender.sendErrorMessage(getHandler(), code, msg);
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the title bar's confirm layout is handled; other ids are ignored.
            case R.id.hh_ll_top_more:
                submitSteps();
                break;
        }
    }

    @Override
    public void processHandlerMsg(Message msg) {
        ToastHelper.getInstance().dismissProgressDialog();
        // what 0 carries the server message for a successful save, and 100 carries an error code
        // in arg1.
        switch (msg.what) {
            case 0:
                ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
                // The page closes only after a successful save, so after an error the user can
                // edit and retry.
                finish();
                break;
            case 100:
                switch (msg.arg1) {
                    case -1:
                    case 100001:
                        // -1 and 100001 show the generic network error string instead of the
                        // server message.
                        ToastHelper.getInstance().showToastById(getPageContext(), R.string.hh_net_error);
                        break;

                    default:
                        ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
                        break;
                }
                break;

            default:
                break;
        }
    }
}
