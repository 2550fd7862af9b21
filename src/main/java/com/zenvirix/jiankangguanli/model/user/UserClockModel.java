/*
 * Serializable holder for one alarm: an id, a type, the hour and minute, and seven per-day byte
 * values, each with a plain getter and setter. Nothing checks ranges, so any byte value is stored
 * as given.
 */
package com.zenvirix.jiankangguanli.model.user;

import java.io.Serializable;

/**
 * 用户闹钟实体类
 * 
 */
public class UserClockModel implements Serializable {
	/**
	 * Kept as a signed byte, so a value above 127 set through a cast wraps to a negative number.
	 */
	private byte clockId;
	private byte clockType;
	/** 闹钟哪个小时 */
	private byte hour;
	/** 闹钟哪个分钟 */
	private byte minute;
	/**
	 * Seven separate day bytes; the class keeps no rule linking them or limiting their values.
	 */
	private byte day1;
	private byte day2;
	private byte day3;
	private byte day4;
	private byte day5;
	private byte day6;
	private byte day7;

	public byte getClockId() {
		return clockId;
	}

	public void setClockId(byte clockId) {
		this.clockId = clockId;
	}

	public byte getClockType() {
		return clockType;
	}

	public void setClockType(byte clockType) {
		this.clockType = clockType;
	}

	public byte getHour() {
		return hour;
	}

	public void setHour(byte hour) {
		this.hour = hour;
	}

	public byte getMinute() {
		return minute;
	}

	public void setMinute(byte minute) {
		this.minute = minute;
	}

	public byte getDay1() {
		return day1;
	}

	public void setDay1(byte day1) {
		this.day1 = day1;
	}

	public byte getDay2() {
		return day2;
	}

	public void setDay2(byte day2) {
		this.day2 = day2;
	}

	public byte getDay3() {
		return day3;
	}

	public void setDay3(byte day3) {
		this.day3 = day3;
	}

	public byte getDay4() {
		return day4;
	}

	public void setDay4(byte day4) {
		this.day4 = day4;
	}

	public byte getDay5() {
		return day5;
	}

	public void setDay5(byte day5) {
		this.day5 = day5;
	}

	public byte getDay6() {
		return day6;
	}

	public void setDay6(byte day6) {
		this.day6 = day6;
	}

	public byte getDay7() {
		return day7;
	}

	public void setDay7(byte day7) {
		this.day7 = day7;
	}
}
