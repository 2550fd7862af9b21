/*
 * Holds the header data of the user's health journey page: motivational text, completion count, QR
 * code, calorie, step and distance totals, registration day count and time, nickname, avatar and
 * user id. Every value, numeric ones included, is kept as a String exactly as set. Callers must
 * parse counts such as sum_step_number before doing arithmetic, and must handle null for any field
 * that was never set.
 */
package com.zenvirix.jiankangguanli.model.user;

/**
 * 
 * 我的健康旅程标题实体类
 */
public class UserHealthyJourneyModel {
	// 用户的激励语
	private String words;
	// 已完成
	private String count_complete;
	// 二维码
	private String qr_code;
	// 消耗卡路里
	private String sum_calorie;
	// 最高运动步数
	private String max_step_number;
	// 累计运动步数
	private String sum_step_number;
	// 运动距离
	private String sum_motion_distance;
	// 注册多少天
	private String regist_day;
	// 注册时间
	private String regist_time;
	// 用户昵称
	private String nick_name;
	// 用户头像
	private String head_img;
	// 用户ID
	private String user_id;

	public String getWords() {
		return words;
	}

	public void setWords(String words) {
		this.words = words;
	}

	public String getCount_complete() {
		return count_complete;
	}

	public void setCount_complete(String count_complete) {
		this.count_complete = count_complete;
	}

	public String getQr_code() {
		return qr_code;
	}

	public void setQr_code(String qr_code) {
		this.qr_code = qr_code;
	}

	public String getSum_calorie() {
		return sum_calorie;
	}

	public void setSum_calorie(String sum_calorie) {
		this.sum_calorie = sum_calorie;
	}

	/**
	 * The maximum and the total step counts are separate fields, and nothing here checks that the
	 * maximum is not above the total.
	 */
	public String getMax_step_number() {
		return max_step_number;
	}

	public void setMax_step_number(String max_step_number) {
		this.max_step_number = max_step_number;
	}

	public String getSum_step_number() {
		return sum_step_number;
	}

	public void setSum_step_number(String sum_step_number) {
		this.sum_step_number = sum_step_number;
	}

	public String getSum_motion_distance() {
		return sum_motion_distance;
	}

	public void setSum_motion_distance(String sum_motion_distance) {
		this.sum_motion_distance = sum_motion_distance;
	}

	/**
	 * regist_day and regist_time are independent strings, and neither is derived from the other
	 * here.
	 */
	public String getRegist_day() {
		return regist_day;
	}

	public void setRegist_day(String regist_day) {
		this.regist_day = regist_day;
	}

	public String getRegist_time() {
		return regist_time;
	}

	public void setRegist_time(String regist_time) {
		this.regist_time = regist_time;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getHead_img() {
		return head_img;
	}

	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
