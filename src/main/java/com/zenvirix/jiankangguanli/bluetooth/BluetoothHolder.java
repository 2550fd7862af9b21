/*
 * Static holder shared across the app for the current Bluetooth device, an integer connection
 * state and the connected RfLampDevice, plus a helper that prints bytes as uppercase hex.
 */
package com.zenvirix.jiankangguanli.bluetooth;

import android.bluetooth.BluetoothDevice;

public class BluetoothHolder {
    public static BluetoothDevice currentDevice = null;
    public static int connectionState = 0;
    public static RfLampDevice connectedDevice;


    /**
     * Each byte becomes two hex digits and a space, so {0x0A, (byte) 0xFF} gives "0A FF " with a
     * trailing space. A null or empty array returns the literal "no data".
     */
    public static String toHexString(byte[] bytes) {
        String str;
        if (bytes != null && bytes.length > 0) {
            StringBuilder sb = new StringBuilder(bytes.length);

            for(byte b : bytes) {
                sb.append(String.format("%02X ", b));
            }

            str = sb.toString();
        } else {
            str = "no data";
        }

        return str;
    }

}
