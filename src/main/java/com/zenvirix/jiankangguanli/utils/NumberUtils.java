package com.zenvirix.jiankangguanli.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;

public class NumberUtils {
	
	 /**  
     * 保留decimal位小数，不足补0  
     *   
     * @param number : 要保留小数的float/double  
     * @param decimal : 保留小数点后的位数  
     * @return
     */  
    public static  String formatDecimal(double number,int decimal){   
        // One zero is added per decimal place: decimal 3 gives "0.000", so 1.5 becomes "1.500". A
        // decimal value below 2 still gives one place.
        String pattern="0.0";   
        for (int i = 1; i < decimal; i++) {   
            pattern+="0";   
        }   
        // DecimalFormat rounds half-even by default and uses the default locale's decimal
        // separator.
        DecimalFormat format=new DecimalFormat(pattern);   
        return format.format(number);   
    } 
	
	/**
	 * Null, empty or unparsable input returns defaultValue.
	 */
	public static int parseIntOrDefault(String number, int defaultValue) {
		if (!TextUtils.isEmpty(number)) {
			try {
				defaultValue = Integer.valueOf(number);
			} catch (Exception e) {
				// unparsable text keeps defaultValue
			}
		}
		return defaultValue;
	}
	
	public static float parseFloatOrDefault(String number, float defaultValue) {
		if (!TextUtils.isEmpty(number)) {
			try {
				defaultValue = Float.valueOf(number);
			} catch (Exception e) {
				// unparsable text keeps defaultValue
			}
		}
		return defaultValue;
	}
	
	public static double parseDoubleOrDefault(String number, double defaultValue) {
		if (!TextUtils.isEmpty(number)) {
			try {
				defaultValue = Double.valueOf(number);
			} catch (Exception e) {
				// unparsable text keeps defaultValue
			}
		}
		return defaultValue;
	}

}
