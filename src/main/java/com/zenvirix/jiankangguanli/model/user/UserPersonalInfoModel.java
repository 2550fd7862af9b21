/*
 * Holds the editable personal profile: avatar, nickname, sex, login name, signature, birthday,
 * weight, city, a bind flag and an emergency contact. All fields are strings with plain accessors
 * and no validation.
 */
package com.zenvirix.jiankangguanli.model.user;

/**
 * 个人资料 实体类
 */
public class UserPersonalInfoModel {
	private String head_img;
	private String nick_name;
	/**
	 * Sex is kept as a string code and compared as text.
	 */
	private String sex;
	private String login_name;
	private String signature;
	/**
	 * Birthday is stored as text and never parsed, so its format is whatever was set.
	 */
	private String birthday;
	/**
	 * Weight is text with no unit or range check, so parse it before any calculation.
	 */
	private String weight;
	/**
	 * city_id and city_name are set separately and nothing keeps them matching, so change both
	 * together.
	 */
	private String city_id;
	private String city_name;
	/**
	 * Bind state is a string flag.
	 */
	private String is_bind;
	/**
	 * The emergency name and phone are independent; either may be set without the other.
	 */
	private String emergency_contact;
	private String emergency_tel;

	public String getHead_img() {
		return head_img;
	}

	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getLogin_name() {
		return login_name;
	}

	public void setLogin_name(String login_name) {
		this.login_name = login_name;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getCity_id() {
		return city_id;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String getIs_bind() {
		return is_bind;
	}

	public void setIs_bind(String is_bind) {
		this.is_bind = is_bind;
	}

	public String getEmergency_contact() {
		return emergency_contact;
	}

	public void setEmergency_contact(String emergency_contact) {
		this.emergency_contact = emergency_contact;
	}

	public String getEmergency_tel() {
		return emergency_tel;
	}

	public void setEmergency_tel(String emergency_tel) {
		this.emergency_tel = emergency_tel;
	}
}
