/*
 * Turns a timestamp or date string into a relative label for chat display. Today and the last 24
 * hours get morning or afternoon labels with a formatted time. Dates within seven days get a
 * weekday name, and older ones get a month-day pattern. Any exception, such as an unparseable
 * date, returns the input unchanged.
 */
package com.zenvirix.jiankangguanli.base.smack.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.veltabex.lib.imsmacklib.util.ParseUtils;
import com.zenvirix.jiankangguanli.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import com.huahan.hhbaseutils.DateUtil;

@SuppressLint("SimpleDateFormat")
public class TimeUtil {

	public static String formatTime(Context context, String time, String format_a) {
		Date dt = null;
		String gv_time = "";
		try {
			// the time may be a millisecond timestamp or a formatted date string
			long lo = ParseUtils.parseLong(time,0);
			// A parsed value of 0 is treated as "not a timestamp", so the string is parsed as a
			// date instead.
			if(0!=lo){
				dt = new Date(lo);
			}else
				dt = DateUtil.parseDate(time, "");
			long l = System.currentTimeMillis();
			Date da = new Date(l);
			// Compares calendar day, month and year with now, so a time earlier today takes the
			// "today" branch.
			if (da.getYear() == dt.getYear() && da.getMonth() == dt.getMonth() && da.getDate() == dt.getDate()) {
				SimpleDateFormat sdf = new SimpleDateFormat("");
				// Hour 12 and later count as afternoon, so 12:05 gets the afternoon label.
				if (dt.getHours() >= 12) {
					gv_time = String.format(context.getString(R.string.afternoon), sdf.format(dt));
				} else {
					gv_time = String.format(context.getString(R.string.moonning), sdf.format(dt));
				}
			} else if (((l - dt.getTime()) < (24 * 60 * 60 * 1000))) {
				SimpleDateFormat sdf = new SimpleDateFormat("");
				if (dt.getHours() >= 12) {
					gv_time = String.format(context.getString(R.string.yes_afternoon), sdf.format(dt));
				} else {
					gv_time = String.format(context.getString(R.string.yes_moonning), sdf.format(dt));
				}
			} else if (((l - dt.getTime()) < (7 * 24 * 60 * 60 * 1000))) {
				// `getDay` returns 0 for Sunday, which maps to week7, while 1 to 6 map to week1
				// through week6.
				switch (dt.getDay()) {
					case 0:
						gv_time = context.getString(R.string.week7);
						break;
					case 1:
						gv_time = context.getString(R.string.week1);
						break;
					case 2:
						gv_time = context.getString(R.string.week2);
						break;
					case 3:
						gv_time = context.getString(R.string.week3);
						break;
					case 4:
						gv_time = context.getString(R.string.week4);
						break;
					case 5:
						gv_time = context.getString(R.string.week5);
						break;
					case 6:
						gv_time = context.getString(R.string.week6);
						break;
					default:
						gv_time = time;
						break;
				}
			} else {
				// The month_day string resource is used as the date pattern, so the format follows
				// the app's language.
				SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.month_day));
				gv_time = sdf.format(dt);
			}
		} catch (Exception e) {
			gv_time = time;
		}
		return gv_time;
	}


	/**
	 * Delegates to the three-argument form, which does not read its third argument.
	 */
	public static String formatTime(Context context, String time) {
		return  formatTime(context, time, "");
	}



}
