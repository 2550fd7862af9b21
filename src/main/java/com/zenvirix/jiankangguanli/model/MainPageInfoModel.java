/*
 * Carries the home page data in one object. It holds the latest vital-sign, blood-pressure,
 * heart-rate, sleep and step or motion values, the total, week and today counters, a recommended
 * image with its topic id, and a list of topic entries. Each value is a String kept exactly as set
 * and returned unchanged by its getter. Nothing is parsed, validated or computed here, so all
 * interpretation happens in the code that reads the model.
 */
package com.zenvirix.jiankangguanli.model;

import java.util.ArrayList;

/**
 * 功能：首页的数据
 */
public class MainPageInfoModel {
	/**
	 * Each reading is held as a String rather than a number. Callers must parse it themselves and
	 * handle null when the field was never set. No value is range-checked.
	 */
	private String max_pressure;
	private String vital_time;
	private String vital_signs;
	private String recommend_img;
	private String topic_id;
	private String total_num;
	private String week_num;
	private String today_num;
	private String blood_time;
	private String blood_pressure;
	private String heart_time;
	private String heartbeat_num;
	/**
	 * sleep_time and sleep_times differ by one letter but are separate fields with separate
	 * accessors. Keep them apart when mapping data in or out.
	 */
	private String sleep_time;
	private String sleep_times;
	private String motion_distance;
	private String total_movement;
	private String calorie;
	private String step_number;
	/**
	 * now_time and moving_target are plain strings like the rest. No relation between them and the
	 * step or distance fields is enforced here.
	 */
	private String now_time;
	private String moving_target;

	/**
	 * Null until setTopic_list is called. The setter stores the list reference it is given, not a
	 * copy.
	 */
	private ArrayList<MainPageInfoTopicModel> topic_list;

	public String getMax_pressure() {
		return max_pressure;
	}

	public void setMax_pressure(String max_pressure) {
		this.max_pressure = max_pressure;
	}

	public String getVital_time() {
		return vital_time;
	}

	public void setVital_time(String vital_time) {
		this.vital_time = vital_time;
	}

	public String getVital_signs() {
		return vital_signs;
	}

	public void setVital_signs(String vital_signs) {
		this.vital_signs = vital_signs;
	}

	public String getRecommend_img() {
		return recommend_img;
	}

	public void setRecommend_img(String recommend_img) {
		this.recommend_img = recommend_img;
	}

	public String getTopic_id() {
		return topic_id;
	}

	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}

	public String getTotal_num() {
		return total_num;
	}

	public void setTotal_num(String total_num) {
		this.total_num = total_num;
	}

	public String getWeek_num() {
		return week_num;
	}

	public void setWeek_num(String week_num) {
		this.week_num = week_num;
	}

	public String getToday_num() {
		return today_num;
	}

	public void setToday_num(String today_num) {
		this.today_num = today_num;
	}

	public String getBlood_time() {
		return blood_time;
	}

	public void setBlood_time(String blood_time) {
		this.blood_time = blood_time;
	}

	public String getBlood_pressure() {
		return blood_pressure;
	}

	public void setBlood_pressure(String blood_pressure) {
		this.blood_pressure = blood_pressure;
	}

	public String getHeart_time() {
		return heart_time;
	}

	public void setHeart_time(String heart_time) {
		this.heart_time = heart_time;
	}

	public String getHeartbeat_num() {
		return heartbeat_num;
	}

	public void setHeartbeat_num(String heartbeat_num) {
		this.heartbeat_num = heartbeat_num;
	}

	public String getSleep_time() {
		return sleep_time;
	}

	public void setSleep_time(String sleep_time) {
		this.sleep_time = sleep_time;
	}

	public String getSleep_times() {
		return sleep_times;
	}

	public void setSleep_times(String sleep_times) {
		this.sleep_times = sleep_times;
	}

	public String getMotion_distance() {
		return motion_distance;
	}

	public void setMotion_distance(String motion_distance) {
		this.motion_distance = motion_distance;
	}

	public String getTotal_movement() {
		return total_movement;
	}

	public void setTotal_movement(String total_movement) {
		this.total_movement = total_movement;
	}

	public String getCalorie() {
		return calorie;
	}

	public void setCalorie(String calorie) {
		this.calorie = calorie;
	}

	public String getStep_number() {
		return step_number;
	}

	public void setStep_number(String step_number) {
		this.step_number = step_number;
	}

	public String getNow_time() {
		return now_time;
	}

	public void setNow_time(String now_time) {
		this.now_time = now_time;
	}

	public String getMoving_target() {
		return moving_target;
	}

	public void setMoving_target(String moving_target) {
		this.moving_target = moving_target;
	}

	/**
	 * Returns the stored list itself, so changes made through it also change this model. Returns
	 * null if no list was ever set.
	 */
	public ArrayList<MainPageInfoTopicModel> getTopic_list() {
		return topic_list;
	}

	public void setTopic_list(ArrayList<MainPageInfoTopicModel> topic_list) {
		this.topic_list = topic_list;
	}
}
