/*
 * Data for the top of the home page: the day's friend recommendation count, health score, QR code
 * image, server time, the day's steps and date, nickname and calories. Every value is a String
 * with a plain getter and setter, so numbers arrive as text and any conversion is left to callers.
 */
package com.zenvirix.jiankangguanli.model.user;

/**
 * 
 * 首页顶部接口实体类
 */
public class UserShareUserInfoModel {
	// 今日好友推荐数量
	private String today_num;
	// 用户健康得分
	private String health_score;
	/**
	 * Stored as given; this class attaches no format or meaning to it.
	 */
	private String set_value;
	// 用户二维码图片
	private String qrcode;
	// 服务器当前时间
	private String now_time;
	// 当天步数
	private String step_number;
	// 当天运动日期
	private String date_movement;
	// 用户昵称
	private String nick_name;
	// 当天消耗的卡路里
	private String calorie;

	public String getToday_num() {
		return today_num;
	}

	public void setToday_num(String today_num) {
		this.today_num = today_num;
	}

	public String getHealth_score() {
		return health_score;
	}

	public void setHealth_score(String health_score) {
		this.health_score = health_score;
	}

	public String getSet_value() {
		return set_value;
	}

	public void setSet_value(String set_value) {
		this.set_value = set_value;
	}

	public String getQrcode() {
		return qrcode;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}

	public String getNow_time() {
		return now_time;
	}

	public void setNow_time(String now_time) {
		this.now_time = now_time;
	}

	public String getStep_number() {
		return step_number;
	}

	public void setStep_number(String step_number) {
		this.step_number = step_number;
	}

	public String getDate_movement() {
		return date_movement;
	}

	public void setDate_movement(String date_movement) {
		this.date_movement = date_movement;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getCalorie() {
		return calorie;
	}

	public void setCalorie(String calorie) {
		this.calorie = calorie;
	}
}
