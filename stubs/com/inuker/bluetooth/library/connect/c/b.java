package com.inuker.bluetooth.library.connect.c;

import java.util.UUID;

/**
 * Stand-in for the inuker BLE library's notify response, under the obfuscated name the app uses.
 */
public interface b {

    /**
     * A notification from the device.
     */
    void a(UUID service, UUID character, byte[] value);

    /**
     * @param code 0 when notifications were switched on, -1 when not
     */
    void a(int code);
}
