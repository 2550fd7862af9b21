/*
 * Shows the signed-in user's profile and lets each field be changed, either on this screen (sex,
 * birthday, head image, WeChat binding) or by opening another screen. Network calls run on plain
 * background threads. These threads write the shared fields userInfo and resultInfo, then post a
 * Message whose what value routes it in processHandlerMsg: 0 for the initial load, 10 for a field
 * update, 30 for WeChat binding. Field updates are keyed by a mark string, such as "1" for the
 * head image, "3" for sex and "4" for birthday, and the mark is echoed back as arg1 so the handler
 * knows which view to refresh. Edits made in other screens come back through onActivityResult and
 * are applied locally to the views and userInfo.
 */
package com.zenvirix.jiankangguanli.ui.user;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.b.a_2;
import com.bigkoo.pickerview.d.e;
import com.bigkoo.pickerview.d.f;
import com.bigkoo.pickerview.f.b;
import com.huahan.hhbaseutils.DateUtil;
import com.huahan.hhbaseutils.ImageCropUtils;
import com.huahan.hhbaseutils.JsonParser;
import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.imp.HHDialogOperListener;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.ui.HHBaseImageActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.AccountRequest;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.base.login.LoginManager;
import com.zenvirix.jiankangguanli.base.login.callback.LoginCallback;
import com.zenvirix.jiankangguanli.base.login.model.LoginInfo;
import com.zenvirix.jiankangguanli.model.user.UserPersonalInfoModel;
import com.zenvirix.jiankangguanli.ui.ChooseCityListActivity;
import com.zenvirix.jiankangguanli.ui.user.login.UserBindOrEditPhoneActivity;
import com.zenvirix.jiankangguanli.utils.AppHelper;
import com.zenvirix.jiankangguanli.utils.DialogHelper;
import com.zenvirix.jiankangguanli.utils.MessageSender;
import com.zenvirix.jiankangguanli.utils.NumberUtils;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.zenvirix.jiankangguanli.utils.image.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as its own click listener for every row, and as the LoginCallback for the WeChat
 * authorization started from the bind row.
 */
public class UserPersonalInfoActivity extends HHBaseImageActivity implements View.OnClickListener,LoginCallback {

    private LinearLayout headImgLayout;
    private ImageView headImgView;
    private LinearLayout nicknameLayout;
    private TextView nicknameText;
    private LinearLayout sexLayout;
    private TextView sexText;
    private LinearLayout telLayout;
    private TextView telText;
    private LinearLayout signatureLayout;
    private TextView signatureText;
    private LinearLayout birthdayLayout;
    private TextView birthdayText;
    private LinearLayout weightLayout;
    private TextView weightText;
    private LinearLayout healthStatusLayout;
    private LinearLayout cityLayout;
    private TextView cityText;
    private LinearLayout emergencyContactLayout;
    private TextView emergencyContactText;
    private LinearLayout emergencyTelLayout;
    private TextView emergencyTelText;
    private LinearLayout bindWxLayout;
    private TextView bindWxText;

    /**
     * Profile returned by the load request, assigned on the worker thread; fillViews reads it only
     * after a response code of 100, and local edits keep it in step afterwards.
     */
    private UserPersonalInfoModel userInfo;

    /**
     * Output path for the cropped head image; it is set in onImageSelected and read both when
     * request 1002 returns and when the upload succeeds, so it must stay the same between those
     * steps.
     */
    private String cropImagePath;
    private b birthdayPicker;
    /**
     * Value the server returns under result.user_info_str after an edit; the worker thread in
     * updateUserInfo writes it before posting the success message, and processHandlerMsg reads it
     * for marks 1, 3 and 4.
     */
    private String resultInfo;


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause so Umeng analytics can measure the time spent on this
        // page.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean initOnCreate() {
        setPageTitle(R.string.personal_info);
        return false;
    }

    @Override
    public void onPageLoad() {
        // The outcome comes back as a what=0 message that sets the load state.
        loadPersonalInfo();
    }

    @Override
    public View initView() {
        // Only looks up the views; listeners are attached in initListeners, and no data is shown
        // until fillViews runs after a successful load.
        View contentView = View.inflate(getPageContext(), R.layout.activity_personal_info, null);
        headImgLayout = getViewByID(contentView, R.id.ll_personal_info_head_img);
        headImgView = getViewByID(contentView, R.id.iv_personal_info_head_img);
        nicknameLayout = getViewByID(contentView, R.id.ll_personal_info_nickname);
        nicknameText = getViewByID(contentView, R.id.tv_personal_info_nickname);
        sexLayout = getViewByID(contentView, R.id.ll_personal_info_sex);
        sexText = getViewByID(contentView, R.id.tv_personal_info_sex);
        telLayout = getViewByID(contentView, R.id.ll_personal_info_tel_num);
        telText = getViewByID(contentView, R.id.tv_personal_info_tel_num);
        signatureLayout = getViewByID(contentView, R.id.ll_personal_info_signature);
        signatureText = getViewByID(contentView, R.id.tv_personal_info_signature);
        birthdayLayout = getViewByID(contentView, R.id.ll_personal_info_birthday);
        birthdayText = getViewByID(contentView, R.id.tv_personal_info_birthday);
        weightLayout = getViewByID(contentView, R.id.ll_personal_info_weight);
        weightText = getViewByID(contentView, R.id.tv_personal_info_weight);
        healthStatusLayout = getViewByID(contentView, R.id.ll_personal_info_health_status);
        cityLayout = getViewByID(contentView, R.id.ll_personal_info_city);
        cityText = getViewByID(contentView, R.id.tv_personal_info_city);
        emergencyContactLayout = getViewByID(contentView, R.id.ll_personal_info_emergency_contact);
        emergencyContactText = getViewByID(contentView, R.id.tv_personal_info_emergency_contact);
        emergencyTelLayout = getViewByID(contentView, R.id.ll_personal_info_emergency_tel);
        emergencyTelText = getViewByID(contentView, R.id.tv_personal_info_emergency_tel);
        bindWxLayout = getViewByID(contentView, R.id.ll_personal_info_bind_wx);
        bindWxText = getViewByID(contentView, R.id.tv_personal_info_bind_wx);
        return contentView;
    }

    @Override
    public void initValues() {

    }

    @Override
    public void initListeners() {
        // The health status row has no value text on this screen; tapping it only opens another
        // page.
        headImgLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        telLayout.setOnClickListener(this);
        signatureLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        weightLayout.setOnClickListener(this);
        healthStatusLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        bindWxLayout.setOnClickListener(this);
        emergencyContactLayout.setOnClickListener(this);
        emergencyTelLayout.setOnClickListener(this);
    }

    /**
     * 加载个人信息
     */
    private void loadPersonalInfo() {
        // 获取user id
        final String userId = UserPrefs.getUserId(getPageContext());
        // The request blocks, so it runs off the main thread and returns its result as a what=0
        // message with the response code in arg1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = AccountRequest.getUserInfo(userId);
                // userInfo is replaced even when the request fails; processHandlerMsg calls
                // fillViews only when the code is 100.
                userInfo = JsonParser.parseModel(UserPersonalInfoModel.class, result);
                int code = ResponseParser.getResponseCode(result);
                Message msg = getNewHandlerMessage();
                msg.what = 0;
                msg.arg1 = code;
                sendHandlerMessage(msg);
            }
        }).start();
    }

    /**
     * 填充视图
     */
    private void fillViews() {
        ImageLoader.getInstance().loadRoundedImage(getPageContext(), R.drawable.default_head_round,
                userInfo.getHead_img(), headImgView);
        nicknameText.setText(userInfo.getNick_name());
        // Any value other than "1", including null or empty, is shown as male.
        if ("1".equals(userInfo.getSex())) {  // 女
            sexText.setText(getString(R.string.woman));
        } else {  // 男
            sexText.setText(getString(R.string.man));
        }
        telText.setText(userInfo.getLogin_name());
        signatureText.setText(userInfo.getSignature());
        birthdayText.setText(userInfo.getBirthday());
        weightText.setText(userInfo.getWeight() + "kg");
        cityText.setText(userInfo.getCity_name());
        //已绑定微信时显示已绑定
        if ("1".equals(userInfo.getIs_bind())) {
            // When the account is not bound, the row keeps the text set by the layout.
            bindWxText.setText(getString(R.string.already_bind_wx));
        }
        emergencyContactText.setText(userInfo.getEmergency_contact());
        emergencyTelText.setText(userInfo.getEmergency_tel());
    }

    /**
     * Picking a date sends it as mark "4" through updateUserInfo; the birthday text changes only
     * after the server confirms the update.
     */
    private void showBirthdayPicker() {
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so (1970, 0, 1) is 1 January 1970.
        startDate.set(1970, 0, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2050, 12, 31);
        birthdayPicker = new a_2(this, new f() {
            @Override
            public void a(Date date, View v) {
                // For example, 5 March 1990 becomes "1990-03-05", the string sent to the server.
                String time = DateUtil.formatDate(date, "yyyy-MM-dd");
                updateUserInfo("4", time, "");
            }
        }).a(new e() {
            @Override
            public void a(Date date) {

            }
        }).a(new boolean[]{true, true, true, false, false, false})
                .a("年", "月", "日", "", "", "").b(16)
                .a(getString(R.string.birthday))
                .a(Color.rgb(32, 32, 32)).d(Color.GRAY).f(Color.BLUE)
                // 可选范围：1970-01-01 到今天
                .c(14).a(selectedDate).a(startDate, selectedDate)
                .a(true).a();
        Dialog dialog = birthdayPicker.j();
        // The layout and window changes apply only when a Dialog is returned; otherwise the picker
        // is shown unchanged.
        if (dialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            birthdayPicker.i().setLayoutParams(params);
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);// 修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);// 改成Bottom,底部显示
            }
        }
        birthdayPicker.c();
    }

    /**
     * Sends one profile field to the server: mark selects the field, info carries a text value and
     * path a local file, which only the head image (mark "1") uses. A progress dialog stays up
     * until processHandlerMsg dismisses it on any reply. Example: choosing the second sex option
     * gives mark "3" and info "1"; on code 100 the message has what=10 and arg1=3, so the handler
     * sets the sex text from resultInfo.
     */
    private void updateUserInfo(final String mark, final String info, final String path) {
        final String userId = UserPrefs.getUserId(getPageContext());
        ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = AccountRequest.editUserInfo(userId, mark, info, path);
                resultInfo = ResponseParser.getJsonValue(result, "result", "user_info_str");
                String msg = MessageSender.getResponseMessage(result);
                int code = ResponseParser.getResponseCode(result);
                // Only code 100 counts as success; any other code, including -1, is passed with
                // the server message to MessageSender.sendErrorMessage.
                if (100 == code) {  // 请求成功
                    Message message = getNewHandlerMessage();
                    message.what = 10;
                    message.obj = msg;
                    // A mark that is not a number yields 0, which no branch of processHandlerMsg
                    // handles.
                    message.arg1 = NumberUtils.parseIntOrDefault(mark, 0);
                    sendHandlerMessage(message);
                } else { // 请求失败
                    MessageSender.sendErrorMessage(getHandler(), code, msg);
                }
            }
        }).start();
    }

    /**
     * Links the authorized WeChat openId to the current user; success is posted as what=30 with
     * the server message in obj.
     */
    private void bindWechat(final String openId) {
        final String userId = UserPrefs.getUserId(getPageContext());
        ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.binding, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = AccountRequest.bindWechat(userId, openId);
                String msg = MessageSender.getResponseMessage(result);
                int code = ResponseParser.getResponseCode(result);
                if (100 == code) {  // 绑定成功
                    Message message = getNewHandlerMessage();
                    message.what = 30;
                    message.obj = msg;
                    sendHandlerMessage(message);
                } else { // 请求失败
                    MessageSender.sendErrorMessage(getHandler(), code, msg);
                }
            }
        }).start();
    }

    @Override
    public void onWechatSuccess(LoginInfo info) {
        //绑定微信
        bindWechat(info.getOpenId());
    }

    @Override
    public void onWechatFailed(String message) {
        // Closes any progress dialog still showing before the failure is reported.
        ToastHelper.getInstance().dismissProgressDialog();
        ToastHelper.getInstance().showToastById(getPageContext(), R.string.hh_net_error);
    }

    @Override
    public void onWechatCancel() {
        ToastHelper.getInstance().dismissProgressDialog();
        ToastHelper.getInstance().showToastById(getPageContext(), R.string.cancel);
    }

    @Override
    protected void onImageSelected(ArrayList<String> imagePathList) {
        // Only the first selected image is used; it is cropped into a fresh file at cropImagePath.
        String inputPath = imagePathList.get(0);
        cropImagePath = AppHelper.createImageFilePath();
        ImageCropUtils.cropImage(this, Uri.fromFile(new File(inputPath)), cropImagePath, 1, 1, 300);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded before the result-code check so LoginManager receives every result, whatever
        // its code.
        LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 1002: // 头像裁剪完成
                    // The cropped file is uploaded as path; info stays empty for the head image.
                    updateUserInfo("1", "", cropImagePath);
                    break;
                // Results from UserEditUserInfoActivity return the mark that was sent and the new
                // text; this screen updates the views and userInfo without making another request.
                case 10:
                    if (null != data) {
                        String mark = data.getStringExtra("mark");
                        String info = data.getStringExtra("info");
                        switch (mark) {
                            case "2": // 修改昵称
                                nicknameText.setText(info);
                                userInfo.setNick_name(info);
                                // The nickname is also saved to preferences, and RESULT_OK is set
                                // so the calling screen can refresh its own copy.
                                UserPrefs.putString(getPageContext(), "nick_name", info);
                                setResult(RESULT_OK);
                                break;
                            case "5": // 个性签名
                                signatureText.setText(info);
                                userInfo.setSignature(info);
                                break;
                            case "6": // 修改体重
                                weightText.setText(info + "kg");
                                userInfo.setWeight(info);
                                break;
                            case "8": // 紧急联系人
                                emergencyContactText.setText(info);
                                userInfo.setEmergency_contact(info);
                                break;
                            case "9": // 紧急电话
                                emergencyTelText.setText(info);
                                userInfo.setEmergency_tel(info);
                                break;
                        }
                    }
                    break;
                case 20:  // 修改城市
                    if (null != data) {
                        String cityId = data.getStringExtra("id");
                        String cityName = data.getStringExtra("name");
                        // Only the id is kept in userInfo; the name goes straight to the text
                        // view.
                        userInfo.setCity_id(cityId);
                        cityText.setText(cityName);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_personal_info_head_img:
                showSelectImageWindow(1, R.color.black_text);
                break;
            //修改昵称
            case R.id.ll_personal_info_nickname:
                // Each text field edit opens UserEditUserInfoActivity with request code 10, a mark
                // ("2", "5", "6", "8" or "9") and the current value; onActivityResult matches on
                // that mark.
                Intent edit = new Intent(getPageContext(), UserEditUserInfoActivity.class);
                edit.putExtra("mark", "2");
                edit.putExtra("info", userInfo.getNick_name());
                startActivityForResult(edit, 10);
                break;
            //修改性别
            case R.id.ll_personal_info_sex:
                DialogHelper.showOperDialog(getPageContext(), R.array.sex, new HHDialogOperListener() {
                    @Override
                    public void onClick(Dialog dialog, int position) {
                        dialog.dismiss();
                        // The option's zero-based position becomes the sex value, so the second
                        // entry of R.array.sex sends "1".
                        updateUserInfo("3", position + "", "");
                    }
                });
                break;
            //电话
            case R.id.ll_personal_info_tel_num:
                // The phone screen is started without expecting a result, so this screen does not
                // change telText.
                Intent intent = new Intent(getPageContext(), UserBindOrEditPhoneActivity.class);
                intent.putExtra("user_id", UserPrefs.getUserId(getPageContext()));
                startActivity(intent);
                break;
            //修改个性签名
            case R.id.ll_personal_info_signature:
                edit = new Intent(getPageContext(), UserEditUserInfoActivity.class);
                edit.putExtra("mark", "5");
                edit.putExtra("info", userInfo.getSignature());
                startActivityForResult(edit, 10);
                break;
            //生日
            case R.id.ll_personal_info_birthday:
                showBirthdayPicker();
                break;
            //修改体重
            case R.id.ll_personal_info_weight:
                edit = new Intent(getPageContext(), UserEditUserInfoActivity.class);
                edit.putExtra("mark", "6");
                edit.putExtra("info", userInfo.getWeight());
                startActivityForResult(edit, 10);
                break;
            //健康状况
            case R.id.ll_personal_info_health_status:
                startActivity(new Intent(getPageContext(), UserHealthStatusActivity.class));
                break;
            //修改所在区域
            case R.id.ll_personal_info_city:
                Intent city = new Intent(getPageContext(), ChooseCityListActivity.class);
                city.putExtra("from_user_center", true);
                // Request code 20 is matched in onActivityResult, which reads the id and name
                // extras.
                startActivityForResult(city, 20);
                break;
            //紧急联系人
            case R.id.ll_personal_info_emergency_contact:
                edit = new Intent(getPageContext(), UserEditUserInfoActivity.class);
                edit.putExtra("mark", "8");
                edit.putExtra("info", userInfo.getEmergency_contact());
                startActivityForResult(edit, 10);
                break;
            //紧急电话
            case R.id.ll_personal_info_emergency_tel:
                edit = new Intent(getPageContext(), UserEditUserInfoActivity.class);
                edit.putExtra("mark", "9");
                edit.putExtra("info", userInfo.getEmergency_tel());
                startActivityForResult(edit, 10);
                break;
            //绑定微信
            case R.id.ll_personal_info_bind_wx:
                // Login is started only while the account is not bound. A successful authorization
                // arrives in onWechatSuccess, which calls bindWechat.
                if (!"1".equals(userInfo.getIs_bind())) {
                    LoginManager.getInstance().login(this, LoginManager.LoginType.WX_CHAT, this);
                }
                break;
        }
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // Runs first for every message, so a progress dialog from updateUserInfo or bindWechat
        // closes whatever the outcome.
        ToastHelper.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case 0:
                switch (msg.arg1) {
                    // -1 marks a failed request and 100 marks data; any other code is shown as an
                    // empty page.
                    case -1:
                        changeLoadState(HHLoadState.FAILED);
                        break;
                    case 100:
                        changeLoadState(HHLoadState.SUCCESS);
                        fillViews();
                        break;
                    default:
                        changeLoadState(HHLoadState.NODATA);
                        break;
                }
                break;
            case 10:
                ToastHelper.getInstance().dismissProgressDialog();
                // arg1 is the mark of the edited field: 1 head image, 3 sex, 4 birthday; other
                // marks change nothing here.
                switch (msg.arg1) {
                    case 1:
                        ImageLoader.getInstance().loadRoundedImage(getPageContext(), R.drawable.default_head_round,
                                cropImagePath, headImgView);
                        // The view shows the local cropped file, while the value the server
                        // returned is stored in preferences as head_img.
                        UserPrefs.putString(getPageContext(), "head_img", resultInfo);
                        setResult(RESULT_OK);
                        break;
                    case 3:
                        userInfo.setSex(resultInfo);
                        if ("1".equals(resultInfo)) {
                            sexText.setText(getString(R.string.woman));
                        } else {
                            sexText.setText(getString(R.string.man));
                        }
                        break;
                    case 4:
                        userInfo.setBirthday(resultInfo);
                        birthdayText.setText(resultInfo);
                        break;
                }
                break;
            case 30:
                //绑定成功
                ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
                // Marking the account as bound makes later taps on the WeChat row skip the login.
                userInfo.setIs_bind("1");
                break;
            // Error reports: -1 shows a generic network error, and any other code shows the server
            // message carried in obj.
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
        }
    }

}
