/*
 * Runs the settings page for the BLE device held in BluetoothHolder.connectedDevice: screen
 * on/off, worn hand, restart, factory reset, unbinding and firmware upgrade. Device packets arrive
 * as broadcasts on dfuBroadcastRecevier and update the toggles through applyDeviceStatus. A packet
 * starting with 0x27 starts a server lookup, and the download URL it returns leads, after
 * confirmation, to downloading firmware.zip. When the download reports 100, the device is told to
 * start upgrading, and a later GATT disconnect starts a BLE scan. A device whose name contains
 * "dfu" is handed to DddService with the file, and DFU broadcasts drive the upgrade dialog; worker
 * threads report back through handler messages 0, 1 and 100.
 */
package com.zenvirix.jiankangguanli.ui.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huahan.hhbaseutils.imp.DownLoadListener;
import com.huahan.hhbaseutils.imp.HHDialogListener;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.ui.HHBaseDataActivity;
import com.huahan.hhbaseutils.ToastHelper;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.config.StoragePaths;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.api.HealthApi;
import com.zenvirix.jiankangguanli.base.camera.CameraPicker;
import com.zenvirix.jiankangguanli.bluetooth.DddService;
import com.zenvirix.jiankangguanli.bluetooth.LightBLEService;
import com.zenvirix.jiankangguanli.bluetooth.RfLampDevice;
import com.zenvirix.jiankangguanli.bluetooth.BluetoothHolder;
import com.zenvirix.jiankangguanli.utils.DialogHelper;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.zenvirix.jiankangguanli.utils.MessageSender;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import com.huahan.hhbaseutils.HHScreenUtils;
import com.huahan.hhbaseutils.HHDensityUtils;
import com.huahan.hhbaseutils.FileDownloadUtils;

/**
 * 我的设备
 */
public class UserDeviceActivity extends HHBaseDataActivity implements View.OnClickListener {

    private TextView mDeviceNo, mBrightScreen, mLeftHand, mRightHand;
    private TextView mNoticeCenter, mTakePhoto, mRestartDevice, mRestoreFactory, mHardwareUpdate;//通知中心、拍照、重启设备、恢复出厂、固件升级

    /**
     * These mirror the last state the device reported; onClick reads them to build toggle
     * commands, and only applyDeviceStatus changes them.
     */
    private boolean isLeftHand = true, isOpenScreen = true;// 是否为左手，是否点亮屏幕
    private LinearLayout mLayoutHandRing;

    /**
     * Set by hibernateDevice so that the disconnect caused by its reset does not start a DFU scan.
     */
    private boolean isHibernate = false;// 是否主动休眠设备
    private RfLampDevice deviceController;// 设备管理器

    // for upgrade the device
    private Dialog pbDownloadingDialog, pbUpdatingDialog;
    private ProgressBar pbDowingProgress, pbUpgradingProgress;
    private BluetoothAdapter btAdapter;
    /**
     * Written on the worker thread in fetchFirmwareInfo before message 0 is sent, then read by
     * downloadFirmWare.
     */
    private String firmUrl;
    private TextView tvUgradingProgress;
    /**
     * Set in downloadFirmWare and later passed to DddService as the file to flash.
     */
    private String firmwarePath;
    /**
     * Set 200 ms after DFU reports completion; the next "onDescriptorWrite" broadcast consumes it,
     * so the hibernate prompt appears once per upgrade.
     */
    private boolean upgradeSuccess;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // initValues registers the same receiver both locally and globally, so both registrations
        // are removed here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dfuBroadcastRecevier);
        unregisterReceiver(dfuBroadcastRecevier);
        super.onDestroy();
    }

    @Override
    public boolean initOnCreate() {
        setPageTitle(R.string.ud_my_device);
        // The page is marked loaded at once and onPageLoad stays empty, because its data comes
        // from device broadcasts rather than a page load.
        changeLoadState(HHLoadState.SUCCESS);
        return true;
    }

    @Override
    public void onPageLoad() {

    }

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_user_device, null);
        mDeviceNo = (TextView) getViewByID(view, R.id.tv_ud_device_no); // 设备绑定编号
        mNoticeCenter = (TextView) getViewByID(view, R.id.tv_ud_notice_center); // 通知中心
        mTakePhoto = (TextView) getViewByID(view, R.id.tv_ud_take_photo); // 拍照
        mBrightScreen = (TextView) getViewByID(view, R.id.tv_ud_bright_screen); // 点亮屏幕
        mLayoutHandRing = (LinearLayout) getViewByID(view, R.id.llayout_ud_hand_ring); // 左右手圈
        mLeftHand = (TextView) getViewByID(view, R.id.tv_ud_left_hand); // 左手
        mRightHand = (TextView) getViewByID(view, R.id.tv_ud_right_hand); // 右手
        mRestartDevice = (TextView) getViewByID(view, R.id.tv_ud_restart_device); // 重启设备
        mRestoreFactory = (TextView) getViewByID(view, R.id.tv_ud_restore_factory); // 恢复出厂
        mHardwareUpdate = (TextView) getViewByID(view, R.id.tv_ud_hardware_update); // 固件升级
        return view;
    }

    @Override
    public void initValues() {
        mDeviceNo.setText(UserPrefs.getPrefString(getPageContext(), "ring_name"));
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        btAdapter = manager.getAdapter();
        IntentFilter intentFilter = new IntentFilter();
        // One filter covers the Nordic DFU progress and error broadcasts plus the BLE service's
        // GATT and data actions, all handled by dfuBroadcastRecevier.
        intentFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS");
        intentFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR");
        intentFilter.addAction("onDescriptorWrite");
        intentFilter.addAction("com.light.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.light.ble.service.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.light.ble.service.ACTION_DATA_AVAILABLE");
        LocalBroadcastManager.getInstance(this).registerReceiver(dfuBroadcastRecevier, intentFilter);// 给本地广播接收者注册消息
        // The global registration only accepts senders holding
        // LightBLEService.BROADCAST_PERMISSION; the local registration catches in-process
        // broadcasts with the same filter.
        registerReceiver(dfuBroadcastRecevier, intentFilter, LightBLEService.BROADCAST_PERMISSION, null);// 注册广播接收者
        // Requires a device to be saved in BluetoothHolder before this page opens; the info
        // request asks the device to report its state.
        deviceController = BluetoothHolder.connectedDevice;
        deviceController.requestDeviceInfo();// 获取硬件信息

    }

    @Override
    public void initListeners() {
        mDeviceNo.setOnClickListener(this);
        mNoticeCenter.setOnClickListener(this);
        mTakePhoto.setOnClickListener(this);
        mBrightScreen.setOnClickListener(this);
        mLayoutHandRing.setOnClickListener(this);
        mRestartDevice.setOnClickListener(this);
        mRestoreFactory.setOnClickListener(this);
        mHardwareUpdate.setOnClickListener(this);
    }

    /**
     * 设置广播数据
     *
     * @param data
     */
    private void applyDeviceStatus(byte[] data) {
        // A packet starting with 0x3b or 0x3a carries the screen flag in byte 1 and the hand flag
        // in byte 2, where 0 means screen off and right hand. For example, {0x3a, 1, 0} sets
        // isOpenScreen true and isLeftHand false and highlights the right-hand button. Other first
        // bytes, apart from 0x27, are ignored.
        if (0x3b == data[0] || 0x3a == data[0]) {
            // 更新是否点亮屏幕，是否为左手
            if (data[1] == 0) {
                isOpenScreen = false;
                mBrightScreen.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.drawable.user_device_close), null);
            } else {
                isOpenScreen = true;
                mBrightScreen.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.drawable.user_device_open), null);
            }
            if (data[2] == 0) {
                isLeftHand = false;
                mLeftHand.setBackgroundResource(R.drawable.shape_device_gray_bg_90);
                mLeftHand.setTextColor(getResources().getColor(R.color.main_color));
                mRightHand.setBackgroundResource(R.drawable.shape_device_blue_bg_90);
                mRightHand.setTextColor(getResources().getColor(R.color.white_text));
            } else {
                isLeftHand = true;
                mRightHand.setBackgroundResource(R.drawable.shape_device_gray_bg_90);
                mRightHand.setTextColor(getResources().getColor(R.color.main_color));
                mLeftHand.setBackgroundResource(R.drawable.shape_device_blue_bg_90);
                mLeftHand.setTextColor(getResources().getColor(R.color.white_text));
            }
        } else if (0x27 == data[0]) {
            // 获取硬件信息
            fetchFirmwareInfo(com.inuker.bluetooth.library.a.c.a(new byte[]{data[1], data[2], data[3], data[4]}));
        }
    }

    /**
     * 发送指令方法
     *
     * @param cmd
     * @param lightIndex
     */
    private void sendCmd(byte cmd, byte lightIndex) {
        // The two bytes are the screen flag and the hand flag built in onClick; the local flags
        // change only when the device's reply packet reaches applyDeviceStatus.
        deviceController.sendPair(cmd, lightIndex);
    }

    /**
     * 下载固件进度弹出框
     */
    private void showDownloadDialogThread() {
        // The dialog is built once and reused; a copy that is already showing is dismissed before
        // show() is called again.
        if (pbDownloadingDialog != null && pbDownloadingDialog.isShowing()) {
            pbDownloadingDialog.dismiss();
        }
        if (pbDownloadingDialog == null) {
            pbDownloadingDialog = new Dialog(getPageContext(), R.style.hh_dialog_style);
            View view = View.inflate(getPageContext(), R.layout.pb_downing_progress, null);
            pbDowingProgress = (ProgressBar) getViewByID(view, R.id.pb_dp_progress);
            pbDownloadingDialog.setContentView(view);
            Window mWindow = pbDownloadingDialog.getWindow();
            WindowManager.LayoutParams lp = mWindow.getAttributes();
            // The width is the screen width minus 30 dp; for example, 1080 px at density 3 gives
            // 1080 − 90 = 990 px.
            lp.width = HHScreenUtils.getScreenWidth(getPageContext()) - HHDensityUtils.dip2px(getPageContext(), 30);
            pbDownloadingDialog.getWindow().setAttributes(lp);
        }
        pbDownloadingDialog.show();
        // Taps outside do not close this dialog, but back still can, unlike the upgrade dialog,
        // which sets setCancelable(false).
        pbDownloadingDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 更新固件最新版本弹出框
     */
    private void showUpdateDialog() {
        if (pbUpdatingDialog != null && pbUpdatingDialog.isShowing()) {
            pbUpdatingDialog.dismiss();
        }
        if (pbUpdatingDialog == null) {
            pbUpdatingDialog = new Dialog(getPageContext(), R.style.hh_dialog_style);
            View view = View.inflate(getPageContext(), R.layout.pb_updating_progress, null);
            pbUpgradingProgress = (ProgressBar) getViewByID(view, R.id.pb_up_progress);
            tvUgradingProgress = (TextView) getViewByID(view, R.id.tv_up_progress);
            pbUpdatingDialog.setContentView(view);
            Window mWindow = pbUpdatingDialog.getWindow();
            WindowManager.LayoutParams lp = mWindow.getAttributes();
            lp.width = HHScreenUtils.getScreenWidth(getPageContext()) - HHDensityUtils.dip2px(getPageContext(), 30);
            pbUpdatingDialog.getWindow().setAttributes(lp);
        }
        pbUpdatingDialog.show();
        // Not cancelable, so the upgrade progress stays visible until dismissUpdateDialog or the
        // DFU error broadcast closes it.
        pbUpdatingDialog.setCancelable(false);
    }

    /**
     * 下载固件方法
     */
    private void downloadFirmWare() {
        showDownloadDialogThread();
        // An empty firmware.zip is created if it is missing before the worker thread writes to it;
        // firmwarePath must be set here before startDfuService reads it.
        firmwarePath = StoragePaths.rootDir + "firmware.zip";
        File file = new File(firmwarePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.i("wu", "is==" + file.exists() + "==" + file.getPath());
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs on a worker thread; each size callback posts message 1 with the current
                // size in arg1, and processHandlerMsg treats arg1 == 100 as finished.
                FileDownloadUtils.downloadFile(firmUrl, firmwarePath, new DownLoadListener() {

                    @Override
                    public void onSizeChangedListener(int curSize, int totalSize) {
                        Message msg = getNewHandlerMessage();
                        msg.what = 1;
                        msg.arg1 = curSize;
                        sendHandlerMessage(msg);
                    }
                });
            }
        }).start();
    }

    /**
     * A shared confirm dialog in which flag picks the action run on confirm: 1 restarts, 2 factory
     * resets, 3 downloads firmware and 4 unbinds. Cancel only dismisses.
     */
    private void showConfirm(final int flag, String hint) {
        DialogHelper.showConfirmDialog(getPageContext(), hint, new HHDialogListener() {

            @Override
            public void onClick(Dialog dialog, View v) {
                dialog.dismiss();
                if (flag == 1) {// 重启设备
                    deviceController.restartDevice();
                } else if (flag == 2) {// 恢复出厂设置
                    deviceController.resetDevice();
                } else if (flag == 3) {// 固件升级
                    downloadFirmWare();

                } else if (flag == 4) {// 解绑指环
                    // Unbinding clears the saved ring settings and disconnects. The holder is set
                    // to null even if disconnect throws, and the page closes.
                    UserPrefs.clearRingSettings(getPageContext());
                    try {
                        if (BluetoothHolder.connectedDevice != null) {
                            BluetoothHolder.connectedDevice.disconnect();
                            BluetoothHolder.connectedDevice = null;
                        }
                    } catch (Exception e) {
                        BluetoothHolder.connectedDevice = null;
                    }
                    finish();
                }
            }
        }, new HHDialogListener() {

            @Override
            public void onClick(Dialog dialog, View v) {
                dialog.dismiss();
            }
        }, true);
    }

    /**
     * 获取硬件信息
     *
     * @param codeString
     */
    private void fetchFirmwareInfo(final String codeString) {
        // The waiting dialog opened here is closed at the start of processHandlerMsg for any
        // reply.
        ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting);
        new Thread(new Runnable() {

            @Override
            public void run() {
                String result = HealthApi.getEditionInfo(codeString);
                int code = ResponseParser.getResponseCode(result);
                String msg = MessageSender.getResponseMessage(result);
                // Only code 100 counts as success; firmUrl is stored before message 0 is sent so
                // the confirm step can use it, and any other code goes to sendErrorMessage.
                if (code == 100) {
                    Message rebackMsg = getNewHandlerMessage();
                    rebackMsg.what = 0;
                    firmUrl = ResponseParser.getJsonValue(result, "result", "down_load_url");
                    rebackMsg.obj = msg;
                    sendHandlerMessage(rebackMsg);
                } else {
                    MessageSender.sendErrorMessage(getHandler(), code, msg);
                }
            }
        }).start();
    }

    /**
     * A negative state switches the text to a status string. Any other value is a percent for the
     * bar, or an error code when error is true.
     */
    private void onDfuProgress(int state, int part, int count, boolean error) {
        switch (state) {
            case -1:
                pbUpgradingProgress.setIndeterminate(true);
                tvUgradingProgress.setText(R.string.dfu_status_connecting);
                break;
            case -2:
                pbUpgradingProgress.setIndeterminate(true);
                tvUgradingProgress.setText(R.string.dfu_status_starting);
                break;
            case -6:
                tvUgradingProgress.setText(R.string.dfu_status_completed);
                // After completion, 200 ms later the dialog closes, upgradeSuccess is set for the
                // next descriptor-write broadcast, and notification 283 is cancelled.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 关闭升级弹框并取消升级通知
                        dismissUpdateDialog();
                        upgradeSuccess = true;
                        final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        manager.cancel(283);
                    }
                }, 200);
                break;
            case -5:
                pbUpgradingProgress.setIndeterminate(true);
                tvUgradingProgress.setText(R.string.dfu_status_disconnecting);
                break;
            case -4:
                pbUpgradingProgress.setIndeterminate(true);
                tvUgradingProgress.setText(R.string.dfu_status_validating);
                break;
            case -7: {
                tvUgradingProgress.setText(R.string.dfu_status_aborted);
                // On abort, this branch only cancels notification 283 after 200 ms; it does not
                // close the dialog.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 取消升级通知
                        final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        manager.cancel(283);
                    }
                }, 200);
                break;
            }
            default:
                // For example, state 42 with error false sets the bar to 42 and formats the text
                // through R.string.progress.
                pbUpgradingProgress.setIndeterminate(false);
                if (error) {
                    logUploadError(state);
                } else {
                    pbUpgradingProgress.setProgress(state);
                    tvUgradingProgress.setText(getString(R.string.progress, state));
                }
        }
    }

    private void logUploadError(final int errorCode) {
        // The logged number has bits 0x3000 cleared; for example, 0x3085 logs 133.
        Log.i("wu", "Upload failed: " + no.nordicsemi.android.error.GattError.parse(errorCode) + " (" + (errorCode & ~0x3000) + ")");
    }

    protected void dismissUpdateDialog() {
        pbUpdatingDialog.dismiss();
    }

    /**
     * Shown after a completed upgrade; OK calls hibernateDevice and Cancel does nothing.
     */
    private void showResetDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Reset").setMessage("Update Complete,do you need hibernate the device?").
                setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        hibernateDevice();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {

            }
        }).create().show();
    }

    protected void hibernateDevice() {
        // isHibernate must be set before the reset so the disconnect broadcast that follows skips
        // setScanning.
        isHibernate = true;
        deviceController.resetDevice();
    }

    /**
     * 开启硬件升级方法
     *
     * @param deviceName
     * @param deviceAddress
     */
    private void startDfuService(String deviceName, String deviceAddress) {
        // Passes the downloaded zip to DddService under the extra names the Nordic DFU library
        // reads; the name and address come from the scan result in mLeScanCallback.
        final Intent service = new Intent(this, DddService.class);
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME", deviceName);
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", deviceAddress);
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE", "application/zip");
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", firmwarePath);
        service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", 4);
        startService(service);
    }

    private final BroadcastReceiver dfuBroadcastRecevier = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS".equals(action)) {
                // This two variables are used only if an error has occurred.
                final int progress = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
                final int currentPart = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PART_CURRENT", 1);
                final int totalParts = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PARTS_TOTAL", 1);
                onDfuProgress(progress, currentPart, totalParts, false);
            } else if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR".equals(action)) {
                final int errorCode = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
                // The dialog is cancelled first, then the code is logged through onDfuProgress
                // with error true, and notification 283 is cancelled 200 ms later.
                pbUpdatingDialog.cancel();
                onDfuProgress(errorCode, 0, 0, true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        manager.cancel(283);
                    }
                }, 200);
            } else if ("onDescriptorWrite".equals(action)) {
                if (upgradeSuccess) {
                    showResetDialog();
                    upgradeSuccess = false;
                }
            } else if ("com.light.ble.service.ACTION_GATT_DISCONNECTED".equals(action)) {
                // A disconnect starts the scan for a DFU-named device unless hibernateDevice
                // caused it. isHibernate is only ever set to true, so after a hibernate, later
                // disconnects on this page also skip the scan.
                if (!isHibernate) {
                    // 断开设备方法
                    Log.i("wu", "zhixing_LightBLEService.ACTION_GATT_DISCONNECTED");
                    setScanning(true);
                }
            } else if ("com.light.ble.service.ACTION_DATA_AVAILABLE".equals(action)) {
                byte[] data = intent.getByteArrayExtra("com.light.ble.service.EXTRA_DATA");
                // The raw packet is passed straight on; applyDeviceStatus reads from index 0
                // onward.
                applyDeviceStatus(data);
            }
        }
    };

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Work is posted to the UI thread. A device with a null name is skipped, and a name
            // containing "dfu" in lower case stops the scan and starts the DFU service.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("wu", "zhixin_onLeScan");
                    final String deviceName = device.getName();
                    final String deviceAddress = device.getAddress();
                    if (deviceName != null && deviceName.toLowerCase().contains("dfu")) {
                        Log.i("wu", "zhixing5");
                        setScanning(false);
                        startDfuService(deviceName, deviceAddress);
                    }
                }
            });
        }

    };

    private void setScanning(boolean flag) {
        if (flag) {
            Log.i("wu", "startScan==1");
            // Each start schedules its own stop on the page handler 20000 ms later, so a scan that
            // finds nothing ends after 20 s.
            getHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    Log.i("wu", "startScan==2");
                    btAdapter.stopLeScan(mLeScanCallback);
                }
            }, 20000);
            Log.i("wu", "startScan==3");
            btAdapter.startLeScan(mLeScanCallback);
        } else {
            btAdapter.stopLeScan(mLeScanCallback);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ud_device_no: // 解绑指环号
                showConfirm(4, getString(R.string.ud_unbind_ring_hint));
                break;
            case R.id.tv_ud_bright_screen: // 息屏
                // Flips the screen flag and keeps the hand flag; for example, with the screen on
                // and the left hand, this sends (0x00, 0x01).
                sendCmd((byte) (isOpenScreen ? 0x00 : 0x01), (byte) (isLeftHand ? 0x01 : 0x00));
                break;
            case R.id.tv_ud_notice_center: // 圆环消息
                Intent intent = new Intent(getPageContext(), UserNoticeCenterActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_ud_restart_device: // 重启设备
                showConfirm(1, getString(R.string.ud_restart_hint));
                break;
            case R.id.tv_ud_take_photo: // 拍照
                // The photo is saved under /camera/ in external storage, uncropped, with request
                // code 11.
                String rootPath = Environment.getExternalStorageDirectory() + "/camera/";
                CameraPicker cameraPicker = new CameraPicker(this);
                cameraPicker.setCrop(false).setSavePath(rootPath).start(11);
                break;
            case R.id.llayout_ud_hand_ring: // 左右手
                // Keeps the screen flag and flips the hand flag; for example, with the screen on
                // and the left hand, this sends (0x01, 0x00).
                sendCmd((byte) (isOpenScreen ? 0x01 : 0x00), (byte) (isLeftHand ? 0x00 : 0x01));
                break;
            case R.id.tv_ud_restore_factory: // 恢复出厂设置
                showConfirm(2, getString(R.string.ud_resotre_hint));
                break;
            case R.id.tv_ud_hardware_update: // 硬件固件更新
                // This only sends a request; the upgrade flow continues from the device's reply
                // broadcast.
                deviceController.requestFirmwareInfo();
                break;
            default:
                break;
        }
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // Every handler message first closes the waiting dialog from fetchFirmwareInfo.
        ToastHelper.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case 0: // 硬件信息
                String[] permissions = new String[]{"android.permission.ACCESS_COARSE_LOCATION"};
                // Coarse location is requested before the firmware confirm because the later BLE
                // scan needs it on newer Android. If this returns true, the method stops without
                // showing the confirm.
                if (requestPermissionsIfNeeded(permissions, "请求蓝牙权限")) {
                    return;
                }
                showConfirm(3, getString(R.string.ud_firmware_hint));
                break;
            case 1: // 更新方法
                // The download counts as done at arg1 == 100: the download dialog closes, the
                // non-cancelable upgrade dialog opens, and the device is told to start the
                // upgrade.
                if (msg.arg1 == 100) {
                    pbDownloadingDialog.dismiss();
                    showUpdateDialog();
                    deviceController.startFirmwareUpgrade();
                } else {
                    pbDowingProgress.setProgress(msg.arg1);
                }
                break;
            case 100:
                // An arg1 of -1 or 100001 shows the generic network error; any other code shows
                // the server message carried in obj.
                switch (msg.arg1) {
                    case -1:
                    case 100001: // 网络错误
                        ToastHelper.getInstance().showToastById(getPageContext(), R.string.hh_net_error);
                        break;
                    default: // 获取失败
                        ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
                        break;
                }
                break;
            default:
                break;
        }
    }
}
