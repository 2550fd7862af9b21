/*
 * User centre page. It first fills the nickname, avatar, service phone and points from cached
 * preferences. When the user is logged in, it fetches fresh profile data on a worker thread.
 * Worker threads store their results in the fields and post handler messages. processHandlerMsg
 * then acts on the main thread by message code: 0 saves and shows the profile, 10 opens the
 * sign-in dialog, 20 and 30 report the image download, and 100 shows errors. Most taps lead to the
 * login screen while logged out. The device row depends on Bluetooth being on and on a saved
 * "ring_address" preference.
 */
package com.zenvirix.jiankangguanli.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huahan.hhbaseutils.frag.HHBaseFragment;
import com.huahan.hhbaseutils.imp.HHDialogListener;
import com.huahan.hhbaseutils.ToastHelper;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.AccountRequest;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.base.setting.ui.SettingMainActivity;
import com.zenvirix.jiankangguanli.config.StoragePaths;
import com.zenvirix.jiankangguanli.model.user.UserCenterModel;
import com.zenvirix.jiankangguanli.model.user.UserSignInModel;
import com.zenvirix.jiankangguanli.ui.WebViewHelperActivity;
import com.zenvirix.jiankangguanli.ui.chat.FriendListMainActivity;
import com.zenvirix.jiankangguanli.ui.find.CollectFindListActivity;
import com.zenvirix.jiankangguanli.ui.user.UserDeviceActivity;
import com.zenvirix.jiankangguanli.ui.user.UserDeviceListActivity;
import com.zenvirix.jiankangguanli.ui.user.UserHealthyJourneyActivity;
import com.zenvirix.jiankangguanli.ui.user.UserPersonalInfoActivity;
import com.zenvirix.jiankangguanli.ui.user.UserPointChangeRecordListActivity;
import com.zenvirix.jiankangguanli.ui.user.login.UserLoginMainActivity;
import com.zenvirix.jiankangguanli.utils.DialogHelper;
import com.zenvirix.jiankangguanli.utils.MessageSender;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.zenvirix.jiankangguanli.utils.bluetooth.BluetoothClientHolder;
import com.zenvirix.jiankangguanli.utils.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import com.huahan.hhbaseutils.JsonParser;
import com.huahan.hhbaseutils.MediaScanUtils;
import com.huahan.hhbaseutils.FileDownloadUtils;
import com.huahan.hhbaseutils.HHFileUtils;

/**
 * 个人中心
 */
public class UserCenterFragment extends HHBaseFragment implements View.OnClickListener {
    /**
     * Written by the sign-in worker before it posts code 10. showSignInDialog and
     * downloadSignInImage read it after that, so they rely on a sign-in having finished first.
     */
    private UserSignInModel userSignInModel;
    /**
     * Written by the loadUserInfo worker just before it posts code 0. It is null if the reply
     * could not be parsed.
     */
    private UserCenterModel userCenterModel;

    private RelativeLayout topLayout;
    private TextView signInText;
    private ImageView headImage;
    private TextView pointText;
    private ImageView healthImage;
    private TextView nicknameText;

    private LinearLayout redeemPointsLayout;
    private LinearLayout collectLayout;

    private LinearLayout friendLayout;
    private LinearLayout deviceLayout;
    private TextView deviceNumText;
    private LinearLayout serviceLayout;
    private TextView serviceNumText;
    private LinearLayout settingsLayout;

    /**
     * The service number, taken from the cached map, the server reply or the "consumer_tel"
     * preference. When it is empty, tapping the service row does nothing.
     */
    private String customerTel;

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.fragment_user_center, null);
        topLayout = (RelativeLayout) getViewByID(view, R.id.fl_user_center_top);
        signInText = (TextView) getViewByID(view, R.id.tv_user_center_sign_in);
        headImage = (ImageView) getViewByID(view, R.id.iv_user_center_head_img);
        nicknameText = (TextView) getViewByID(view, R.id.tv_user_center_nickname);
        pointText = (TextView) getViewByID(view, R.id.tv_user_center_point);
        healthImage = (ImageView) getViewByID(view, R.id.iv_user_center_health);
        redeemPointsLayout = (LinearLayout) getViewByID(view, R.id.ll_user_center_user_redeem_points);
        collectLayout = (LinearLayout) getViewByID(view, R.id.ll_user_center_user_collect);
        friendLayout = (LinearLayout) getViewByID(view, R.id.ll_user_center_user_friend);
        deviceLayout = (LinearLayout) getViewByID(view, R.id.ll_user_center_my_device);
        deviceNumText = (TextView) getViewByID(view, R.id.tv_user_center_my_device_num);
        serviceLayout = (LinearLayout) getViewByID(view, R.id.ll_user_center_my_customer_service);
        serviceNumText = (TextView) getViewByID(view, R.id.tv_user_center_customer_service_num);
        settingsLayout = (LinearLayout) getViewByID(view, R.id.ll_user_center_user_system_settings);
        return view;
    }

    @Override
    public void initValues() {
        //清除页面再重新加载
        getBaseTopLayout().removeAllViews();
        // The cached map fills the views at once, so the page shows the last known profile before
        // any network reply arrives.
        Map<String, String> userCenterMap = UserPrefs.getUserCenterMap(getPageContext());
        nicknameText.setText(userCenterMap.get("nick_name"));
        ImageLoader.getInstance().loadCircleImage(getPageContext(), R.drawable.default_head_circle, userCenterMap.get("head_img"), headImage);
        customerTel = userCenterMap.get("consumer_tel");
        serviceNumText.setText(customerTel);
        // The points label and the floating health icon appear only for a logged-in user, and only
        // then is a fresh profile requested.
        if (UserPrefs.isLoggedIn(getPageContext())) {
            pointText.setVisibility(View.VISIBLE);
            // The cached "point" value is substituted into the R.string.user_point format string.
            pointText.setText(String.format(getString(R.string.user_point), userCenterMap.get("point")));
            healthImage.setVisibility(View.VISIBLE);
            healthImage.clearAnimation();
            startFloatAnimation(healthImage);
            loadUserInfo();
        } else {
            pointText.setVisibility(View.GONE);
            healthImage.setVisibility(View.GONE);
        }
        // The device label depends only on whether an address is saved, not on a live connection.
        refreshDeviceState();

    }

    @Override
    public void initListeners() {
        signInText.setOnClickListener(this);
        headImage.setOnClickListener(this);
        pointText.setOnClickListener(this);
        healthImage.setOnClickListener(this);
        redeemPointsLayout.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        friendLayout.setOnClickListener(this);
        deviceLayout.setOnClickListener(this);
        serviceLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged in: refresh from the server. Logged out: reset to the "not logged in" look with
        // the default avatar, hide points and the health icon, and replace the phone text only
        // when a non-empty number is saved.
        if (UserPrefs.isLoggedIn(getPageContext())) {
            loadUserInfo();
        } else {
            nicknameText.setText(getString(R.string.not_login));
            ImageLoader.getInstance().loadCircleImage(getPageContext(), R.drawable.default_head_circle, "", headImage);
            pointText.setVisibility(View.GONE);
            healthImage.setVisibility(View.GONE);
            customerTel = UserPrefs.getPrefString(getPageContext(), "consumer_tel");
            if (!TextUtils.isEmpty(customerTel)) {
                serviceNumText.setText(customerTel);
            }
        }
        refreshDeviceState();
    }

    /**
     * Refreshing on show and hide keeps the device label current when another screen saved or
     * removed the address while this fragment was hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        refreshDeviceState();
    }


    /**
     * 获取用户信息
     */
    private void loadUserInfo() {
        // The user id is read on the calling thread. The worker then does the blocking request and
        // parse and posts code 0 whatever the result, so the handling side must cope with a null
        // model.
        final String userId = UserPrefs.getUserId(getPageContext());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = AccountRequest.getUserInfo(userId);
                userCenterModel = JsonParser.parseModel(UserCenterModel.class, json);
                Message msg = getHandler().obtainMessage();
                msg.what = 0;
                sendHandlerMessage(msg);
            }
        }).start();
    }

    /**
     * 更新用户信息
     */
    private void updateUserInfo() {
        // With no parsed model the views keep their cached values.
        if (userCenterModel != null) {
            nicknameText.setText(userCenterModel.getNick_name());
            ImageLoader.getInstance().loadCircleImage(getPageContext(), R.drawable.default_head_circle, userCenterModel.getHead_img(), headImage);
            customerTel = userCenterModel.getConsumer_tel();
            serviceNumText.setText(customerTel);
            pointText.setVisibility(View.VISIBLE);
            pointText.setText(String.format(getString(R.string.user_point), userCenterModel.getPoint()));
            healthImage.setVisibility(View.VISIBLE);
            healthImage.clearAnimation();
            startFloatAnimation(healthImage);
        }
    }


    /**
     * 用户签到
     */
    private void signIn() {
        // The progress dialog stays up until processHandlerMsg runs, and every message dismisses
        // it, success or error.
        final String userId = UserPrefs.getUserId(getPageContext());
        ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = AccountRequest.signIn(userId);
                // The reply is parsed into the model before the code is checked, so the field is
                // overwritten even by a failed sign-in.
                userSignInModel = JsonParser.parseModel(UserSignInModel.class, json);
                String msg = MessageSender.getResponseMessage(json);
                int code = ResponseParser.getResponseCode(json);
                // Only code 100 counts as a successful sign-in. Any other code goes to
                // MessageSender.sendErrorMessage together with its message.
                if (100 == code) {
                    Message message = getHandler().obtainMessage();
                    message.what = 10;
                    sendHandlerMessage(message);
                } else {
                    MessageSender.sendErrorMessage(getHandler(), code, msg);
                }
            }
        }).start();
    }

    private void showSignInDialog() {
        // The first, third and fourth listeners only close the dialog. The second saves the
        // sign-in image once requestPermissionsIfNeeded reports that no permission request was
        // needed.
        DialogHelper.showSignInDialog(getPageContext(), userSignInModel.getSign_in_img(), userSignInModel.getSign_in_content(), new HHDialogListener() {

            @Override
            public void onClick(Dialog dialog, View v) {
                dialog.dismiss();
            }
        }, new HHDialogListener() {

            @Override
            public void onClick(Dialog dialog, View v) {
                // The dialog is not dismissed here, so it stays open while the download runs.
                if (!requestPermissionsIfNeeded(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, getString(R.string.please_open_read_external_storage))) {
                    downloadSignInImage();
                }
            }
        }, new HHDialogListener() {

            @Override
            public void onClick(Dialog dialog, View v) {
                dialog.dismiss();
            }
        }, new HHDialogListener() {

            @Override
            public void onClick(Dialog dialog, View v) {
                dialog.dismiss();
            }
        });
    }

    private void downloadSignInImage() {
        // Creates the save directory on first use so the download has somewhere to write.
        if(!HHFileUtils.isFileExist(StoragePaths.saveImageDir)){
            HHFileUtils.createDirectory(StoragePaths.saveImageDir);
        }
        // The file is named after the current time in milliseconds, so repeated saves get distinct
        // files unless two happen in the same millisecond.
        final String filePath = StoragePaths.saveImageDir + System.currentTimeMillis() + ".jpg";
        ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.downloading, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking download on the worker thread. Success posts code 20 with a text that
                // ends in the saved path; failure posts code 30.
                boolean isSuccess = FileDownloadUtils.downloadFile(userSignInModel.getSign_in_img(), filePath);
                Message msg = getHandler().obtainMessage();
                if (isSuccess) {
                    msg.what = 20;
                    msg.obj = getString(R.string.down_finish_save_to) + filePath;
                    // Tells the media scanner about the new file so gallery apps can list the
                    // image.
                    MediaScanUtils.notifyMediaScanner(getActivity(), filePath);
                } else {
                    msg.what = 30;
                }
                sendHandlerMessage(msg);
            }
        }).start();
    }

    @SuppressLint("WrongConstant")
    private void startFloatAnimation(View view) {
        List<Animator> animators = new ArrayList<>();
        // Moves the view from -8 to +8 and back to -8 pixels on Y over 2000 ms, a 16-pixel bob
        // each cycle.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationY", -8F, 8F, -8F);
        anim.setDuration(2000);
        // Animation.INFINITE is -1, which as a repeat count makes the animator loop until it is
        // cancelled.
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.INFINITE);

        anim.start();
        animators.add(anim);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setStartDelay(100);
        set.start();//开始执行动画效果
    }

    /**
     * 根据是否保存了设备地址来刷新设备状态
     */
    private void refreshDeviceState() {
        // An empty or missing "ring_address" preference shows uc_device_state_1; any saved address
        // shows uc_device_state_4.
        String address = UserPrefs.getPrefString(getPageContext(), "ring_address");
        if(TextUtils.isEmpty(address)){
            deviceNumText.setText(R.string.uc_device_state_1);
        }else {
            deviceNumText.setText(R.string.uc_device_state_4);
        }
    }

    @Override
    public void onClick(View view) {
        // Every case up to the device row checks login first and opens UserLoginMainActivity
        // instead when the user is logged out.
        switch (view.getId()) {
            //签到
            case R.id.tv_user_center_sign_in:
                if (UserPrefs.isLoggedIn(getPageContext())) {
                    signIn();
                } else {
                    startActivity(new Intent(getPageContext(), UserLoginMainActivity.class));
                }
                break;
            //点击头像
            case R.id.iv_user_center_head_img:
                if (UserPrefs.isLoggedIn(getPageContext())) {
                    startActivity(new Intent(getPageContext(), UserPersonalInfoActivity.class));
                } else {
                    startActivity(new Intent(getPageContext(), UserLoginMainActivity.class));
                }
                break;
            //积分记录
            case R.id.tv_user_center_point:
                if (UserPrefs.isLoggedIn(getPageContext())) {
                    startActivity(new Intent(getPageContext(), UserPointChangeRecordListActivity.class));
                } else {
                    startActivity(new Intent(getPageContext(), UserLoginMainActivity.class));
                }
                break;
            //健康之旅
            case R.id.iv_user_center_health:
                if (UserPrefs.isLoggedIn(getPageContext())) {
                    startActivity(new Intent(getPageContext(), UserHealthyJourneyActivity.class));
                } else {
                    startActivity(new Intent(getPageContext(), UserLoginMainActivity.class));
                }
                break;
            //积分商城
            case R.id.ll_user_center_user_redeem_points:
                if (UserPrefs.isLoggedIn(getPageContext())) {
                    Intent intent = new Intent(getPageContext(), WebViewHelperActivity.class);
                    intent.putExtra("title", getString(R.string.user_redeem_points));
                    intent.putExtra("helper_id", "4");
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getPageContext(), UserLoginMainActivity.class));
                }
                break;
            //我的收藏
            case R.id.ll_user_center_user_collect:
                if (UserPrefs.isLoggedIn(getPageContext())) {
                    startActivity(new Intent(getPageContext(), CollectFindListActivity.class));
                } else {
                    startActivity(new Intent(getPageContext(), UserLoginMainActivity.class));
                }
                break;
            case R.id.ll_user_center_user_friend:
                if (UserPrefs.isLoggedIn(getPageContext())) {
                    startActivity(new Intent(getPageContext(), FriendListMainActivity.class));
                } else {
                    startActivity(new Intent(getPageContext(), UserLoginMainActivity.class));
                }
                break;
            //我的设备
            case R.id.ll_user_center_my_device:
                // If Bluetooth is off, the tap only asks to turn it on, and the user has to tap
                // again to go further.
                if (!BluetoothClientHolder.getClient().isBluetoothOpened()) {
                    BluetoothClientHolder.getClient().openBluetooth();
                } else {
                    // With no saved address, Bluetooth admin and location permissions must be in
                    // place before the device list opens. With a saved address, the device page
                    // opens directly without that check.
                    String address = UserPrefs.getPrefString(getPageContext(), "ring_address");
                    if (TextUtils.isEmpty(address)) {
                        if (!requestPermissionsIfNeeded(new String[]{Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, "请求蓝牙权限")) {
                            startActivity(new Intent(getPageContext(), UserDeviceListActivity.class));
                        }
                    } else {
                        startActivity(new Intent(getPageContext(), UserDeviceActivity.class));
                    }
                }
                break;
            //联系客服
            case R.id.ll_user_center_my_customer_service:
                // ACTION_DIAL only opens the dialer with the number filled in; the call is placed
                // by the user. Nothing happens when no number is known.
                if (!TextUtils.isEmpty(customerTel)) {
                    if (!requestPermissionsIfNeeded(new String[]{Manifest.permission.CALL_PHONE}, getString(R.string.user_need_call_phone))) {
                        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + customerTel);
                        dialIntent.setData(data);
                        startActivity(dialIntent);
                    }
                }
                break;
            //系统设置
            case R.id.ll_user_center_user_system_settings:
                // Settings opens only once read-storage permission needs no request.
                if (!requestPermissionsIfNeeded(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, getString(R.string.please_open_read_external_storage))) {
                    startActivity(new Intent(getPageContext(), SettingMainActivity.class));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // Dismissed for every message code, including codes that were not preceded by a progress
        // dialog.
        ToastHelper.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case 0://获取用户数据
                // Saving before updating the views means the next initValues reads this profile
                // from the cached map.
                UserPrefs.saveUserCenterInfo(getPageContext(), userCenterModel);
                updateUserInfo();
                break;
            case 10://显示签到成功弹框
                showSignInDialog();
                break;
            case 20:
                ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
                break;
            case 30:
                ToastHelper.getInstance().showToastById(getPageContext(), R.string.down_image_failed);
                break;
            case 100:
                // arg1 of -1 shows the generic network-error toast; any other value shows msg.obj
                // as the text.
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
