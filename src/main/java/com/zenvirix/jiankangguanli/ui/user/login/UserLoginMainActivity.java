/*
 * Entry page for signing in: it sends the user on to the password login or register screens, or
 * runs a WeChat login itself. The WeChat button starts LoginManager with this activity as
 * callback. onWechatSuccess passes open id, nickname and avatar to loginWithWechat, whose worker
 * parses the reply into loginModel and sends message 0. processHandlerMsg then routes by account
 * state to the base-info step or phone binding, or saves the login and finishes with RESULT_OK.
 * initValues also resizes and shifts views so content clears a transparent status bar and any
 * navigation bar.
 */
package com.zenvirix.jiankangguanli.ui.user.login;

import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huahan.hhbaseutils.JsonParser;
import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.ui.HHBaseActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.DiseaseListRequest;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.base.login.LoginManager;
import com.zenvirix.jiankangguanli.base.login.callback.LoginCallback;
import com.zenvirix.jiankangguanli.base.login.model.LoginInfo;
import com.zenvirix.jiankangguanli.model.user.login.LoginModel;
import com.zenvirix.jiankangguanli.utils.AppHelper;
import com.zenvirix.jiankangguanli.utils.MessageSender;
import com.zenvirix.jiankangguanli.utils.SoftKeyboardFixer;
import com.zenvirix.jiankangguanli.utils.StringHolder;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import com.huahan.hhbaseutils.HHDensityUtils;
import com.huahan.hhbaseutils.HHScreenUtils;

/**
 * 登录主页
 */
public class UserLoginMainActivity extends HHBaseActivity implements View.OnClickListener, LoginCallback {
    /**
     * Reply from the WeChat login, written on the worker thread and read in processHandlerMsg;
     * null until a reply has been parsed.
     */
    private LoginModel loginModel;
    private ImageView backButton;
    private TextView loginButton;
    private TextView registerButton;
    private TextView lookButton;
    private LinearLayout wechatLayout;
    private TextView wechatButton;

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
        View view = View.inflate(getPageContext(), R.layout.activity_login_main, null);
        backButton = getViewByID(view, R.id.iv_login_main_back);
        loginButton = getViewByID(view, R.id.tv_login_main_login);
        registerButton = getViewByID(view, R.id.tv_login_main_register);
        lookButton = getViewByID(view, R.id.tv_login_main_look);
        wechatLayout = getViewByID(view, R.id.ll_login_main_wechat);
        wechatButton = getViewByID(view, R.id.tv_login_main_wechat);
        return view;
    }

    @Override
    public void initValues() {
        getBaseTopLayout().removeAllViews();

        // Measuring with UNSPECIFIED specs gives the login button's natural height, which is then
        // forced onto the register button so both buttons match.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        loginButton.measure(w, h);
        int height = loginButton.getMeasuredHeight();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        // The register button fills the width inside margins of 20 dp above and 50 dp on each
        // side, converted to pixels for this screen.
        lp.topMargin = HHDensityUtils.dip2px(getPageContext(), 20.0F);
        lp.leftMargin = HHDensityUtils.dip2px(getPageContext(), 50.0F);
        lp.rightMargin = HHDensityUtils.dip2px(getPageContext(), 50.0F);
        registerButton.setLayoutParams(lp);

        // From API 20 up the status bar is made transparent, so the back button gets a top margin
        // equal to the status bar height to stay below it; on API 19 and lower none of this
        // adjustment runs.
        if (Build.VERSION.SDK_INT > 19) {
            AppHelper.setStatusBarTransparent(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // SoftKeyboardFixer is attached only from API 21 on, nested inside the API 20
                // check.
                SoftKeyboardFixer.attach(this);
            }
            // These new LayoutParams replace the ones from the XML layout, so only the margins set
            // here remain on the back button and the WeChat row.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = HHScreenUtils.getStatusBarHeight(getPageContext());
            backButton.setLayoutParams(layoutParams);
            if (AppHelper.hasNavigationBar(getPageContext())) {
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The bottom margin is the navigation bar height plus 20 dp, e.g. a 126 px bar and
                // 20 dp converting to 60 px give 186 px, keeping the WeChat row above the bar.
                layoutParams1.bottomMargin = AppHelper.getNavigationBarHeight(getPageContext()) + HHDensityUtils.dip2px(getPageContext(), 20.0F);
                wechatLayout.setLayoutParams(layoutParams1);
            }
        }

    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        lookButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
    }

    /**
     * 微信登录
     */
    private void loginWithWechat(final String openId, final String nickName, final String avatar) {
        // No progress dialog is opened before this worker starts; the client id is read on the
        // main thread and captured for it.
        final String clientId = UserPrefs.getClientId(getPageContext());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String requestResult = DiseaseListRequest.loginWithWechat(openId, nickName, avatar, clientId);
                // The reply is parsed before the code is checked; only code 100 sends message 0,
                // and other codes go to MessageSender.sendErrorMessage.
                loginModel = JsonParser.parseModel(LoginModel.class, requestResult);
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

    @Override
    public void onWechatSuccess(LoginInfo userInfo) {
        loginWithWechat(userInfo.getOpenId(), userInfo.getNickName(), userInfo.getAvatar());
    }

    @Override
    public void onWechatFailed(String message) {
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
        // Every activity result is handed to LoginManager, whatever its request code.
        LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_login_main_back:
                finish();
                break;
            case R.id.tv_login_main_login:
                // The login and register screens are started without a result, so this page stays
                // below them in the back stack.
                Intent intent0 = new Intent(getPageContext(), UserLoginActivity.class);
                startActivity(intent0);
                break;
            case R.id.tv_login_main_register:
                Intent intent1 = new Intent(getPageContext(), UserRegisterActivity.class);
                startActivity(intent1);
                break;
            case R.id.tv_login_main_look:
                // The look button closes this page the same way the back button does.
                finish();
                break;
            case R.id.tv_login_main_wechat:
                // Starts the WX_CHAT login with this activity as the callback for success, failure
                // and cancel.
                LoginManager.getInstance().login(UserLoginMainActivity.this, LoginManager.LoginType.WX_CHAT, UserLoginMainActivity.this);
                break;
            default:
                break;
        }
    }

    @Override
    public void processHandlerMsg(Message msg) {
        ToastHelper.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case 0:
                // Unlike the password login, no success toast is shown here, and a null loginModel
                // makes message 0 do nothing.
                if (null != loginModel) {
                    // An is_identity other than "1" opens the base-info step with third_login set
                    // to true, and this page stays open.
                    if (!"1".equals(loginModel.getIs_identity())) {
                        Intent intent = new Intent(getPageContext(), UserBaseInfoStepOneActivity.class);
                        intent.putExtra("user_id", loginModel.getUser_id());
                        intent.putExtra("login_name", loginModel.getLogin_name());
                        intent.putExtra("chat_login_pwd", loginModel.getChat_login_pwd());
                        intent.putExtra("third_login", true);
                        startActivity(intent);
                    } else {
                        //如果没有绑定手机号，则跳转到绑定手机号界面
                        if (!"1".equals(loginModel.getIs_bind())) {
                            Intent intent1 = new Intent(getPageContext(), UserBindOrEditPhoneActivity.class);
                            intent1.putExtra("bind", true);
                            intent1.putExtra("user_id", loginModel.getUser_id());
                            intent1.putExtra("loginModel", loginModel);
                            startActivity(intent1);
                        } else {
                            // The account is fully set up, so the login is saved,
                            // StringHolder("1") is posted on EventBus and the page finishes with
                            // RESULT_OK.
                            UserPrefs.saveLoginInfo(getPageContext(), loginModel);
                            EventBus.getDefault().post(new StringHolder("1"));
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }
                break;
            case 100:
                // On failure, an arg1 of -1 shows net_error and any other value shows the server
                // text from obj.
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
