package com.inuker.bluetooth.library.connect.c;

/**
 * Stand-in for the inuker BLE library's write response, under the obfuscated name the app uses.
 */
public interface e {

    /**
     * @param code 0 when the write succeeded, -1 when it failed
     */
    void a(int code);
}
