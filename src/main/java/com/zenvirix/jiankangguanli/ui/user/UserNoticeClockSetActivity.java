/*
 * Edits one alarm clock passed in from the list screen and writes it to the connected Bluetooth
 * device. initValues shows the clock's type, time and weekday flags in check boxes and three
 * wheels: morning or afternoon, hour 00 to 12, and minute 00 to 59. The device stores hour and
 * minute so that the hex digits of the byte read as the decimal value; 0x17 means 17. The screen
 * converts from that form when filling the wheels and back to it when saving. On confirm,
 * saveClockSetting updates the model and sends it to the device. A 0x23 reply returns the model to
 * the caller with RESULT_OK and closes the screen.
 */
package com.zenvirix.jiankangguanli.ui.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.huahan.hhbaseutils.ui.HHBaseActivity;
import com.huahan.hhbaseutils.ToastHelper;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.bluetooth.BluetoothHolder;
import com.zenvirix.jiankangguanli.bluetooth.LightBLEService;
import com.zenvirix.jiankangguanli.model.user.UserClockModel;
import com.umeng.analytics.MobclickAgent;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;

/**
 * 功能: 个人中心-闹钟设置
 */
public class UserNoticeClockSetActivity extends HHBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private WheelView hourWheel, minuteWheel, secondWheel;
    private CheckBox clockCheck, drugCheck, waterCheck, week1Check, week2Check, week3Check, week4Check, week5Check, week6Check, week7Check;
    private TextView sureView;
    /**
     * The clock being edited, read from the "model" extra; it is updated in place and returned to
     * the list screen.
     */
    private UserClockModel model;
    /**
     * 蓝牙接收数据
     */
    private final BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.light.ble.service.ACTION_DATA_AVAILABLE".equals(intent.getAction())) {
                byte[] rcvData = intent.getByteArrayExtra("com.light.ble.service.EXTRA_DATA");
                onBleData(rcvData);
            }
        }
    };

    /*************************
     * 友盟统计页面
     *************************/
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
        // Undoes both registrations made in initValues.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dataReceiver);
        unregisterReceiver(dataReceiver);
        super.onDestroy();
    }

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_user_notice_clock_set, null);
        hourWheel = (WheelView) getViewByID(view, R.id.hour_wheelview);
        minuteWheel = (WheelView) getViewByID(view, R.id.minute_wheelview);
        secondWheel = (WheelView) getViewByID(view, R.id.second_wheelview);
        clockCheck = (CheckBox) getViewByID(view, R.id.cb_user_notice_clock);
        drugCheck = (CheckBox) getViewByID(view, R.id.cb_user_notice_drug);
        waterCheck = (CheckBox) getViewByID(view, R.id.cb_user_notice_water);
        week1Check = (CheckBox) getViewByID(view, R.id.cb_user_notice_week1);
        week2Check = (CheckBox) getViewByID(view, R.id.cb_user_notice_week2);
        week3Check = (CheckBox) getViewByID(view, R.id.cb_user_notice_week3);
        week4Check = (CheckBox) getViewByID(view, R.id.cb_user_notice_week4);
        week5Check = (CheckBox) getViewByID(view, R.id.cb_user_notice_week5);
        week6Check = (CheckBox) getViewByID(view, R.id.cb_user_notice_week6);
        week7Check = (CheckBox) getViewByID(view, R.id.cb_user_notice_week7);
        sureView = (TextView) getViewByID(view, R.id.tv_notice_clock_sure);
        return view;
    }

    @Override
    public void initValues() {
        setPageTitle(R.string.unc_alarm_clock_notice);
        //注册广播接收
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.light.ble.service.ACTION_DATA_AVAILABLE");
        // Like the list screen, the receiver listens on the local channel and the
        // permission-protected system channel so replies from either reach onBleData.
        LocalBroadcastManager.getInstance(this).registerReceiver(dataReceiver, intentFilter);
        registerReceiver(dataReceiver, intentFilter, LightBLEService.BROADCAST_PERMISSION, null);
        model = (UserClockModel) getIntent().getSerializableExtra("model");
        setupWheels();
        switch (model.getClockType()) {
            //闹钟
            case 1:
                clockCheck.setChecked(true);
                break;
            //用药提醒
            case 2:
                drugCheck.setChecked(true);
                break;
            //喝水提醒
            case 3:
                waterCheck.setChecked(true);
                break;
        }
        //时
        hourWheel.setSelection(model.getHour() > 17 ? 1 : 0);
        // Formats the byte as two hex digits and reads them as decimal. For example, 0x17 gives
        // "17", which is 17, and the hour wheel then shows 17 - 12 = 5.
        int hour = Integer.parseInt(String.format("%02X", model.getHour()), 10);
        minuteWheel.setSelection(hour >= 12 ? hour - 12 : hour);
        //分
        int minute = Integer.parseInt(String.format("%02X", model.getMinute()), 10);
        secondWheel.setSelection(minute);
        //每周重复的日期
        week1Check.setChecked(1 == model.getDay1());
        week2Check.setChecked(1 == model.getDay2());
        week3Check.setChecked(1 == model.getDay3());
        week4Check.setChecked(1 == model.getDay4());
        week5Check.setChecked(1 == model.getDay5());
        week6Check.setChecked(1 == model.getDay6());
        week7Check.setChecked(1 == model.getDay7());
    }

    @Override
    public void initListeners() {
        clockCheck.setOnCheckedChangeListener(this);
        drugCheck.setOnCheckedChangeListener(this);
        waterCheck.setOnCheckedChangeListener(this);
        sureView.setOnClickListener(this);
    }

    private void setupWheels() {

        hourWheel.setWheelAdapter(new ArrayWheelAdapter(this));
        hourWheel.setSkin(WheelView.Skin.Holo);
        hourWheel.setWheelData(buildPeriodList());

        // A single style object is built once and applied to all three wheels.
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.e = getResources().getColor(R.color.main_color);
        style.d = getResources().getColor(R.color.gray_text);
        style.g = 18;
        style.b = getResources().getColor(R.color.background);
        style.c = 2;
        hourWheel.setStyle(style);


        minuteWheel = (WheelView) findViewById(R.id.minute_wheelview);
        minuteWheel.setWheelAdapter(new ArrayWheelAdapter(this));
        minuteWheel.setSkin(WheelView.Skin.Holo);
        minuteWheel.setWheelData(buildHourList());
        minuteWheel.setStyle(style);
        minuteWheel.setLoop(true);


        secondWheel = (WheelView) findViewById(R.id.second_wheelview);
        secondWheel.setWheelAdapter(new ArrayWheelAdapter(this));
        secondWheel.setSkin(WheelView.Skin.Holo);
        secondWheel.setWheelData(buildSecondList());
        secondWheel.setStyle(style);
        secondWheel.setLoop(true);

    }

    /**
     * Builds the 60 minute entries "00" to "59"; the position of each entry equals its minute,
     * which initValues and saveClockSetting both rely on.
     */
    private ArrayList<String> buildSecondList() {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                list.add("0" + i);
            } else {
                list.add("" + i);
            }

        }
        return list;
    }

    /**
     * Builds the 13 hour entries "00" to "12"; the position of each entry equals the hour within
     * the morning or afternoon.
     */
    private ArrayList<String> buildHourList() {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < 13; i++) {
            if (i < 10) {
                list.add("0" + i);
            } else {
                list.add("" + i);
            }
        }
        return list;
    }

    /**
     * Position 0 is morning and position 1 is afternoon, matching the test in saveClockSetting.
     */
    private ArrayList<String> buildPeriodList() {
        ArrayList<String> list = new ArrayList<String>();
        list.add(getString(R.string.morning));
        list.add(getString(R.string.after_noon));
        return list;
    }

    /**
     * 接收设置闹钟蓝牙数据
     */
    private void onBleData(byte[] rcvData) {
        if (rcvData == null || rcvData.length < 1) {
            return;
        }
        // Any 0x23 reply is taken as confirmation of setClock. The model was already updated in
        // saveClockSetting, so it can be returned as it is.
        if (0x23 == rcvData[0]) {
            Intent intent = new Intent();
            intent.putExtra("model", model);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

    }

    /**
     * 保存闹钟设置
     */
    private void saveClockSetting() {
        // Stays 0 when none of the three type boxes is checked.
        byte clockType = 0;
        //闹钟
        if (clockCheck.isChecked()) {
            clockType = 0x01;
        }
        //用药提醒
        else if (drugCheck.isChecked()) {
            clockType = 0x02;
        }
        //喝水提醒
        else if (waterCheck.isChecked()) {
            clockType = 0x03;
        }
        int hour = 0;
        //下午
        if (hourWheel.getCurrentPosition() == 1) {
            // Afternoon 12 is midnight, hour 0, as the list reads it back.
            hour = (minuteWheel.getCurrentPosition() + 12) % 24;
        } else {
            hour = minuteWheel.getCurrentPosition();
        }

        String hourStr = hour + "";
        // Reads the decimal digits as hex, which reverses the decoding in initValues. For example,
        // hour 17 becomes "17", which is byte 0x17. The largest value, minute "59", is 0x59 (89)
        // and still fits in a byte.
        byte btHour = Byte.valueOf(hourStr, 16);

        String minuteStr = secondWheel.getCurrentPosition() + "";
        // Same encoding for the minute: position 45 becomes byte 0x45.
        byte btMinute = Byte.valueOf(minuteStr, 16);

        // Flags are 1 or 0, the values initValues tests when checking the day boxes.
        byte day1 = (byte) (week1Check.isChecked() ? 1 : 0);
        byte day2 = (byte) (week2Check.isChecked() ? 1 : 0);
        byte day3 = (byte) (week3Check.isChecked() ? 1 : 0);
        byte day4 = (byte) (week4Check.isChecked() ? 1 : 0);
        byte day5 = (byte) (week5Check.isChecked() ? 1 : 0);
        byte day6 = (byte) (week6Check.isChecked() ? 1 : 0);
        byte day7 = (byte) (week7Check.isChecked() ? 1 : 0);
        // The model is filled before sending, so it already holds the new values when the 0x23
        // reply arrives.
        model.setClockType(clockType);
        model.setHour(btHour);
        model.setMinute(btMinute);
        model.setDay1(day1);
        model.setDay2(day2);
        model.setDay3(day3);
        model.setDay4(day4);
        model.setDay5(day5);
        model.setDay6(day6);
        model.setDay7(day7);
        // The device's answer arrives later through the receiver and onBleData; nothing here waits
        // for it.
        BluetoothHolder.connectedDevice.setClock(model.getClockId(), clockType, btHour, btMinute, day1, day2, day3, day4, day5, day6, day7);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Makes the three type boxes exclusive. Checking one clears the other two, and the calls
        // that clear them re-enter here with isChecked false, which is ignored, so this does not
        // loop.
        if (isChecked) {
            switch (buttonView.getId()) {
                //闹钟
                case R.id.cb_user_notice_clock:
                    drugCheck.setChecked(false);
                    waterCheck.setChecked(false);
                    break;
                //用药提醒
                case R.id.cb_user_notice_drug:
                    clockCheck.setChecked(false);
                    waterCheck.setChecked(false);
                    break;
                //喝水提醒
                case R.id.cb_user_notice_water:
                    clockCheck.setChecked(false);
                    drugCheck.setChecked(false);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //确定保存闹钟设置
            case R.id.tv_notice_clock_sure:
                saveClockSetting();
                break;
        }
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // Every message reaching this handler only closes the progress dialog.
        switch (msg.what) {


            default:
                ToastHelper.getInstance().dismissProgressDialog();
                break;
        }
    }
}
