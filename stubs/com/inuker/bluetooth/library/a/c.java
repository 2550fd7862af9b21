package com.inuker.bluetooth.library.a;

/**
 * Stand-in for the inuker BLE library's byte helper, under the obfuscated name the app imports.
 */
public class c {

    /**
     * Two uppercase hex digits a byte, no separator: {0x01, (byte) 0xAB} gives "01AB".
     */
    public static String a(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                sb.append(String.format("%02X", b));
            }
        }
        return sb.toString();
    }
}
