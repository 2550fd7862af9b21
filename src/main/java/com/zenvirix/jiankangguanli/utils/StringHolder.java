/*
 * Wraps one string given at construction; it can be read but not changed afterwards.
 */
package com.zenvirix.jiankangguanli.utils;

public class StringHolder {
    private String value;

    public StringHolder(String key) {
        value = key;
    }

    public String getValue() {
        return value;
    }
}
