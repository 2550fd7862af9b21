/*
 * Drives one BLE lamp or band over GATT on top of BleDeviceBase. discoverCharacteristics scans the
 * services the base service reports for the device. It keeps the characteristic whose UUID text
 * contains "fff6" for writing and the one containing "fff7" for notifications, turning
 * notifications on at once. Every send, query and set method builds a frame, mostly through
 * BleCommandBuilder, stores it in the write characteristic and passes it to writeValue. Discovery
 * must therefore finish before any command: until the write characteristic is found, each command
 * method returns without sending anything.
 */
package com.zenvirix.jiankangguanli.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import com.zenvirix.jiankangguanli.utils.ble.BleCommandBuilder;

import java.util.List;

public class RfLampDevice extends BleDeviceBase {
    /**
     * Null until discovery finds a characteristic whose UUID contains "fff6"; each command method
     * checks it and does nothing while it is null.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Holds the "fff7" characteristic after discovery; notifications are enabled on it when it is
     * found.
     */
    private BluetoothGattCharacteristic notifyCharacteristic;

    public RfLampDevice(Context context, BluetoothDevice device) {
        super(context, device);
        // Also sets the inherited device field, which discoverCharacteristics requires to be
        // non-null before it asks for services.
        this.device = device;
    }

    @Override
    protected void discoverCharacteristics() {
        Log.i("wu", "RFLampDevice bleService is null==" + (bleService == null));
        Log.i("wu", "RFLampDevice device is null==" + (device == null));
        // Without a service or a device, discovery ends early and both characteristics keep their
        // previous values.
        if (bleService == null || device == null) return;
        List<BluetoothGattService> supportedGattServices = bleService.getServices(device);
        if (supportedGattServices != null) {
            for (BluetoothGattService bgs : supportedGattServices) {
                for (BluetoothGattCharacteristic gbc : bgs.getCharacteristics()) {
                    // The match is a substring test on the UUID's lowercase string form. If
                    // several characteristics match, the last one iterated wins.
                    if (gbc.getUuid().toString().contains("fff6")) {
                        Log.i("wu", "shujuCharateristic2==" + (writeCharacteristic == null));
                        writeCharacteristic = gbc;
                    } else if (gbc.getUuid().toString().contains("fff7")) {
                        notifyCharacteristic = gbc;
                        // Notifications are switched on as soon as the characteristic is seen,
                        // inside the same loop, before the remaining characteristics are checked.
                        setNotify(notifyCharacteristic, true);
                    }
                }
            }
        }
    }

    /**
     * Each command method down to sendQueryPower follows this pattern inline: build the frame,
     * load it into the write characteristic, then write it. sendCommand at the end of the class
     * does the same for the methods after that.
     */
    public void sendQueryState() {
        if (writeCharacteristic != null) {
            byte[] dfuControlPointConfigurationData = BleCommandBuilder.queryState();
            writeCharacteristic.setValue(dfuControlPointConfigurationData);
            writeValue(writeCharacteristic);
        }
    }

    /**
     * 同步当前时间
     */
    public void sendSyncTime() {
        if (writeCharacteristic != null) {
            byte[] dfuControlPointConfigurationData = BleCommandBuilder.syncTime();
            writeCharacteristic.setValue(dfuControlPointConfigurationData);
            writeValue(writeCharacteristic);
        }
    }

    /**
     * 版本
     */
    public void requestFirmwareInfo() {
        if (writeCharacteristic != null) {
            byte[] dfuControlPointConfigurationData = BleCommandBuilder.queryVersion();
            writeCharacteristic.setValue(dfuControlPointConfigurationData);
            writeValue(writeCharacteristic);
        }
    }

    /**
     * The id and freq bytes go to BleCommandBuilder.pair unchanged, with no range check here.
     */
    public void sendPair(byte id, byte freq) {
        if (writeCharacteristic != null) {
            byte[] dfuControlPointConfigurationData = BleCommandBuilder.pair(id, freq);
            writeCharacteristic.setValue(dfuControlPointConfigurationData);
            writeValue(writeCharacteristic);
        }
    }

    /**
     * 恢复出厂设置
     */
    public void resetDevice() {
        if (writeCharacteristic != null) {
            byte[] dfuControlPointConfigurationData = BleCommandBuilder.reset();
            writeCharacteristic.setValue(dfuControlPointConfigurationData);
            writeValue(writeCharacteristic);
        }
    }

    /**
     * 关闭所有灯
     */
    public void sendAllOff() {
        if (writeCharacteristic != null) {
            // Builds the frame directly instead of through the builder: 16 bytes, with 'G' (0x47)
            // at index 0 and index 15 and zeros in the 14 bytes between.
            byte[] testData = new byte[16];
            testData[0] = 'G';
            testData[15] = 'G';
            writeCharacteristic.setValue(testData);
            writeValue(writeCharacteristic);
        }
    }

    public void sendQueryMode() {
        if (writeCharacteristic != null) {
            byte[] dfuControlPointConfigurationData = BleCommandBuilder.queryMode();
            writeCharacteristic.setValue(dfuControlPointConfigurationData);
            writeValue(writeCharacteristic);
        }
    }

    public void sendQueryTimer() {
        if (writeCharacteristic != null) {
            byte[] dfuControlPointConfigurationData = BleCommandBuilder.queryTimer();
            writeCharacteristic.setValue(dfuControlPointConfigurationData);
            writeValue(writeCharacteristic);
        }
    }

    public void sendQueryBrightness() {
        if (writeCharacteristic != null) {
            byte[] dfuControlPointConfigurationData = BleCommandBuilder.queryBrightness();
            writeCharacteristic.setValue(dfuControlPointConfigurationData);
            writeValue(writeCharacteristic);
        }
    }

    /**
     * 来电、短信、微信提醒开关
     */
    public void setNoticeSwitches(byte r, byte g, byte b) {
        if (writeCharacteristic != null) {
            byte[] dfuControlPointConfigurationData = BleCommandBuilder.triple(r, g, b);
            writeCharacteristic.setValue(dfuControlPointConfigurationData);
            writeValue(writeCharacteristic);
        }
    }

    /**
     * 单色模式
     */
    public void sendSingle(byte value) {
        if (writeCharacteristic != null) {
            byte[] dfuControlPointConfigurationData = BleCommandBuilder.single(value);
            writeCharacteristic.setValue(dfuControlPointConfigurationData);
            writeValue(writeCharacteristic);
        }
    }

    //11帧
    public void setClock(byte r, byte g, byte b, byte year, byte month, byte day, byte wd, byte hour, byte min, byte second, byte csB) {
        // The eleven bytes reach frame11 in the same order as the parameters, from the three
        // colour bytes through the date and time fields to csB.
        if (writeCharacteristic != null) {
            byte[] dfuControlPointConfigurationData = BleCommandBuilder.frame11(r, g, b, year, month, day, wd, hour, min, second, csB);
            writeCharacteristic.setValue(dfuControlPointConfigurationData);
            writeValue(writeCharacteristic);
        }
    }

    /**
     * （带rgb）查询所有
     */
    public void sendQueryAll() {
        if (writeCharacteristic != null) {
            byte[] dfuControlPointConfigurationData = BleCommandBuilder.queryAll();
            writeCharacteristic.setValue(dfuControlPointConfigurationData);
            writeValue(writeCharacteristic);
        }
    }

    /**
     * 6帧
     */
    public void setSedentaryNotice(byte p0, byte p1, byte p2, byte p3, byte p4, byte p5) {
        // p0 to p5 are passed to frame6 in order, unchanged.
        if (writeCharacteristic != null) {
            byte[] dfuControlPointConfigurationData = BleCommandBuilder.frame6(p0, p1, p2, p3, p4, p5);
            writeCharacteristic.setValue(dfuControlPointConfigurationData);
            writeValue(writeCharacteristic);
        }
    }

    public void sendQueryStatus() {
        if (writeCharacteristic != null) {
            byte[] dfuControlPointConfigurationData = BleCommandBuilder.queryStatus();
            writeCharacteristic.setValue(dfuControlPointConfigurationData);
            writeValue(writeCharacteristic);
        }
    }

    public void sendMode(byte power) {
        if (writeCharacteristic != null) {
            byte[] dfuControlPointConfigurationData = BleCommandBuilder.mode(power);
            writeCharacteristic.setValue(dfuControlPointConfigurationData);
            writeValue(writeCharacteristic);
        }
    }

    public void sendQueryPower() {
        if (writeCharacteristic != null) {
            byte[] dfuControlPointConfigurationData = BleCommandBuilder.queryPower();
            writeCharacteristic.setValue(dfuControlPointConfigurationData);
            writeValue(writeCharacteristic);
        }
    }

    /**
     * 读取第 index 个闹钟 (0-4)
     */
    public void requestClock(byte index) {
        // The index is not range-checked here; any byte reaches queryClock.
        sendCommand(BleCommandBuilder.queryClock(index));
    }

    /**
     * 久坐提醒
     */
    public void requestSedentaryNotice() {
        sendCommand(BleCommandBuilder.querySedentary());
    }

    /**
     * 来电、短信、微信提醒开关
     */
    public void queryNoticeSwitches() {
        sendCommand(BleCommandBuilder.queryNoticeSwitches());
    }

    /**
     * 开始测量: 1 心率, 2 血压; 0 停止
     */
    public void startMeasure(byte type) {
        sendCommand(BleCommandBuilder.measure(type));
    }

    /**
     * Stopping reuses the measure frame with type 0 rather than a separate command.
     */
    public void stopMeasure() {
        sendCommand(BleCommandBuilder.measure((byte) 0));
    }

    /**
     * 亮屏和左右手
     */
    public void requestDeviceInfo() {
        sendCommand(BleCommandBuilder.queryDeviceInfo());
    }

    public void restartDevice() {
        sendCommand(BleCommandBuilder.restart());
    }

    /**
     * 进入固件升级 (DFU) 模式
     */
    public void startFirmwareUpgrade() {
        sendCommand(BleCommandBuilder.firmwareUpgrade());
    }

    /**
     * 遥控拍照
     */
    public void enterCameraMode() {
        sendCommand(BleCommandBuilder.cameraMode());
    }

    /**
     * 推送通知到手环: 0 来电, 1 微信, 2 短信
     */
    public void sendNotice(int type, String text) {
        // The type code and text are both encoded by BleCommandBuilder.notice; nothing here limits
        // the text length.
        sendCommand(BleCommandBuilder.notice(type, text));
    }

    /**
     * Shared write path for the methods above: the same null guard, then setValue and writeValue
     * on the stored characteristic.
     */
    private void sendCommand(byte[] command) {
        if (writeCharacteristic != null) {
            writeCharacteristic.setValue(command);
            writeValue(writeCharacteristic);
        }
    }
}
