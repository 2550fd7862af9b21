package com.veltabex.lib.imsmacklib.util;

import android.text.TextUtils;

public class ParseUtils {

    /**
     * String to long
     *
     * @param text         the String to convert to long
     * @param defaultValue the default value
     * @return the long value stored in String
     */
    public static long parseLong(String text, long defaultValue)
    {
        // Null, empty or unparsable text all return defaultValue unchanged.
        if (!TextUtils.isEmpty(text))
        {
            try
            {
                defaultValue = Long.valueOf(text);
            }
            catch (Exception e)
            {
            }
        }
        return defaultValue;
    }

    /**
     * String to int
     *
     * @param text         the String to convert to int
     * @param defaultValue the default value
     * @return the int value stored in String, or -100 if it cannot be parsed
     */
    public static int parseInt(String text, int defaultValue)
    {
        // Null or empty text returns defaultValue. Non-empty text that fails to parse returns -100
        // instead. For example, "42" gives 42, "" gives defaultValue, and "abc" or "3000000000"
        // gives -100.
        if (!TextUtils.isEmpty(text))
        {
            try
            {
                defaultValue = Integer.valueOf(text);
            }
            catch (Exception e)
            {
                return -100;
            }
        }
        return defaultValue;
    }
}
