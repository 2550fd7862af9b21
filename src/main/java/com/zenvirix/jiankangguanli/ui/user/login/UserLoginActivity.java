/*
 * Signs a user in with phone number and password, then routes them by account state. attemptLogin
 * validates the fields and runs the request on a worker thread, which stores the parsed reply in
 * loginModel and sends message 0 on success. processHandlerMsg then saves or clears the remembered
 * password and does one of three things: opens the base-info step, finishes with RESULT_OK, or
 * offers WeChat binding. Binding goes through LoginManager, whose success callback calls
 * bindWechat; its message 20 saves the account and restarts MainActivity in a fresh task. The
 * forgot-password screen is opened for result with request code 10 so it can hand a phone number
 * back.
 */
package com.zenvirix.jiankangguanli.ui.user.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.huahan.hhbaseutils.JsonParser;
import com.huahan.hhbaseutils.MainTabHelper;
import com.huahan.hhbaseutils.PasswordEncoder;
import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.imp.HHDialogListener;
import com.huahan.hhbaseutils.ui.HHBaseActivity;
import com.zenvirix.jiankangguanli.MainActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.AccountRequest;
import com.zenvirix.jiankangguanli.api.DiseaseListRequest;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.base.login.LoginManager;
import com.zenvirix.jiankangguanli.base.login.callback.LoginCallback;
import com.zenvirix.jiankangguanli.base.login.model.LoginInfo;
import com.zenvirix.jiankangguanli.model.user.login.LoginModel;
import com.zenvirix.jiankangguanli.utils.DialogHelper;
import com.zenvirix.jiankangguanli.utils.MessageSender;
import com.zenvirix.jiankangguanli.utils.StatusBarUtils;
import com.zenvirix.jiankangguanli.utils.StringHolder;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户登录页面
 */
public class UserLoginActivity extends HHBaseActivity implements View.OnClickListener, LoginCallback {
    private ImageView closeButton;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private CheckBox rememberCheck;
    private TextView loginButton;
    private TextView forgetPasswordView;
    /**
     * Parsed login reply, written on the worker thread in attemptLogin and read later by
     * processHandlerMsg and bindWechat; it stays null until a reply has been parsed and is
     * replaced by each new attempt.
     */
    private LoginModel loginModel;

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
        View view = View.inflate(getPageContext(), R.layout.activity_login, null);
        closeButton = getViewByID(view, R.id.iv_login_close);
        phoneEdit = getViewByID(view, R.id.et_login_phone);
        passwordEdit = getViewByID(view, R.id.et_login_password);
        rememberCheck = getViewByID(view, R.id.tv_login_is_remember_password);
        loginButton = getViewByID(view, R.id.tv_login_login);
        forgetPasswordView = getViewByID(view, R.id.tv_login_forget_password);
        return view;
    }

    @Override
    public void initValues() {
        StatusBarUtils.applyDarkStatusBar(getWindow());
        getBaseTopLayout().removeAllViews();
        // Prefills the form from preferences: the last login name always, and the password only if
        // one was saved, in which case the remember box starts checked so the next login keeps it
        // saved.
        String loginName = UserPrefs.getPrefString(getPageContext(), "login_name");
        // Focus is taken before the text is set so setSelection can place the cursor after the
        // last character, e.g. index 11 for an 11-digit number.
        phoneEdit.requestFocus();
        phoneEdit.setText(loginName);
        phoneEdit.setSelection(loginName.length());
        String pwd = UserPrefs.getPrefString(getPageContext(), "password");
        if (!TextUtils.isEmpty(pwd)) {
            passwordEdit.setText(pwd);
            rememberCheck.setChecked(true);
        } else {
            passwordEdit.setText("");
            rememberCheck.setChecked(false);
        }
    }

    @Override
    public void initListeners() {
        closeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
    }

    /**
     * 登录
     */
    private void attemptLogin() {
        // Checks run in order and stop at the first failure with a toast: empty phone, phone under
        // 11 characters, empty password, password under 6. Only a lower bound is checked, so 10
        // digits is refused but 12 passes; both fields are trimmed, so "12345 " counts as 5
        // characters and is refused.
        final String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastHelper.getInstance().showToastById(getPageContext(), R.string.input_phone_num);
        } else if (phone.length() < 11) {
            ToastHelper.getInstance().showToastById(getPageContext(), R.string.input_true_phone);
        } else {
            final String password = passwordEdit.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                ToastHelper.getInstance().showToastById(getPageContext(), R.string.input_password);
            } else if (password.length() < 6) {
                ToastHelper.getInstance().showToastById(getPageContext(), R.string.pwd_fail);
            } else {
                // The client id is read on the main thread and captured with phone and password
                // for the worker; the progress dialog shown here is closed by processHandlerMsg
                // whichever message comes back.
                final String clientId = UserPrefs.getClientId(getPageContext());
                ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.login_ing, false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String result = DiseaseListRequest.login(phone, password, clientId);
                        // The reply is parsed into loginModel before the code is checked, so after
                        // a failed login loginModel holds whatever the parser made of the error
                        // reply.
                        loginModel = JsonParser.parseModel(LoginModel.class, result);
                        int code = ResponseParser.getResponseCode(result);
                        String msg = MessageSender.getResponseMessage(result);
                        // Only code 100 counts as success, and its server message travels in obj
                        // so case 0 can show it; any other code goes to
                        // MessageSender.sendErrorMessage with the code and message.
                        if (100 == code) {
                            Message msg1 = getNewHandlerMessage();
                            msg1.what = 0;
                            msg1.obj = msg;
                            sendHandlerMessage(msg1);
                        } else {
                            MessageSender.sendErrorMessage(getHandler(), code, msg);
                        }
                    }
                }).start();
            }
        }
    }

    private void bindWechat(final String openId) {
        // The user id is read on the calling thread before the worker starts, so loginModel must
        // already hold a successful login; this method is reached through onWechatSuccess after
        // the bind dialog in case 0 starts the WX_CHAT login.
        final String userId = loginModel.getUser_id();
        ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.binding, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String requestResult = AccountRequest.bindWechat(userId, openId);
                String msg = MessageSender.getResponseMessage(requestResult);
                int code = ResponseParser.getResponseCode(requestResult);
                if (100 == code) {
                    Message msg2 = getNewHandlerMessage();
                    // A successful bind reports as message 20, kept apart from the login success
                    // message 0.
                    msg2.what = 20;
                    msg2.obj = msg;
                    sendHandlerMessage(msg2);
                } else {
                    MessageSender.sendErrorMessage(getHandler(), code, msg);
                }
            }
        }).start();
    }

    @Override
    public void onWechatSuccess(LoginInfo userInfo) {
        //去绑定微信
        bindWechat(userInfo.getOpenId());
    }

    @Override
    public void onWechatFailed(String message) {
        // Failure and cancel close the progress dialog and show a toast, leaving loginModel and
        // the form unchanged.
        ToastHelper.getInstance().dismissProgressDialog();
        ToastHelper.getInstance().showToastById(getPageContext(), R.string.hh_net_error);
    }

    @Override
    public void onWechatCancel() {
        ToastHelper.getInstance().dismissProgressDialog();
        ToastHelper.getInstance().showToastById(getPageContext(), R.string.cancel);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to LoginManager first, whatever its request code, before this screen
        // checks for its own request 10.
        LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 10:
                    // Request 10 is the forgot-password screen; on RESULT_OK with data, its
                    // login_name extra replaces the phone field and the cursor moves to the end.
                    if (null != data) {
                        String phone = data.getStringExtra("login_name");
                        phoneEdit.requestFocus();
                        phoneEdit.setText(phone);
                        phoneEdit.setSelection(phone.length());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_login_close:
                finish();
                break;
            case R.id.tv_login_login:
                attemptLogin();
                break;
            case R.id.tv_login_forget_password:
                startActivityForResult(new Intent(getPageContext(), UserForgetPasswordActivity.class), 10);
                break;
            default:
                break;
        }
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // The progress dialog is dismissed for every message, so success and error paths both end
        // the loading state here.
        ToastHelper.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case 0:
                ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
                if (null != loginModel) {
                    // The password is read again from the field rather than taken from the
                    // request. It is saved under password when remember is checked and overwritten
                    // with an empty string otherwise, which makes initValues leave the box
                    // unchecked next time.
                    String pwd = passwordEdit.getText().toString().trim();
                    if (rememberCheck.isChecked()) {
                        UserPrefs.putString(getPageContext(), "password", pwd);
                    } else {
                        UserPrefs.putString(getPageContext(), "password", "");
                    }
                    // chat_login_pwd is PasswordEncoder.encode applied twice to the trimmed
                    // password, stored on loginModel so the step-one intent and the saved login
                    // info both carry it.
                    loginModel.setChat_login_pwd(PasswordEncoder.encode(PasswordEncoder.encode(pwd)));
                    // An is_identity other than "1", including null, opens the base-info step with
                    // user id, login name and chat password and leaves this screen open; otherwise
                    // is_bind decides between the bind dialog and finishing at once.
                    if (!"1".equals(loginModel.getIs_identity())) {
                        Intent intent = new Intent(getPageContext(), UserBaseInfoStepOneActivity.class);
                        intent.putExtra("user_id", loginModel.getUser_id());
                        intent.putExtra("login_name", loginModel.getLogin_name());
                        intent.putExtra("chat_login_pwd", loginModel.getChat_login_pwd());
                        startActivity(intent);
                    } else {
                        //如果没有绑定微信，则绑定微信
                        if (!"1".equals(loginModel.getIs_bind())) {
                            DialogHelper.showBindWxDialog(getPageContext(), new HHDialogListener() {
                                @Override
                                public void onClick(Dialog dialog, View view) {
                                    // The first dialog listener finishes without binding: it saves
                                    // the login, posts StringHolder("1") on EventBus, selects tab
                                    // 2 and returns RESULT_OK.
                                    UserPrefs.saveLoginInfo(getPageContext(), loginModel);
                                    EventBus.getDefault().post(new StringHolder("1"));
                                    MainTabHelper.getInstance().selectTab(2);
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }, new HHDialogListener() {
                                @Override
                                public void onClick(Dialog dialog, View view) {
                                    // The second listener starts the WX_CHAT login with this
                                    // activity as callback; success leads to bindWechat, failure
                                    // or cancel to the toasts above.
                                    LoginManager.getInstance().login(UserLoginActivity.this, LoginManager.LoginType.WX_CHAT, UserLoginActivity.this);
                                }
                            });
                        } else {
                            UserPrefs.saveLoginInfo(getPageContext(), loginModel);
                            MainTabHelper.getInstance().selectTab(2);
                            EventBus.getDefault().post(new StringHolder("1"));
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }
                break;
            case 20:
                ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
                // The model is marked bound before saving so the stored login info matches the
                // server after the bind; loginModel is non-null here because bindWechat already
                // read from it.
                loginModel.setIs_bind("1");
                UserPrefs.saveLoginInfo(getPageContext(), loginModel);
                Intent intent11 = new Intent(getPageContext(), MainActivity.class);
                EventBus.getDefault().post(new StringHolder("1"));
                // NEW_TASK with CLEAR_TASK removes every activity in the task, including any login
                // page below this one, and makes MainActivity the new root; this path sets no
                // result.
                intent11.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent11);
                finish();
                break;
            case 100:
                // Message 100 is the failure path: an arg1 of -1 shows the fixed net_error text,
                // and any other value shows the server message carried in obj.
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
