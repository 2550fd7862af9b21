/*
 * Collects a report reason and submits it with the "type" and "key_id" intent extras and the
 * stored user id; the topic list opens this screen with type "0" and a topic id. The request runs
 * on a new thread and reports back through the handler. On success the screen toasts the server
 * message and closes. On failure it shows an error toast and leaves the form open so the user can
 * try again.
 */
package com.zenvirix.jiankangguanli.ui.topic;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.ui.HHBaseActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.api.TopicApi;
import com.zenvirix.jiankangguanli.utils.MessageSender;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.umeng.analytics.MobclickAgent;

/**
 * 帖子：举报帖子
 */
public class UserTopicListReportActivity extends HHBaseActivity implements View.OnClickListener {

    private EditText reasonEdit;
    private TextView sureButton;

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
        setPageTitle(R.string.report);
        View view = View.inflate(getPageContext(), R.layout.activity_user_topic_list_report, null);
        reasonEdit = (EditText) getViewByID(view, R.id.et_userinfo_topiclist_report_reason);
        sureButton = (TextView) getViewByID(view, R.id.tv_user_topiclist_report_sure);

        return view;
    }

    @Override
    public void initValues() {

    }

    @Override
    public void initListeners() {
        sureButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_user_topiclist_report_sure:
                submitReport();
                break;
            default:
                break;
        }
    }

    /**
     * 提交举报
     */
    private void submitReport() {
        // The reason is trimmed, so input of only whitespace counts as empty and shows the
        // input_report_content prompt without sending anything.
        final String content = reasonEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastHelper.getInstance().showToastById(getPageContext(), R.string.input_report_content);
        } else {
            ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting);
            // These values are read into final locals before the thread starts, so the worker uses
            // only these locals.
            final String userId = UserPrefs.getUserId(getPageContext());
            final String keyId = getIntent().getStringExtra("key_id");
            final String type = getIntent().getStringExtra("type");
            new Thread() {
                @Override
                public void run() {
                    String str = TopicApi.addReport(type, content, userId, keyId);
                    String msg = MessageSender.getResponseMessage(str);
                    int code = ResponseParser.getResponseCode(str);
                    // Server code 100 means success and posts what 1; any other code goes to the
                    // error branch.
                    if (code == 100) {
                        MessageSender.sendHandlerMessage(getHandler(), 1, code, msg);
                    } else {
                        MessageSender.sendErrorMessage(getHandler(), code, msg);
                    }
                }
            }.start();
        }
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // Dismissed first on every message, which ends the progress dialog shown by submitReport.
        ToastHelper.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case 1:
                ToastHelper.getInstance().showToastMessage(getPageContext(), msg.obj.toString());
                // Closes the report screen once the success message has been shown.
                finish();
                break;
            case 100:
                // An arg1 of -1 shows the generic network error string. Otherwise the server
                // message in obj is shown and the screen stays open.
                if (msg.arg1 == -1) {
                    ToastHelper.getInstance().showToastById(getPageContext(), R.string.hh_net_error);
                } else {
                    ToastHelper.getInstance().showToastMessage(getPageContext(), msg.obj.toString());
                }
            default:
                break;
        }
    }
}
