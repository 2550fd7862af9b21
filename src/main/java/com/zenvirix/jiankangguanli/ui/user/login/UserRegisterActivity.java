/*
 * Creates an account from a phone number, an SMS code and a confirmed password, then opens the
 * base-info step for the new user. initValues turns the tail of the agreement text into a link to
 * the agreement page. The send-code button passes the phone number and the button itself to
 * SmsCodeSender. attemptRegister checks every field and the agreement box before a worker posts
 * the request, keeps the returned user_id in userId and sends message 0 on code 100.
 * processHandlerMsg uses userId, the phone and a double-encoded password to start
 * UserBaseInfoStepOneActivity, leaving this screen open.
 */
package com.zenvirix.jiankangguanli.ui.user.login;

import android.content.Intent;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huahan.hhbaseutils.PasswordEncoder;
import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.ui.HHBaseActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.DiseaseListRequest;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.ui.WebViewHelperActivity;
import com.zenvirix.jiankangguanli.utils.MessageSender;
import com.zenvirix.jiankangguanli.utils.SmsCodeSender;
import com.zenvirix.jiankangguanli.utils.StatusBarUtils;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户注册页面
 */
public class UserRegisterActivity extends HHBaseActivity implements View.OnClickListener {
    private LinearLayout topLayout;
    private ImageView closeButton;
    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private TextView sendCodeButton;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private CheckBox agreementCheck;
    private TextView agreementView;
    private TextView registerButton;
    private TextView toLoginButton;
    /**
     * user_id from the register reply, set on the worker thread and read when message 0 arrives.
     */
    private String userId;

    /**
     * MobclickAgent onResume
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * MobclickAgent onPause
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_register, null);
        topLayout = getViewByID(view, R.id.ll_register_top);
        closeButton = getViewByID(view, R.id.iv_register_close);
        phoneEdit = getViewByID(view, R.id.et_register_phone);
        verifyCodeEdit = getViewByID(view, R.id.et_register_verify_code);
        sendCodeButton = getViewByID(view, R.id.tv_register_send_verify_code);
        passwordEdit = getViewByID(view, R.id.et_register_password);
        confirmPasswordEdit = getViewByID(view, R.id.et_register_confirm_password);
        agreementCheck = getViewByID(view, R.id.cb_register_agreement);
        agreementView = getViewByID(view, R.id.tv_register_agreement);
        registerButton = getViewByID(view, R.id.tv_register_register);
        toLoginButton = getViewByID(view, R.id.tv_register_to_login);
        return view;
    }

    @Override
    public void initValues() {
        StatusBarUtils.applyDarkStatusBar(getWindow());
        getBaseTopLayout().removeAllViews();
        String agreementStr = getString(R.string.register_hint);
        SpannableStringBuilder style = new SpannableStringBuilder(agreementStr);
        // Both spans cover index 6 to the end of register_hint, so the first six characters stay
        // plain and the rest is main_color and clickable; the string must be at least six
        // characters long or setSpan throws.
        style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getPageContext(), R.color.main_color)), 6, style.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//变色
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Tapping the link opens the help web page with helper_id "2" and the agreement
                // title.
                Intent intent = new Intent(getPageContext(), WebViewHelperActivity.class);
                intent.putExtra("title", getString(R.string.register_agreement));
                intent.putExtra("helper_id", "2");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Not calling super keeps ClickableSpan from applying its link color and
                // underline, so the text shows the ForegroundColorSpan's main_color with no
                // underline.
                ds.setUnderlineText(false);
            }
        }, 6, agreementStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod lets the ClickableSpan receive taps; without it the text would be
        // colored but not respond to touch.
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
        agreementView.setText(style);
    }

    @Override
    public void initListeners() {
        closeButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        toLoginButton.setOnClickListener(this);
    }

    /**
     * 注册
     */
    private void attemptRegister() {
        // Checks stop at the first failure, in this order: phone empty or under 11 characters,
        // code empty, password empty or under 6, confirmation empty or under 6, the two passwords
        // different, agreement unchecked. The code only has to be non-empty, and every field is
        // trimmed before checking.
        final String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastHelper.getInstance().showToastById(getPageContext(), R.string.input_phone_num);
        } else if (phone.length() < 11) {
            ToastHelper.getInstance().showToastById(getPageContext(), R.string.input_true_phone);
        } else {
            final String verifyCode = verifyCodeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(verifyCode)) {
                ToastHelper.getInstance().showToastById(getPageContext(), R.string.input_verify_code);
            } else {
                final String password = passwordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    ToastHelper.getInstance().showToastById(getPageContext(), R.string.input_password);
                } else if (password.length() < 6) {
                    ToastHelper.getInstance().showToastById(getPageContext(), R.string.pwd_fail);
                } else {
                    String confirmPassword = confirmPasswordEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(confirmPassword)) {
                        ToastHelper.getInstance().showToastById(getPageContext(), R.string.confirm_input_password);
                    } else if (confirmPassword.length() < 6) {
                        ToastHelper.getInstance().showToastById(getPageContext(), R.string.pwd_fail);
                    } else if (!password.equals(confirmPassword)) {
                        ToastHelper.getInstance().showToastById(getPageContext(), R.string.password_not_same);
                    } else {
                        if (!agreementCheck.isChecked()) {
                            ToastHelper.getInstance().showToastById(getPageContext(), R.string.please_register_hint);
                        } else {
                            // The progress dialog and request start only after every check passes,
                            // using the client id read here on the main thread.
                            final String clientId = UserPrefs.getClientId(getPageContext());
                            ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.registering, false);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String requestResult = DiseaseListRequest.register(phone, verifyCode, password, clientId);
                                    // user_id is taken from the result object before the code is
                                    // checked, so a failed reply also overwrites userId.
                                    userId = ResponseParser.getJsonValue(requestResult, "result", "user_id");
                                    int code = ResponseParser.getResponseCode(requestResult);
                                    String msg = MessageSender.getResponseMessage(requestResult);
                                    if (100 == code) {
                                        Message msg2 = getNewHandlerMessage();
                                        msg2.what = 0;
                                        msg2.obj = msg;
                                        sendHandlerMessage(msg2);
                                    } else {
                                        MessageSender.sendErrorMessage(getHandler(), code, msg);
                                    }
                                }
                            }).start();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_register_close:
                finish();
                break;
            case R.id.tv_register_send_verify_code:
                // The phone is trimmed but not checked here; SmsCodeSender receives it with "1"
                // and the button.
                String phoneNum = phoneEdit.getText().toString().trim();
                SmsCodeSender.sendVerifyCodeWithButton(getPageContext(), phoneNum, "1", sendCodeButton);
                break;
            case R.id.tv_register_register:
                attemptRegister();
                break;
            case R.id.tv_register_to_login:
                // Going to login just finishes this screen, returning to whichever screen started
                // registration.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // Every message ends the progress dialog first.
        ToastHelper.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case 0:
                ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
                // Login name and password are read again from the fields when the reply arrives;
                // the chat password is PasswordEncoder.encode applied twice, the same derivation
                // UserLoginActivity puts on its LoginModel.
                String pwd = passwordEdit.getText().toString().trim();
                Intent intent = new Intent(getPageContext(), UserBaseInfoStepOneActivity.class);
                intent.putExtra("user_id", userId);
                intent.putExtra("login_name", phoneEdit.getText().toString().trim());
                intent.putExtra("chat_login_pwd", PasswordEncoder.encode(PasswordEncoder.encode(pwd)));
                // This screen is not finished, so backing out of the base-info step returns here.
                startActivity(intent);
                break;
            case 100:
                // On failure, an arg1 of -1 shows net_error and any other value shows the server
                // message from obj.
                switch (msg.arg1) {
                    case -1:
                        ToastHelper.getInstance().showToastById(getPageContext(), R.string.net_error);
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
