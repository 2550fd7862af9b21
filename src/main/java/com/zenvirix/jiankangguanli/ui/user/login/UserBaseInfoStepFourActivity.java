/*
 * Final step of profile completion, where the user picks past diseases and then submits the
 * profile received in the "infoModel" extra. loadDiseases fetches the list on a worker thread and
 * reports through handler message 0. renderDiseases draws one tag per item, and
 * DiseaseClickListener enforces that item 0 excludes all others. The next-step click joins the
 * selected ids into userInfo and submits it. On message 10, third-party logins go to the phone
 * binding screen; otherwise a dialog lets the user skip WeChat binding or bind it. WeChat binding
 * runs through LoginManager callbacks and message 20, and both skipping and binding end in
 * saveLoginAndEnterMain.
 */
package com.zenvirix.jiankangguanli.ui.user.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.huahan.hhbaseutils.JsonParser;
import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.imp.HHDialogListener;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.ui.HHBaseDataActivity;
import com.zenvirix.jiankangguanli.MainActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.AccountRequest;
import com.zenvirix.jiankangguanli.api.DiseaseListRequest;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.base.login.LoginManager;
import com.zenvirix.jiankangguanli.base.login.callback.LoginCallback;
import com.zenvirix.jiankangguanli.base.login.model.LoginInfo;
import com.zenvirix.jiankangguanli.model.user.UserDiseaseListModel;
import com.zenvirix.jiankangguanli.model.user.login.LoginModel;
import com.zenvirix.jiankangguanli.model.user.login.UserBaseInfoModel;
import com.zenvirix.jiankangguanli.utils.DialogHelper;
import com.zenvirix.jiankangguanli.utils.MessageSender;
import com.zenvirix.jiankangguanli.utils.StatusBarUtils;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import com.huahan.hhbaseutils.HHDensityUtils;

/**
 * 完善资料（历史疾病）
 * 
 */
public class UserBaseInfoStepFourActivity extends HHBaseDataActivity implements OnClickListener, LoginCallback {

    /**
     * Reports page sessions to the Umeng analytics agent, paired with the onPause call below.
     */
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

    private FlexboxLayout diseaseLayout;
    /**
     * Assigned by the loading thread and then mutated in place by DiseaseClickListener; an item
     * whose is_select is "1" counts as selected both when drawing and when submitting.
     */
    private List<UserDiseaseListModel> diseaseList;
    private TextView nextStepView;

    /**
     * Taken from the "infoModel" extra; it supplies the user id for every request and receives
     * disease_id_str and head_img before its fields are copied into a LoginModel.
     */
    private UserBaseInfoModel userInfo;


    /**
     * 初始化页面
     */
    @Override
    public boolean initOnCreate() {
        // 设置标题
        setPageTitle(R.string.health_status);
        StatusBarUtils.applyDarkStatusBar(getWindow());
        userInfo = (UserBaseInfoModel) getIntent().getSerializableExtra("infoModel");
        getLoadViewManager().setLoadStateClickListener(HHLoadState.NODATA, new OnClickListener() {

            @Override
            public void onClick(View v) {
                changeLoadState(HHLoadState.LOADING);
            }
        }, false);
        return false;
    }

    @Override
    public void onPageLoad() {
        loadDiseases();
    }

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_base_info_four, null);
        diseaseLayout = (FlexboxLayout) getViewByID(view, R.id.flex_base_info_four_disease);
        nextStepView = (TextView) getViewByID(view, R.id.tv_base_info_four_next_step);
        return view;
    }

    @Override
    public void initValues() {
        // renderDiseases iterates diseaseList, so this relies on loadDiseases having filled it.
        renderDiseases();
    }

    @Override
    public void initListeners() {
        nextStepView.setOnClickListener(this);
    }

    /**
     * 加载数据
     */
    private void loadDiseases() {
        // 调用接口,获取疾病列表
        new Thread(new Runnable() {
            public void run() {
                // 调用接口得到json数据
                String json = DiseaseListRequest.getDiseaseList(userInfo.getUser_id());
                // 更新实体
                diseaseList = JsonParser.getModelList(UserDiseaseListModel.class, json);
                // 解析状态码
                int resultCode = ResponseParser.getResponseCode(json);
                // diseaseList is assigned before the message is queued, so the handler sees the
                // parsed list when it handles message 0.
                Message msg = getNewHandlerMessage();
                msg.what = 0;
                msg.arg1 = resultCode;
                sendHandlerMessage(msg);
            }
        }).start();
    }

    private void renderDiseases() {
        diseaseLayout.removeAllViews();
        // Tags get 12dp horizontal padding and a quarter of that vertically; at a density of 3
        // that is 36 px and 9 px, with 36 px margins on the left, right and bottom and none on
        // top.
        int padding = HHDensityUtils.dip2px(getPageContext(), 12.0f);
        // -2 is WRAP_CONTENT in both directions, and this single params object is shared by every
        // tag added below.
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(-2, -2);
        params.setMargins(padding, 0, padding, padding);
        // The whole tag set is rebuilt on each call, and each tag's listener stores its position
        // in diseaseList.
        for (int i = 0; i < diseaseList.size(); i++) {
            UserDiseaseListModel diseaseModel = diseaseList.get(i);
            TextView view = new TextView(getPageContext());
            view.setPadding(padding, padding / 4, padding, padding / 4);
            view.setTextSize(14);
            // Selected items get the blue outline with the main text colour; all others get the
            // gray shape with black text.
            if ("1".equals(diseaseModel.getIs_select())) {
                view.setBackgroundResource(R.drawable.shape_bg_blue_stroke_90);
                view.setTextColor(ContextCompat.getColor(getPageContext(), R.color.main_color));
            } else {
                view.setBackgroundResource(R.drawable.shape_gray_round_90);
                view.setTextColor(ContextCompat.getColor(getPageContext(), R.color.black_text));
            }
            view.setText(diseaseModel.getDisease_name());
            view.setOnClickListener(new DiseaseClickListener(i));
            diseaseLayout.addView(view, params);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to LoginManager in addition to the default handling.
        LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 添加用户资料
     */
    private void submitInfo() {
        ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);
        // 调用接口
        new Thread(new Runnable() {

            @Override
            public void run() {
                String json = DiseaseListRequest.addUserInfo(userInfo);
                String msg = MessageSender.getResponseMessage(json);
                int resultCode = ResponseParser.getResponseCode(json);
                // On code 100, head_img is read from the "result" object into userInfo before
                // message 10, so the LoginModel built later carries the server's avatar.
                if (100 == resultCode) {
                    String headImg = ResponseParser.getJsonValue(json, "result", "head_img");
                    userInfo.setHead_img(headImg);
                    Message handlerMsg = getNewHandlerMessage();
                    handlerMsg.what = 10;
                    sendHandlerMessage(handlerMsg);
                } else {
                    // Failures are passed to MessageSender with the response code and the server's
                    // message.
                    MessageSender.sendErrorMessage(getHandler(), resultCode, msg);
                }
            }
        }).start();
    }

    private void bindOpenId(final String openId) {
        // The user id is read on the UI thread before the worker starts.
        final String userId = userInfo.getUser_id();
        ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.binding, false);
        new Thread(new Runnable() {

            @Override
            public void run() {
                String json = AccountRequest.bindWechat(userId, openId);
                String msg = MessageSender.getResponseMessage(json);
                int resultCode = ResponseParser.getResponseCode(json);
                if (100 == resultCode) {
                    Message handlerMsg = getNewHandlerMessage();
                    handlerMsg.what = 20;
                    // The server's message goes along as obj so message 20 can show it as a toast.
                    handlerMsg.obj = msg;
                    sendHandlerMessage(handlerMsg);
                } else {
                    MessageSender.sendErrorMessage(getHandler(), resultCode, msg);
                }
            }
        }).start();
    }

    /**
     * isBind is "0" when the user skips WeChat binding and "1" after binding succeeds, while
     * is_identity is always "1". NEW_TASK together with CLEAR_TASK removes the earlier screens of
     * the task, so Back from MainActivity does not return here.
     */
    private void saveLoginAndEnterMain(String isBind) {
        // 保存用户信息
        LoginModel loginModel = new LoginModel();
        loginModel.setUser_id(userInfo.getUser_id());
        loginModel.setNick_name(userInfo.getNick_name());
        loginModel.setLogin_name(userInfo.getLogin_name());
        loginModel.setHead_img(userInfo.getHead_img());
        loginModel.setChat_login_pwd(userInfo.getChat_login_pwd());
        loginModel.setIs_identity("1");
        loginModel.setIs_bind(isBind);
        UserPrefs.saveLoginInfo(getPageContext(), loginModel);

        // 跳转到主页
        Intent intent = new Intent(getPageContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }


    @Override
    public void onWechatSuccess(LoginInfo loginInfo) {
        // The WeChat open id is bound to the user id captured from userInfo.
        bindOpenId(loginInfo.getOpenId());
    }

    @Override
    public void onWechatFailed(String errorMsg) {
        // On failure or cancel the user stays on this page and can start the WeChat login again.
        ToastHelper.getInstance().dismissProgressDialog();
        ToastHelper.getInstance().showToastById(getPageContext(), R.string.hh_net_error);
    }

    @Override
    public void onWechatCancel() {
        ToastHelper.getInstance().dismissProgressDialog();
        ToastHelper.getInstance().showToastById(getPageContext(), R.string.cancel);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 下一步
            case R.id.tv_base_info_four_next_step:
                // Builds a leading-comma list and then strips the first character; selected ids 3
                // and 7 give ",3,7", which becomes "3,7", and no selection leaves an empty string.
                StringBuilder stringBuilder = new StringBuilder();
                for (UserDiseaseListModel diseaseModel :
                        diseaseList) {
                    if ("1".equals(diseaseModel.getIs_select())) {
                        stringBuilder.append(",").append(diseaseModel.getDisease_id());
                    }
                }
                String diseaseIdStr = "";
                if (!TextUtils.isEmpty(stringBuilder.toString())) {
                    diseaseIdStr = stringBuilder.toString().substring(1, stringBuilder.toString().length());
                }
                userInfo.setDisease_id_str(diseaseIdStr);
                // The result reaches processHandlerMsg as message 10 on success, or through
                // MessageSender on failure.
                submitInfo();
                break;

            default:
                break;
        }
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // Dismisses the progress dialog on every message, including the list-load result.
        ToastHelper.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case 0:
                switch (msg.arg1) {
                    case 100:
                        changeLoadState(HHLoadState.SUCCESS);
                        break;
                    case -1:
                        changeLoadState(HHLoadState.FAILED);
                        break;
                    default:
                        changeLoadState(HHLoadState.NODATA);
                        break;
                }
                break;
            case 10:
                // For third-party logins the LoginModel, already marked as bound, is handed to
                // UserBindOrEditPhoneActivity instead of being saved here, and this activity does
                // not finish.
                if (getIntent().getBooleanExtra("third_login", false)) {
                    // 保存用户信息
                    LoginModel loginModel = new LoginModel();
                    loginModel.setUser_id(userInfo.getUser_id());
                    loginModel.setNick_name(userInfo.getNick_name());
                    loginModel.setLogin_name(userInfo.getLogin_name());
                    loginModel.setHead_img(userInfo.getHead_img());
                    loginModel.setChat_login_pwd(userInfo.getChat_login_pwd());
                    loginModel.setIs_identity("1");
                    loginModel.setIs_bind("1");
                    Intent intent = new Intent(getPageContext(), UserBindOrEditPhoneActivity.class);
                    intent.putExtra("bind", true);
                    intent.putExtra("user_id", loginModel.getUser_id());
                    intent.putExtra("loginModel", loginModel);
                    startActivity(intent);
                } else {
                    // The first listener saves the login as unbound and opens the main screen. The
                    // second starts a WeChat login with this activity as the callback, so the flow
                    // continues in onWechatSuccess, onWechatFailed or onWechatCancel.
                    DialogHelper.showBindWxDialog(getPageContext(), new HHDialogListener() {

                                @Override
                                public void onClick(Dialog dialog, View button) {
                                    dialog.dismiss();
                                    saveLoginAndEnterMain("0");
                                }
                            },
                            new HHDialogListener() {

                                @Override
                                public void onClick(Dialog dialog, View button) {
                                    LoginManager.getInstance().login(UserBaseInfoStepFourActivity.this, LoginManager.LoginType.WX_CHAT, UserBaseInfoStepFourActivity.this);
                                }
                            });
                }
                break;
            case 20:
                // Binding succeeded, so the server message is shown and the login is saved as
                // bound.
                ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
                saveLoginAndEnterMain("1");
                break;
            // arg1 -1 shows the generic network error; any other value shows the String in obj.
            case 100:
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

    /**
     * index points into diseaseList, and after a render each tag holds the index of its own
     * position.
     */
    private class DiseaseClickListener implements OnClickListener {
        int index;

        private DiseaseClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // （1）如果点第0个按钮，选中它并把其他的都取消；
            // （2）如果点其他按钮，那么第0个就不能再是选中状态了；

            if (index == 0) {
                // Item 0 works as an exclusive choice. With item 2 selected, tapping item 0
                // selects it and clears item 2; tapping item 2 again clears item 0 and selects
                // item 2. Tapping item 0 when it is already selected just leaves nothing selected.
                if ("1".equals(diseaseList.get(index).getIs_select())) {// 已经是选中的，那么去掉状态直接刷新，剩下的什么都不处理
                    diseaseList.get(index).setIs_select("0");
                } else { // 不是选中的，那么要设置第一个为选中;其他的设置为0
                    for (int i = 0; i < diseaseList.size(); i++) {
                        if (i == 0) {
                            diseaseList.get(i).setIs_select("1");
                        } else {
                            diseaseList.get(i).setIs_select("0");
                        }
                    }
                }
            } else {// 点的不是第0个按钮，那么第0个按钮取消选中
                // Item 0 is cleared before the toggle, so it can never stay selected alongside
                // another item.
                diseaseList.get(0).setIs_select("0");

                // 如果当前点击的原本就是选中的那么变成未选中；如果是未选中的那么变成选中
                if ("1".equals(diseaseList.get(index).getIs_select())) {
                    diseaseList.get(index).setIs_select("0");
                } else {
                    diseaseList.get(index).setIs_select("1");
                }
            }


            // Tag styles depend on is_select, so the tags are redrawn after every change.
            renderDiseases();
        }
    }
}
