/*
 * Builds id and time strings from the current epoch milliseconds and random UUIDs.
 */
package com.veltabex.lib.imsmacklib.util;

import java.util.Date;
import java.util.UUID;

public class AccountInfo {
    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    public static String uniqueId() {
        String str = randomUuid();

        // A UUID string is always 36 characters, so this branch always runs and keeps the last
        // five hex characters. An id is therefore the millisecond count followed by those five
        // characters.
        if (str.length() > 4) {
            str = str.substring(str.length() - 5, str.length());
        }

        return String.valueOf(System.currentTimeMillis()) + str;
    }

    public static String currentTimeString() {
        Date date = new Date();
        return String.valueOf(date.getTime());
    }
}
