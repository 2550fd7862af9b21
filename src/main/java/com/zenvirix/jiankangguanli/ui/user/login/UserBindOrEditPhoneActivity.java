/*
 * Sends the entered phone number and SMS code for the user named by the user_id extra, whether
 * binding or changing the number. Input is checked on the click, and the request runs on a worker
 * thread. Its outcome comes back through the page handler as what 0 (success, with the server
 * text) or as what 100 from MessageSender (failure). Every handler message closes the progress
 * dialog opened before the request, and the bind flag decides both the title and what success
 * does.
 */
package com.zenvirix.jiankangguanli.ui.user.login;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.ui.HHBaseActivity;
import com.zenvirix.jiankangguanli.MainActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.AccountRequest;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.model.user.login.LoginModel;
import com.zenvirix.jiankangguanli.utils.MessageSender;
import com.zenvirix.jiankangguanli.utils.SmsCodeSender;
import com.zenvirix.jiankangguanli.utils.UserPrefs;

/**
 * 绑定或更换手机号 with an SMS code (type "3"). With the extra "bind" it ends a WeChat login: the
 * "loginModel" extra is saved as the login once the phone is bound and the main page opens.
 * Without it the signed-in user ("user_id") changes the phone number and the page closes.
 */
public class UserBindOrEditPhoneActivity extends HHBaseActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private TextView sendCodeButton;
    private TextView submitButton;
    /**
     * Read once from the intent in initValues; it is false when the extra is missing, which makes
     * the page the change-number form.
     */
    private boolean bind;

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_bind_or_edit_phone, null);
        phoneEdit = getViewByID(view, R.id.et_bind_phone_phone);
        verifyCodeEdit = getViewByID(view, R.id.et_bind_phone_verify_code);
        sendCodeButton = getViewByID(view, R.id.tv_bind_phone_send_verify_code);
        submitButton = getViewByID(view, R.id.tv_bind_phone_submit);
        return view;
    }

    @Override
    public void initValues() {
        bind = getIntent().getBooleanExtra("bind", false);
        setPageTitle(bind ? R.string.bind_phone_title : R.string.edit_phone_title);
    }

    @Override
    public void initListeners() {
        sendCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    private void submit() {
        final String phone = phoneEdit.getText().toString().trim();
        final String verifyCode = verifyCodeEdit.getText().toString().trim();
        // Checks run in order, and the first failure shows its toast and stops. The length check
        // only requires at least 11 characters after trimming, so a 12-character entry also goes
        // on to the next check.
        if (TextUtils.isEmpty(phone)) {
            ToastHelper.getInstance().showToastById(getPageContext(), R.string.input_phone_num);
        } else if (phone.length() < 11) {
            ToastHelper.getInstance().showToastById(getPageContext(), R.string.input_true_phone);
        } else if (TextUtils.isEmpty(verifyCode)) {
            ToastHelper.getInstance().showToastById(getPageContext(), R.string.input_verify_code);
        } else {
            final String userId = getIntent().getStringExtra("user_id");
            ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.hh_loading, false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs off the main thread. Only response code 100 counts as success; any
                    // other code, including -1 when the network fails, goes to sendErrorMessage
                    // with the code in arg1.
                    String result = AccountRequest.bindPhone(userId, phone, verifyCode);
                    int code = ResponseParser.getResponseCode(result);
                    String msg = MessageSender.getResponseMessage(result);
                    if (100 == code) {
                        Message message = getNewHandlerMessage();
                        message.what = 0;
                        message.obj = msg;
                        sendHandlerMessage(message);
                    } else {
                        MessageSender.sendErrorMessage(getHandler(), code, msg);
                    }
                }
            }).start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bind_phone_send_verify_code:
                // The number is taken from the field as it is when the button is pressed, trimmed,
                // and passed with code type 3 and the button itself.
                SmsCodeSender.sendVerifyCodeWithButton(getPageContext(), phoneEdit.getText().toString().trim(), "3",
                        sendCodeButton);
                break;
            case R.id.tv_bind_phone_submit:
                submit();
                break;
            default:
                break;
        }
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // Dismissed first so that both outcomes end the dialog shown in submit.
        ToastHelper.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case 0:
                ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
                LoginModel loginModel = (LoginModel) getIntent().getSerializableExtra("loginModel");
                // When bind is set but no loginModel came with the intent, nothing is saved and
                // the page only returns RESULT_OK.
                if (bind && loginModel != null) {
                    // The account name for chat stays the one the login gave; only the binding
                    // state changes.
                    loginModel.setIs_bind("1");
                    UserPrefs.saveLoginInfo(getPageContext(), loginModel);
                    // As after the profile steps, the main page starts afresh with the login.
                    Intent intent = new Intent(getPageContext(), MainActivity.class);
                    // NEW_TASK with CLEAR_TASK removes the login pages below, so pressing back on
                    // the main page doesn't return to them.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                // Reached in both modes, so the caller always gets RESULT_OK after a successful
                // request.
                setResult(RESULT_OK);
                finish();
                break;
            case 100:
                // arg1 -1 marks a network failure and gets the fixed message; otherwise the
                // server's msg text is shown as it is.
                if (msg.arg1 == -1) {
                    ToastHelper.getInstance().showToastById(getPageContext(), R.string.net_error);
                } else {
                    ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
                }
                break;
            default:
                break;
        }
    }
}
