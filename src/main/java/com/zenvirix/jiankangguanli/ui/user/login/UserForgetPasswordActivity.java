/*
 * Resets a forgotten password using the phone number, an SMS code and the new password entered
 * twice. resetPassword checks the input in order, then calls AccountRequest.resetPassword on a
 * worker thread. The answer returns through the page handler as what 0 on response code 100, or as
 * what 100 from MessageSender otherwise, and every handler message first closes the progress
 * dialog. Only the successful path finishes the page; errors leave the form open for another try.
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
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.AccountRequest;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.utils.MessageSender;
import com.zenvirix.jiankangguanli.utils.SmsCodeSender;

/**
 * 找回密码: the phone number, an SMS code (type "2") and the new password twice. On success the
 * phone number goes back to the login page as the result extra "login_name".
 */
public class UserForgetPasswordActivity extends HHBaseActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private TextView sendCodeButton;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private TextView submitButton;

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_forget_password, null);
        phoneEdit = getViewByID(view, R.id.et_forget_pwd_phone);
        verifyCodeEdit = getViewByID(view, R.id.et_forget_pwd_verify_code);
        sendCodeButton = getViewByID(view, R.id.tv_forget_pwd_send_verify_code);
        passwordEdit = getViewByID(view, R.id.et_forget_pwd_password);
        confirmPasswordEdit = getViewByID(view, R.id.et_forget_pwd_confirm_password);
        submitButton = getViewByID(view, R.id.tv_forget_pwd_submit);
        return view;
    }

    @Override
    public void initValues() {
        setPageTitle(R.string.forget_pwd_title);
    }

    @Override
    public void initListeners() {
        sendCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    private void resetPassword() {
        final String phone = phoneEdit.getText().toString().trim();
        final String verifyCode = verifyCodeEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString().trim();
        // Only compared against the password, so it needs no empty check of its own: an empty
        // confirmation never equals a password of six or more characters.
        String confirmPassword = confirmPasswordEdit.getText().toString().trim();
        // All fields are trimmed first, so leading or trailing spaces never count toward the
        // lengths; for example, "  12345 " is 5 characters and fails the six-character rule.
        if (TextUtils.isEmpty(phone)) {
            ToastHelper.getInstance().showToastById(getPageContext(), R.string.input_phone_num);
        } else if (phone.length() < 11) {
            ToastHelper.getInstance().showToastById(getPageContext(), R.string.input_true_phone);
        } else if (TextUtils.isEmpty(verifyCode)) {
            ToastHelper.getInstance().showToastById(getPageContext(), R.string.input_verify_code);
        } else if (TextUtils.isEmpty(password)) {
            ToastHelper.getInstance().showToastById(getPageContext(), R.string.input_password);
        } else if (password.length() < 6) {
            ToastHelper.getInstance().showToastById(getPageContext(), R.string.pwd_fail);
        } else if (!password.equals(confirmPassword)) {
            ToastHelper.getInstance().showToastById(getPageContext(), R.string.password_not_same);
        } else {
            ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.hh_loading, false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // phone, verifyCode and password are final copies taken before the thread
                    // starts, so later edits to the fields don't change what is sent.
                    String result = AccountRequest.resetPassword(phone, verifyCode, password);
                    int code = ResponseParser.getResponseCode(result);
                    String msg = MessageSender.getResponseMessage(result);
                    // Code 100 is the only success code; all others, with -1 for a network
                    // failure, go to the handler as what 100 with the code in arg1.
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
            case R.id.tv_forget_pwd_send_verify_code:
                // Type 2 is passed to SmsCodeSender together with the trimmed field text and the
                // button.
                SmsCodeSender.sendVerifyCodeWithButton(getPageContext(), phoneEdit.getText().toString().trim(), "2",
                        sendCodeButton);
                break;
            case R.id.tv_forget_pwd_submit:
                resetPassword();
                break;
            default:
                break;
        }
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // Closes the dialog from resetPassword, whichever message arrives.
        ToastHelper.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case 0:
                ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
                Intent intent = new Intent();
                // The phone number is read from the field again when the answer arrives, rather
                // than taken from the value sent, and is returned to the caller as login_name.
                intent.putExtra("login_name", phoneEdit.getText().toString().trim());
                setResult(RESULT_OK, intent);
                finish();
                break;
            case 100:
                // -1 in arg1 means the request didn't reach the server and is shown with a fixed
                // text; any other failure shows the server's msg.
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
