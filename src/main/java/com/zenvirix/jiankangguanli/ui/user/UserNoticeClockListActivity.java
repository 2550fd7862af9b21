/*
 * Fetches the alarm clocks stored on the connected Bluetooth device, one request per clock, and
 * shows them in a list. Tapping an entry opens the setting screen for that clock. onPageLoad asks
 * for clock 0. Each 0x24 reply in onBleData stores one clock in clockList and asks for the next
 * index, and the reply for index 4 marks the page loaded and builds the adapter. When the setting
 * screen returns, its edited clock replaces the entry at its id, so list positions must match
 * device clock ids.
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
import android.widget.AdapterView;
import android.widget.ListView;

import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.ui.HHBaseDataActivity;
import com.huahan.hhbaseutils.ToastHelper;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.adapter.user.UserClockNoticeAdapter;
import com.zenvirix.jiankangguanli.bluetooth.BluetoothHolder;
import com.zenvirix.jiankangguanli.bluetooth.LightBLEService;
import com.zenvirix.jiankangguanli.imp.AdapterViewClickListener;
import com.zenvirix.jiankangguanli.model.user.UserClockModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 功能:  个人中心-闹钟提醒 列表页面
 */
public class UserNoticeClockListActivity extends HHBaseDataActivity implements AdapterView.OnItemClickListener, AdapterViewClickListener {

    private ListView listView;
    private UserClockNoticeAdapter adapter;
    /**
     * Clocks are appended in reply order, so position n holds device clock n while replies arrive
     * as 0, 1, 2, 3, 4; onActivityResult and onItemClick rely on that.
     */
    private ArrayList<UserClockModel> clockList = new ArrayList<UserClockModel>();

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
        // Paired with the call in onPause so the analytics page timing is opened and closed.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // initOnCreate registers the same receiver twice, locally and system-wide, so both
        // registrations are undone here before the activity is torn down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dataReceiver);
        unregisterReceiver(dataReceiver);
        super.onDestroy();
    }

    @Override
    public boolean initOnCreate() {
        setPageTitle(R.string.unc_alarm_clock_notice);
        //注册广播接收
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.light.ble.service.ACTION_DATA_AVAILABLE");
        // Registering on both channels lets BLE data reach onBleData whichever way the service
        // sends it; the system-wide one requires senders to hold the service's broadcast
        // permission.
        LocalBroadcastManager.getInstance(this).registerReceiver(dataReceiver, intentFilter);
        registerReceiver(dataReceiver, intentFilter, LightBLEService.BROADCAST_PERMISSION, null);
        return false;
    }

    @Override
    public void onPageLoad() {
        // Starts the chain of clock requests; the remaining four are sent from onBleData as each
        // reply arrives.
        BluetoothHolder.connectedDevice.requestClock((byte) 0);
    }

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_user_notice_list, null);
        listView = (ListView) getViewByID(view, R.id.lv_user_notice_clock);
        return view;
    }

    @Override
    public void initValues() {
        listView.setDividerHeight(0);
    }

    @Override
    public void initListeners() {
        listView.setOnItemClickListener(this);
    }

    /**
     * 接收获取闹钟列表蓝牙数据
     */
    private void onBleData(byte[] rcvData) {
        // Empty or missing payloads are ignored, so the reply-type byte can be read below without
        // an index error.
        if (rcvData == null || rcvData.length < 1) {
            return;
        }

        // A 0x24 reply carries one clock: byte 1 is its index, 2 its type, 3 hour, 4 minute and 5
        // to 11 the seven weekday flags, which is why 12 bytes are the minimum.
        if (0x24 == rcvData[0]) {
            if (rcvData.length < 12) {
                return;
            }
            //第1个闹钟
            if (rcvData[1] == 0x00) {
                // A (re)load starts here, so the clocks of an earlier attempt go first.
                clockList.clear();
                addClock(rcvData);
                // Asking for the next index only after this one arrives keeps the requests
                // strictly in order.
                BluetoothHolder.connectedDevice.requestClock((byte) 1);
            }
            //第2个闹钟
            else if (0x01 == rcvData[1]) {
                addClock(rcvData);
                BluetoothHolder.connectedDevice.requestClock((byte) 2);
            }
            //第3个闹钟
            else if (0x02 == rcvData[1]) {
                addClock(rcvData);
                BluetoothHolder.connectedDevice.requestClock((byte) 3);
            }
            //第4个闹钟
            else if (0x03 == rcvData[1]) {
                addClock(rcvData);
                BluetoothHolder.connectedDevice.requestClock((byte) 4);
            }
            //第5个闹钟
            else if (0x04 == rcvData[1]) {
                addClock(rcvData);
                // Index 4 is the last clock, so loading is marked successful only once all five
                // have been added.
                changeLoadState(HHLoadState.SUCCESS);
                showAdapter();
            }
        }
        //获取失败
        else if (0xA4 == (rcvData[0] & 0xFF)) {
            changeLoadState(HHLoadState.FAILED);
        }
    }

    /**
     * 接收到闹钟，添加进列表
     */
    private void addClock(byte[] rcvData) {
        UserClockModel clockModel = new UserClockModel();
        // The raw bytes are stored unchanged, so hour and minute keep the device's encoding, which
        // the setting screen decodes.
        clockModel.setClockId(rcvData[1]);//闹钟ID
        clockModel.setClockType(rcvData[2]);//闹钟类型：1闹钟 2用药 3喝水
        clockModel.setHour(rcvData[3]);//时
        clockModel.setMinute(rcvData[4]);//分
        //每周重复的日期
        clockModel.setDay1(rcvData[5]);
        clockModel.setDay2(rcvData[6]);
        clockModel.setDay3(rcvData[7]);
        clockModel.setDay4(rcvData[8]);
        clockModel.setDay5(rcvData[9]);
        clockModel.setDay6(rcvData[10]);
        clockModel.setDay7(rcvData[11]);
        clockList.add(clockModel);
    }

    /**
     * 列表显示获取到的设备闹钟
     */
    private void showAdapter() {
        // A new adapter is built on each completed load, with this activity as its item-view click
        // listener.
        adapter = new UserClockNoticeAdapter(getPageContext(), clockList, this);
        listView.setAdapter(adapter);
    }

    @Override
    public void adapterViewClick(int position, View view) {
        switch (view.getId()) {
            case R.id.tv_user_clock_open:
                if ("1".equals(clockList.get(position).getClockType())) {


                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one used by onItemClick when it opens the setting screen.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                //闹钟设置页面返回
                case 0:
                    if (null != data) {
                        UserClockModel clockModel = (UserClockModel) data.getSerializableExtra("model");
                        // The clock id is used as the list index. For example, clock id 2 replaces
                        // the third entry and the list is then redrawn.
                        clockList.set(clockModel.getClockId(), clockModel);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                default:

                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The selected clock is passed as a serializable extra; the setting screen sends it back
        // under the same key.
        UserClockModel clockModel = clockList.get(position);
        Intent intent = new Intent(getPageContext(), UserNoticeClockSetActivity.class);
        intent.putExtra("model", clockModel);
        startActivityForResult(intent, 0);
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
