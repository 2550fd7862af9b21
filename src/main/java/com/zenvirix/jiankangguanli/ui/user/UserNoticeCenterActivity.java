/*
 * Shows the band's reminder settings. Two rows open the sedentary and alarm pages, and three rows
 * switch call, SMS and WeChat notifications. On start it registers for BLE data broadcasts and
 * asks the band for the current switch states. A reply of type 17 fills the three byte flags, and
 * setData draws them as on or off icons. A tap flips one flag, disables the three rows and sends
 * all three flags. A reply of 16 re-enables the rows as they are, while a reply of 192 re-enables
 * them and flips the tapped flag back.
 */
package com.zenvirix.jiankangguanli.ui.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.ui.HHBaseActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.bluetooth.BluetoothHolder;
import com.zenvirix.jiankangguanli.bluetooth.LightBLEService;
import com.umeng.analytics.MobclickAgent;

/**
 * 提醒中心页面
 */
public class UserNoticeCenterActivity extends HHBaseActivity implements OnClickListener {

    private TextView sedentary_tv; // 久坐提醒
    private TextView clock_tv; // 闹钟
    private TextView call_tv; // 来电提醒
    private TextView message_tv; // 短信提醒
    private TextView wx_chat_tv; // 微信提醒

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
    protected void onDestroy() {
        // The receiver was registered locally and system-wide, so both registrations are removed
        // here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mGattUpdateReceiver);
        unregisterReceiver(mGattUpdateReceiver);
        super.onDestroy();
    }

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_user_notice_center, null);
        sedentary_tv = getViewByID(view, R.id.tv_user_notice_sedentary);
        clock_tv = getViewByID(view, R.id.tv_user_notice_clock);
        call_tv = getViewByID(view, R.id.tv_user_notice_call);
        message_tv = getViewByID(view, R.id.tv_user_notice_message);
        wx_chat_tv = getViewByID(view, R.id.tv_user_notice_wxchat);
        return view;
    }

    @Override
    public void initValues() {
        setPageTitle(R.string.unc_notice_center);
        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.light.ble.service.ACTION_DATA_AVAILABLE");
        LocalBroadcastManager.getInstance(this).registerReceiver(mGattUpdateReceiver, intentFilter);
        // Only broadcasts from senders holding LightBLEService.BROADCAST_PERMISSION get through
        // the system-wide registration.
        registerReceiver(mGattUpdateReceiver,intentFilter, LightBLEService.BROADCAST_PERMISSION, null);
        //一进来就查询来电、短信、微信提醒的开关状态
        BluetoothHolder.connectedDevice.queryNoticeSwitches();
    }

    @Override
    public void initListeners() {
        sedentary_tv.setOnClickListener(this);
        clock_tv.setOnClickListener(this);
        call_tv.setOnClickListener(this);
        message_tv.setOnClickListener(this);
        wx_chat_tv.setOnClickListener(this);
    }

    /**
     * 1 means on and any other value is shown as off; all three stay 0 until the band answers the
     * query.
     */
    private byte CALL_NOTICE = 0;
    private byte MESSAGE_NOTICE = 0;
    private byte WECHAT_NOTICE = 0;
    /**
     * Records the last tapped row, so a 192 reply knows which flag to flip; while it is 0, a 192
     * reply changes no flag.
     */
    private int type = 0;//当前的开关，1 ：来电提醒 2：消息提醒  3：微信提醒





    /*页面处理*/
    private void setData() {
        // Only the value 1 gets the open icon.
        if (CALL_NOTICE == 1) {
            Drawable drawable = getResources().getDrawable(R.drawable.user_device_open);
            call_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.user_device_close);
            call_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }
        if (MESSAGE_NOTICE == 1) {
            Drawable drawable = getResources().getDrawable(R.drawable.user_device_open);
            message_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.user_device_close);
            message_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }
        if (WECHAT_NOTICE == 1) {
            Drawable drawable = getResources().getDrawable(R.drawable.user_device_open);
            wx_chat_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.user_device_close);
            wx_chat_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }
    }

    /**
     * 广播接收器
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.light.ble.service.ACTION_DATA_AVAILABLE".equals(action)) {
                byte[] bytes = intent.getByteArrayExtra("com.light.ble.service.EXTRA_DATA");
                handleData(bytes);
            }

        }
    };

    /*处理接受到的是数据   来电提醒、短信提醒、微信提醒*/
    private void handleData(byte[] readBuf) {
        if (readBuf == null || readBuf.length == 0) {
            return;
        }
        //查询提醒开关返回的数据
        if (17 == readBuf[0]) {
            // A query reply needs four bytes; for example, {17, 1, 0, 1} turns call on, SMS off
            // and WeChat on.
            if (readBuf.length < 4) {
                return;
            }
            CALL_NOTICE = readBuf[1];
            MESSAGE_NOTICE = readBuf[2];
            WECHAT_NOTICE = readBuf[3];
            setData();
        } else if (16 == readBuf[0]) {//成功
            call_tv.setEnabled(true);
            message_tv.setEnabled(true);
            wx_chat_tv.setEnabled(true);
            setData();
        } else if (192 == (readBuf[0] & 0xFF)) {//设置电话之类的
            call_tv.setEnabled(true);
            message_tv.setEnabled(true);
            wx_chat_tv.setEnabled(true);
            // Flipping the tapped flag again undoes the change made in onClick, so the icon
            // returns to its state before the tap.
            if (type == 1) {
                CALL_NOTICE = (byte) (CALL_NOTICE == 0 ? 1 : 0);
            } else if (type == 2) {
                MESSAGE_NOTICE = (byte) (MESSAGE_NOTICE == 0 ? 1 : 0);
            } else if (type == 3) {
                WECHAT_NOTICE = (byte) (WECHAT_NOTICE == 0 ? 1 : 0);
            }
            setData();
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_user_notice_sedentary://久坐提醒
                startActivity(new Intent(getPageContext(), UserNoticeSedentaryActivity.class));
                break;
            case R.id.tv_user_notice_clock://闹钟
                startActivity(new Intent(getPageContext(), UserNoticeClockListActivity.class));
                break;
            case R.id.tv_user_notice_call://来电提醒
            case R.id.tv_user_notice_message://短信提醒
            case R.id.tv_user_notice_wxchat://微信提醒
                // All three rows stay disabled until a 16 or 192 reply, so a second toggle can't
                // be sent while the first is pending.
                call_tv.setEnabled(false);
                message_tv.setEnabled(false);
                wx_chat_tv.setEnabled(false);
                if (v.getId() == R.id.tv_user_notice_call) {
                    type = 1;
                    // The flag is flipped before sending, so the command carries the requested
                    // state.
                    CALL_NOTICE = (byte) (CALL_NOTICE == 0 ? 1 : 0);
                } else if (v.getId() == R.id.tv_user_notice_message) {
                    type = 2;
                    MESSAGE_NOTICE = (byte) (MESSAGE_NOTICE == 0 ? 1 : 0);
                } else if (v.getId() == R.id.tv_user_notice_wxchat) {
                    type = 3;
                    WECHAT_NOTICE = (byte) (WECHAT_NOTICE == 0 ? 1 : 0);
                }
                // All three flags are sent together, with the one just flipped included.
                BluetoothHolder.connectedDevice.setNoticeSwitches(CALL_NOTICE, MESSAGE_NOTICE, WECHAT_NOTICE);
                break;
        }
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // This only closes any open progress dialog; no other message handling happens on this
        // page.
        ToastHelper.getInstance().dismissProgressDialog();
    }
}
