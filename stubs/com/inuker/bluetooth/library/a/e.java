package com.inuker.bluetooth.library.a;

import java.util.UUID;

/**
 * Stand-in for the inuker BLE library's UUID helper, under the obfuscated name the app imports.
 */
public class e {

    /**
     * The full UUID of a 16-bit Bluetooth UUID: 0xFFF0 gives 0000fff0-0000-1000-8000-00805f9b34fb.
     */
    public static UUID a(int uuid16) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", uuid16));
    }
}
