/*
 * Base for one BLE device: the constructor creates its LightBLEService and starts connecting at
 * once. When services are found, the service calls discoverCharacteristics from the GATT callback,
 * and subclasses override it to pick their characteristics. Subclass fields set in a subclass
 * constructor are assigned after the connection has already started.
 */
package com.zenvirix.jiankangguanli.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

/**
 * 一台 BLE 设备: 创建时即连接, 服务发现后由子类找出自己的特征值.
 */
public class BleDeviceBase {
    protected Context context;
    protected BluetoothDevice device;
    protected LightBLEService bleService;

    public BleDeviceBase(Context context, BluetoothDevice device) {
        this.context = context;
        this.device = device;
        // this is handed over before subclass construction ends, because the service calls back
        // into this object on discovery.
        bleService = new LightBLEService(context, this);
        bleService.connect(device);
    }

    /**
     * 服务发现之后调用
     */
    protected void discoverCharacteristics() {
    }

    protected void setNotify(BluetoothGattCharacteristic characteristic, boolean enable) {
        bleService.setNotify(characteristic, enable);
    }

    /**
     * Returns false when there is no GATT connection yet or the write could not be queued.
     */
    protected boolean writeValue(BluetoothGattCharacteristic characteristic) {
        return bleService.writeValue(characteristic);
    }

    public void disconnect() {
        bleService.disconnect();
    }
}
