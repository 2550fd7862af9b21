package com.huahan.hhbaseutils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/** Stand-in for the huahan framework's decoding of the URLs in an upload reply (URL-decoding, UTF-8). */
public class EncodeUtils {

    /** "" for null; the text itself when it does not decode. */
    public static String decode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}
