/*
 * A shared status bar color written by StatusBarUtils on older systems.
 */
package com.zenvirix.jiankangguanli.utils;

public class StatusBarColor {
    public static int statusBarColor;
}
