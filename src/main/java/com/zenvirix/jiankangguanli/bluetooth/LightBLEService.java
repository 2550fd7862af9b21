/*
 * Holds one GATT connection for a BleDeviceBase and turns its callbacks into local broadcasts.
 * connect opens the link. When the connected state is reported, service discovery starts. A
 * successful discovery first lets the owner resolve its characteristics and then broadcasts
 * ACTION_GATT_SERVICES_DISCOVERED, after which setNotify and writeValue have something to act on.
 * Notified values travel as a byte array under EXTRA_DATA, and each descriptor write is announced
 * whatever its status. The closed flag, set by disconnect, stops the disconnect broadcast, so only
 * drops the app did not ask for are reported.
 */
package com.zenvirix.jiankangguanli.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.List;
import java.util.UUID;

/**
 * 一台设备的 GATT 连接. 连接断开、服务发现、通知数据和描述符写入都以本地广播发出.
 */
public class LightBLEService {
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.light.ble.service.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_GATT_DISCONNECTED = "com.light.ble.service.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_DATA_AVAILABLE = "com.light.ble.service.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_DATA = "com.light.ble.service.EXTRA_DATA";
    public static final String ACTION_DESCRIPTOR_WRITE = "onDescriptorWrite";
    /** 接收这些广播的全局注册只收持有此签名权限 (同一签名) 的应用发出的广播 */
    public static final String BROADCAST_PERMISSION = "com.zenvirix.jiankangguanli.permission.BLE_BROADCAST";
    /**
     * This is the standard Client Characteristic Configuration descriptor.
     * setCharacteristicNotification only changes local delivery; the remote side sends
     * notifications only after this descriptor is written.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final BleDeviceBase owner;
    private BluetoothGatt gatt;
    private boolean closed;

    public LightBLEService(Context context, BleDeviceBase owner) {
        // The application context is kept rather than the caller's, so the connection does not
        // keep an Activity reachable.
        this.context = context.getApplicationContext();
        this.owner = owner;
    }

    public void connect(BluetoothDevice device) {
        // autoConnect is false, so this is a direct connection attempt. The handle is stored at
        // once so getServices and writeValue see it before any callback; the callbacks then
        // overwrite it with the handle they receive.
        gatt = device.connectGatt(context, false, callback);
    }

    public List<BluetoothGattService> getServices(BluetoothDevice device) {
        // Returns null both when no connection exists yet and when the device asked about is not
        // the one this connection serves.
        if (gatt == null || !gatt.getDevice().equals(device)) {
            return null;
        }
        return gatt.getServices();
    }

    public void setNotify(BluetoothGattCharacteristic characteristic, boolean enable) {
        gatt.setCharacteristicNotification(characteristic, enable);
        // If the characteristic lacks the descriptor, only local routing changes. Otherwise the
        // enable or disable value is written, and completion arrives as ACTION_DESCRIPTOR_WRITE.
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
    }

    public boolean writeValue(BluetoothGattCharacteristic characteristic) {
        // Returns false when there is no connection or when the stack refuses to queue the write.
        return gatt != null && gatt.writeCharacteristic(characteristic);
    }

    /**
     * 主动断开: 不再发出断开广播.
     */
    public void disconnect() {
        // This is set before disconnecting, so the STATE_DISCONNECTED callback that follows sees
        // it and sends no broadcast.
        closed = true;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    private void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            gatt = g;
            // Discovery starts only on the connected state. A disconnect is broadcast only while
            // closed is false; any other state is ignored.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && !closed) {
                Log.i("LightBLEService", "disconnected " + g.getDevice().getAddress());
                broadcast(new Intent(ACTION_GATT_DISCONNECTED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            gatt = g;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The owner resolves its characteristics before the broadcast goes out, so
                // receivers can use them as soon as they hear it.
                owner.discoverCharacteristics();
                broadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // This is the older callback without a value parameter. It reads the characteristic's
            // current value and forwards to the three-argument form, so both platform paths
            // broadcast the same way.
            onCharacteristicChanged(g, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            Intent intent = new Intent(ACTION_DATA_AVAILABLE);
            intent.putExtra(EXTRA_DATA, value);
            broadcast(intent);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            broadcast(new Intent(ACTION_DESCRIPTOR_WRITE));
        }
    };
}
