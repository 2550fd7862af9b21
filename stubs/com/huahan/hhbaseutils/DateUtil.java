package com.huahan.hhbaseutils;

import android.text.TextUtils;
import android.util.Patterns;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Stand-in for the huahan framework's date helper (SimpleDateFormat; a blank pattern means "yyyy-MM-dd HH:mm:ss"). */
public class DateUtil {

    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(TextUtils.isEmpty(pattern) ? DEFAULT_PATTERN : pattern, Locale.getDefault());
    }

    public static String getCurrentDate(String pattern) {
        return format(pattern).format(new Date());
    }

    /** Null when the text is empty or does not match the pattern. */
    public static Date parseDate(String text, String pattern) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return format(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatDate(Date date, String pattern) {
        return date == null ? "" : format(pattern).format(date);
    }

    /** The date re-written from one pattern to the other; the text itself when it does not parse. */
    public static String convertDateFormat(String date, String fromPattern, String toPattern) {
        Date d = parseDate(date, fromPattern);
        return d == null ? date : formatDate(d, toPattern);
    }

    public static boolean isUrl(String text) {
        return !TextUtils.isEmpty(text) && Patterns.WEB_URL.matcher(text.trim()).matches();
    }
}
