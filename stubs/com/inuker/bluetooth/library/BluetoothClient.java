package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.c.b;
import com.inuker.bluetooth.library.connect.c.e;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the inuker BLE library's client (com.inuker.bluetooth.library, served by no registry):
 * the members the app calls, over Android's BluetoothAdapter and BluetoothGatt. One GATT connection
 * per address, opened by the first request; requests run one at a time; responses and
 * notifications arrive on the main thread.
 */
public class BluetoothClient {
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Connection> connections = new HashMap<>();

    public BluetoothClient(Context context) {
        this.context = context.getApplicationContext();
    }

    private BluetoothManager manager() {
        return (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    public boolean isBluetoothOpened() {
        BluetoothAdapter adapter = manager().getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public boolean openBluetooth() {
        BluetoothAdapter adapter = manager().getAdapter();
        return adapter != null && adapter.enable();
    }

    /**
     * @return a BluetoothProfile state of the device's GATT link, STATE_CONNECTED (2) when connected
     */
    public int getConnectStatus(String mac) {
        return manager().getConnectionState(manager().getAdapter().getRemoteDevice(mac), BluetoothProfile.GATT);
    }

    /**
     * Drops the requests not yet run for the address.
     */
    public void clearRequest(String mac, int type) {
        // The type argument is ignored in this stub, so every request still queued for the address
        // is failed with code -1. In the inuker library, the type picks which kinds of queued
        // request to clear, and 0 clears all of them.
        Connection connection = connections.get(mac);
        if (connection != null) {
            connection.failPending();
        }
    }

    public void write(String mac, UUID service, UUID character, byte[] value, e response) {
        connection(mac).add(new Request(service, character, value, response, null));
    }

    public void notify(String mac, UUID service, UUID character, b response) {
        connection(mac).add(new Request(service, character, null, null, response));
    }

    private Connection connection(String mac) {
        Connection connection = connections.get(mac);
        if (connection == null) {
            connection = new Connection(mac);
            connections.put(mac, connection);
        }
        return connection;
    }

    private static class Request {
        final UUID service, character;
        final byte[] value;
        final e writeResponse;
        final b notifyResponse;

        Request(UUID service, UUID character, byte[] value, e writeResponse, b notifyResponse) {
            this.service = service;
            this.character = character;
            this.value = value;
            this.writeResponse = writeResponse;
            this.notifyResponse = notifyResponse;
        }

        void respond(int code) {
            if (writeResponse != null) {
                writeResponse.a(code);
            } else if (notifyResponse != null) {
                notifyResponse.a(code);
            }
        }
    }

    private class Connection extends BluetoothGattCallback {
        final String mac;
        final LinkedList<Request> pending = new LinkedList<>();
        final Map<String, b> listeners = new HashMap<>();
        BluetoothGatt gatt;
        boolean ready;
        Request current;

        Connection(String mac) {
            this.mac = mac;
        }

        void add(Request request) {
            pending.add(request);
            if (gatt == null) {
                gatt = manager().getAdapter().getRemoteDevice(mac).connectGatt(context, false, this);
            } else {
                next();
            }
        }

        void failPending() {
            while (!pending.isEmpty()) {
                pending.poll().respond(-1);
            }
        }

        void next() {
            while (ready && current == null && !pending.isEmpty()) {
                Request request = pending.poll();
                BluetoothGattService service = gatt.getService(request.service);
                BluetoothGattCharacteristic characteristic = service == null ? null
                        : service.getCharacteristic(request.character);
                if (characteristic != null && start(request, characteristic)) {
                    current = request;
                } else {
                    request.respond(-1);
                }
            }
        }

        boolean start(Request request, BluetoothGattCharacteristic characteristic) {
            if (request.value != null) {
                characteristic.setValue(request.value);
                return gatt.writeCharacteristic(characteristic);
            }
            if (!gatt.setCharacteristicNotification(characteristic, true)) {
                return false;
            }
            listeners.put(request.service + "/" + request.character, request.notifyResponse);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            if (descriptor == null) {
                handler.post(new Finish(0));
                return true;
            }
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            return gatt.writeDescriptor(descriptor);
        }

        private class Finish implements Runnable {
            final int status;

            Finish(int status) {
                this.status = status;
            }

            @Override
            public void run() {
                Request request = current;
                current = null;
                if (request != null) {
                    request.respond(status == BluetoothGatt.GATT_SUCCESS ? 0 : -1);
                }
                next();
            }
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        g.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        g.close();
                        gatt = null;
                        ready = false;
                        listeners.clear();
                        if (current != null) {
                            current.respond(-1);
                            current = null;
                        }
                        failPending();
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ready = true;
                    next();
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            handler.post(new Finish(status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler.post(new Finish(status));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            onCharacteristicChanged(g, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, final BluetoothGattCharacteristic characteristic,
                                            final byte[] value) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    UUID service = characteristic.getService().getUuid();
                    b listener = listeners.get(service + "/" + characteristic.getUuid());
                    if (listener != null) {
                        listener.a(service, characteristic.getUuid(), value);
                    }
                }
            });
        }
    }
}
