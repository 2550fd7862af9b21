/*
 * Lets the user view and change a sedentary reminder on the connected Bluetooth device: a start
 * time, an end time, a reminder interval in one byte, and the weekdays it runs. On setup the page
 * asks the device for its current settings, and the reply comes back as a broadcast that
 * handleBleData decodes into the views and weekMask. The time picker and the weekday popup edit
 * those views and weekMask, and the confirm button has sendNoticeSettings check the fields and
 * write them back through the same device object. weekMask is the state shared by the reply
 * parser, the popup and the sender, and a reply that starts with 0x25 closes the page.
 */
package com.zenvirix.jiankangguanli.ui.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.ui.HHBaseActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.bluetooth.BluetoothHolder;
import com.zenvirix.jiankangguanli.bluetooth.LightBLEService;
import com.zenvirix.jiankangguanli.utils.AppHelper;
import com.zenvirix.jiankangguanli.utils.NumberUtils;
import com.zenvirix.jiankangguanli.view.OptionPicker;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 久坐提醒
 */

public class UserNoticeSedentaryActivity extends HHBaseActivity implements View.OnClickListener {
    private TextView startTimeView, endTimeView, minStepView, cycleDaysView, sureView;
    private EditText timeIntervalInput;
    private CheckBox openCheckBox;
    /**
     * Picker data built once by initTimeOptions: periodList holds the two half-day labels,
     * hourList[p] holds the hour strings of period p, and minuteList[p][h] holds the minute
     * strings for hour h of that period, so the picker wheels stay linked by index.
     */
    private ArrayList<String> periodList = new ArrayList<>();
    private ArrayList<String> weekList = new ArrayList<>();
    private ArrayList<ArrayList<String>> hourList = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> minuteList = new ArrayList<>();
    /**
     * Character i is '1' when weekday i of R.array.week_zh is chosen. The reply parser, the popup
     * and the sender all index it this way, and the sender parses the whole string in base 2.
     */
    private String weekMask = "00000000"; //蓝牙设备最后一位不用

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_user_notice_sedentary, null);
        startTimeView = getViewByID(view, R.id.tv_notice_sedentary_start_time);
        endTimeView = getViewByID(view, R.id.tv_notice_sedentary_end_time);
        timeIntervalInput = getViewByID(view, R.id.et_notice_sedentary_time_interval);
        minStepView = getViewByID(view, R.id.et_notice_sedentary_min_step);
        cycleDaysView = getViewByID(view, R.id.tv_notice_sedentary_movement_cycle_days);
        openCheckBox = getViewByID(view, R.id.cb_notice_sedentary_open);
        sureView = getViewByID(view, R.id.tv_notice_sedentary_sure);
        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this page's resume to the analytics agent, and onPause reports the matching
        // pause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations made in initValues. They were made separately, so each one has
        // to be removed separately.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void initValues() {
        setPageTitle(R.string.unc_sedentary_notice);
        // The picker lists are filled here, so they exist before any picker can be opened.
        initTimeOptions();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.light.ble.service.ACTION_DATA_AVAILABLE");
        // The same receiver is registered both locally and system-wide (for senders holding the
        // app's signature permission), so data arriving by either route reaches handleBleData.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
        registerReceiver(mReceiver, intentFilter, LightBLEService.BROADCAST_PERMISSION, null);

        // Asks the device for its stored settings, and the reply arrives through mReceiver as a
        // 0x26 packet. The receivers are registered first so that a fast reply is not missed.
        BluetoothHolder.connectedDevice.requestSedentaryNotice();
    }

    @Override
    public void initListeners() {
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        sureView.setOnClickListener(this);
        cycleDaysView.setOnClickListener(this);

        timeIntervalInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The interval is sent as a single byte, so any entry above 255 is replaced by
                // 255. For example, typing 300 leaves 255 in the field.
                int current = NumberUtils.parseIntOrDefault(s.toString(), 0);
                if (current > 255) {
                    // The listener is detached around setText because setText would otherwise call
                    // onTextChanged on this same listener again.
                    timeIntervalInput.removeTextChangedListener(this);
                    timeIntervalInput.setText("255");
                    // Puts the cursor after the clamped text so the user can keep typing at the
                    // end.
                    timeIntervalInput.setSelection(timeIntervalInput.getText().toString().trim().length());
                    timeIntervalInput.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Passes the raw payload of each data-available broadcast to handleBleData and ignores other
     * actions.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.light.ble.service.ACTION_DATA_AVAILABLE".equals(action)) {
                final byte[] data = intent.getByteArrayExtra("com.light.ble.service.EXTRA_DATA");
                handleBleData(data);
            }
        }
    };

    /**
     * Decodes a device reply by its first byte. A 0x26 settings reply needs at least seven bytes:
     * bytes 1 to 4 hold the start hour, start minute, end hour and end minute, byte 5 holds the
     * weekday mask and byte 6 the interval. Shorter replies are dropped.
     */
    private void handleBleData(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        if (0x26 == data[0]) {
            if (data.length < 7) {
                return;
            }
            // Each time byte is printed as two hex digits, so bytes 0x08 and 0x30 show as 08:30.
            // sendNoticeSettings parses these digits in base 16, which gives the same bytes back.
            startTimeView.setText(String.format("%02X", data[1]) + ":" + String.format("%02X", data[2]));
            endTimeView.setText(String.format("%02X", data[3]) + ":" + String.format("%02X", data[4]));
            // & 0xff reads the interval as unsigned, so the byte -56 shows as 200.
            timeIntervalInput.setText((data[6] & 0xff) + "");
            timeIntervalInput.setSelection(timeIntervalInput.getText().toString().trim().length());

            String[] weeks = getResources().getStringArray(R.array.week_zh);
            // The mask byte becomes a string of '0' and '1' characters, and its first seven
            // characters pick the weekday names to list.
            weekMask = AppHelper.byteToBinary(data[5]);
            StringBuilder weekResult = new StringBuilder();
            for (int i = 0; i < 7; i++) {
                if (weekMask.charAt(i) == '1') {
                    if (TextUtils.isEmpty(weekResult.toString())) {
                        weekResult.append(weeks[i]);
                    } else {
                        weekResult.append("," + weeks[i]);
                    }
                }
            }
            // Any chosen day marks the reminder as on. With no day chosen only the box is cleared,
            // and the days text keeps whatever it showed before.
            if (!TextUtils.isEmpty(weekResult.toString())) {
                openCheckBox.setChecked(true);
                cycleDaysView.setText(weekResult.toString());
            } else {
                openCheckBox.setChecked(false);
            }
        } else if (0x25 == data[0]) {
            // A reply that starts with 0x25 closes the page.
            finish();
        }
    }

    /**
     * Checks the start time, end time, interval and days in that order, and shows a toast and
     * stops at the first one that is missing. It then converts the fields to bytes and hands them
     * to the device in one call.
     */
    private void sendNoticeSettings() {
        String startTime = startTimeView.getText().toString().trim();
        if (TextUtils.isEmpty(startTime)) {
            ToastHelper.getInstance().showToastById(getPageContext(), R.string.select_start_time);
            return;
        }
        String endTime = endTimeView.getText().toString().trim();
        if (TextUtils.isEmpty(endTime)) {
            ToastHelper.getInstance().showToastById(getPageContext(), R.string.select_end_time);
            return;
        }
        String min = timeIntervalInput.getText().toString().trim();
        if (TextUtils.isEmpty(min)) {
            ToastHelper.getInstance().showToastById(getPageContext(), R.string.input_time_interval);
            return;
        }
        // A day choice is required only while the box is checked, because an unchecked box sends an
        // empty mask anyway.
        if (openCheckBox.isChecked() && TextUtils.isEmpty(cycleDaysView.getText().toString())) {
            ToastHelper.getInstance().showToastById(getPageContext(), R.string.select_movement_cycle_days);
            return;
        }
        //时间转换
        byte startHour = Integer.valueOf(startTime.split(":")[0], 16).byteValue();
        // Each half of "HH:mm" is parsed in base 16, so "23:45" becomes 0x23 and 0x45, which
        // matches how handleBleData prints them.
        byte startMin = Integer.valueOf(startTime.split(":")[1], 16).byteValue();
        byte endHour = Integer.valueOf(endTime.split(":")[0], 16).byteValue();
        byte endMin = Integer.valueOf(endTime.split(":")[1], 16).byteValue();
        // An unchecked box always sends an empty day mask, and an empty mask from the device
        // unchecks the box. For example, the mask "10000010" is 130, and byteValue keeps its low
        // 8 bits, giving -126.
        byte openByte = openCheckBox.isChecked() ? Integer.valueOf(weekMask, 2).byteValue() : (byte) 0;
        //间隔
        byte timeInterval = Integer.valueOf(min).byteValue();
        BluetoothHolder.connectedDevice.setSedentaryNotice(startHour, startMin, endHour, endMin, openByte, timeInterval);
    }

    /**
     * Fills the weekday list and the three-level time lists that the picker uses.
     */
    private void initTimeOptions() {
        String[] weeks = getResources().getStringArray(R.array.week_zh);
        for (int i = 0; i < weeks.length; i++) {
            weekList.add(weeks[i]);
        }
        periodList.add(getString(R.string.morning));
        periodList.add(getString(R.string.after_noon));

        for (int i = 0; i < periodList.size(); i++) {
            ArrayList<String> listIn = new ArrayList<>();
            ArrayList<ArrayList<String>> listTwo = new ArrayList<>();
            // The morning period lists the hours 00 to 11 with zero padding, and the other period
            // lists 12 to 23, which need no padding.
            if (periodList.get(i).equals(getString(R.string.morning))) {
                for (int j = 0; j < 12; j++) {
                    if (j < 10) {
                        listIn.add("0" + j);
                    } else {
                        listIn.add("" + j);
                    }
                    // Each hour gets its own list of minutes 00 to 59, so minuteList[p][h] exists
                    // for every hour h that hourList[p] offers.
                    ArrayList<String> listThree = new ArrayList<>();
                    for (int k = 0; k < 60; k++) {
                        if (k < 10) {
                            listThree.add("0" + k);
                        } else {
                            listThree.add("" + k);
                        }
                    }
                    listTwo.add(listThree);
                }
            } else {
                for (int j = 12; j < 24; j++) {
                    ArrayList<String> listThree = new ArrayList<>();
                    listIn.add("" + j);
                    for (int k = 0; k < 60; k++) {
                        if (k < 10) {
                            listThree.add("0" + k);
                        } else {
                            listThree.add("" + k);
                        }
                    }
                    listTwo.add(listThree);
                }
            }
            hourList.add(listIn);
            minuteList.add(listTwo);
        }
    }

    /**
     * 显示时间选择器
     */
    private void showTimePicker(final boolean isStart, final boolean isCycleDays) {
        // The callback's indices go straight into the lists. For a time, optionOne is the period,
        // optionTwo the hour within it and optionThree the minute, so 1, 3, 5 gives "15:05".
        OptionPicker picker =
                new OptionPicker.Builder(UserNoticeSedentaryActivity.this, new OptionPicker.OnOptionSelectedListener() {
                    @Override
                    public void onOptionSelected(int optionOne, int optionTwo, int optionThree, View contentView) {
                        if (isCycleDays) {
                            // In weekday mode only the first wheel is read, and one weekday name
                            // replaces the text.
                            cycleDaysView.setText(weekList.get(optionOne));
                        } else {
                            String time = hourList.get(optionOne).get(optionTwo) + ":" + minuteList.get(optionOne).get(optionTwo).get(optionThree);
                            if (isStart) {
                                startTimeView.setText(time);
                            } else {
                                endTimeView.setText(time);
                            }
                        }
                    }
                }).setTitleText("").setDividerColor(getResources().getColor(R.color.gray)).setCenterTextColor(getResources().getColor(R.color.main_color))
                        .setContentTextSize(16).setOutsideCancelable(true).setTitleColor(getResources().getColor(R.color.black_text)).setSubmitText(getString(R.string.sure))
                        .setSubmitColor(getResources().getColor(R.color.main_color)).setLineSpacingMultiplier(2.0F).setButtonTextSize(14).build();
        picker.setPicker(periodList, hourList);
        // Weekday mode shows one wheel of weekList, and time mode shows the three linked wheels.
        if (isCycleDays) {
            picker.setPicker(weekList);
        } else {
            picker.setPicker(periodList, hourList, minuteList);
        }
        picker.show();
    }

    /**
     * Opens a bottom window of seven weekday checkboxes preset from weekMask. Cancel leaves
     * weekMask as it was, and confirm rebuilds it from the boxes.
     */
    private void showWeekPopup() {
        View view = View.inflate(getPageContext(), R.layout.window_user_notice_sedentary, null);
        final PopupWindow popup = new PopupWindow(getPageContext());
        popup.setContentView(view);
        // A focusable, outside-touchable window with a background set is dismissed by a touch
        // outside it.
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getPageContext(), R.color.item_bg)));
        popup.setAnimationStyle(R.style.hh_window_share_anim);
        popup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        TextView cancelView = getViewByID(view, R.id.tv_wuns_cancel);
        TextView sureView = getViewByID(view, R.id.tv_wuns_sure);
        final CheckBox week1CheckBox = getViewByID(view, R.id.cb_wuns_week1);
        final CheckBox week2CheckBox = getViewByID(view, R.id.cb_wuns_week2);
        final CheckBox week3CheckBox = getViewByID(view, R.id.cb_wuns_week3);
        final CheckBox week4CheckBox = getViewByID(view, R.id.cb_wuns_week4);
        final CheckBox week5CheckBox = getViewByID(view, R.id.cb_wuns_week5);
        final CheckBox week6CheckBox = getViewByID(view, R.id.cb_wuns_week6);
        final CheckBox week7CheckBox = getViewByID(view, R.id.cb_wuns_week7);

        // Box i is paired with weekMask character i and weeks[i], so this list order must follow
        // R.array.week_zh.
        final ArrayList<CheckBox> weekCheckBoxs = new ArrayList<>();
        weekCheckBoxs.add(week1CheckBox);
        weekCheckBoxs.add(week2CheckBox);
        weekCheckBoxs.add(week3CheckBox);
        weekCheckBoxs.add(week4CheckBox);
        weekCheckBoxs.add(week5CheckBox);
        weekCheckBoxs.add(week6CheckBox);
        weekCheckBoxs.add(week7CheckBox);

        for (int i = 0; i < 7; i++) {
            if (weekMask.charAt(i) == '1') {
                weekCheckBoxs.get(i).setChecked(true);
            } else {
                weekCheckBoxs.get(i).setChecked(false);
            }
        }

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                String[] weeks = getResources().getStringArray(R.array.week_zh);
                StringBuilder weekResult = new StringBuilder();
                // The mask is rebuilt from scratch: one flag for each of the seven boxes, then a
                // trailing '0' when any box is set. For example, checking the first three boxes
                // gives "11100000", which is sent as 224.
                weekMask = "";
                for (int i = 0; i < weekCheckBoxs.size(); i++) {
                    if (weekCheckBoxs.get(i).isChecked()) {
                        weekMask += "1";
                        if (TextUtils.isEmpty(weekResult.toString())) {
                            weekResult.append(weeks[i]);
                        } else {
                            weekResult.append("," + weeks[i]);
                        }
                    } else {
                        weekMask += "0";
                    }
                }
                if (!TextUtils.isEmpty(weekResult.toString())) {
                    weekMask += "0"; //蓝牙设备最后一位为0
                    cycleDaysView.setText(weekResult.toString());
                } else {
                    // Selecting no days resets the mask and unchecks the box, which keeps the rule
                    // that the box is checked exactly when a day is set.
                    weekMask = "00000000";
                    openCheckBox.setChecked(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_notice_sedentary_start_time:
                // The keyboard may still be up from the interval field, so it is hidden before a
                // picker or popup opens over the lower screen. peekDecorView returns null while
                // the window has no decor view, which is why the result is checked.
                View startView = getWindow().peekDecorView();
                if (startView != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(startView.getWindowToken(), 0);
                }
                showTimePicker(true, false);
                break;
            case R.id.tv_notice_sedentary_end_time:
                View endView = getWindow().peekDecorView();
                if (endView != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(endView.getWindowToken(), 0);
                }
                showTimePicker(false, false);
                break;
            case R.id.tv_notice_sedentary_movement_cycle_days:
                View dayView = getWindow().peekDecorView();
                if (dayView != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(dayView.getWindowToken(), 0);
                }
                showWeekPopup();
                break;
            case R.id.tv_notice_sedentary_sure:
                // The confirm button only validates and sends. The page closes when the device
                // answers with 0x25.
                sendNoticeSettings();
                break;
            default:
                break;
        }
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // Any handler message only dismisses the progress dialog.
        ToastHelper.getInstance().dismissProgressDialog();
    }
}
