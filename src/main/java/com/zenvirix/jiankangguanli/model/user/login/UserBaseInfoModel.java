/*
 * Serializable holder for the profile a user fills in after registering, carried from page to page
 * as an Intent extra so each step can add its part. Every value is kept as a string, and nothing
 * is checked or converted here.
 */
package com.zenvirix.jiankangguanli.model.user.login;

import java.io.Serializable;

/**
 * 注册后填写的基本信息 实体类
 */
public class UserBaseInfoModel implements Serializable {
	/**
	 * Step one copies user_id, login_name and chat_login_pwd from its own intent extras and sets
	 * nick_name and head_img from its input; the other fields stay null there.
	 */
	private String user_id;
	private String login_name;
	private String nick_name;
	private String head_img;
	private String chat_login_pwd;
	private String sex;
	private String birthday;
	private String weight;
	private String disease_id_str;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getLogin_name() {
		return login_name;
	}

	public void setLogin_name(String login_name) {
		this.login_name = login_name;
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

	public String getChat_login_pwd() {
		return chat_login_pwd;
	}

	public void setChat_login_pwd(String chat_login_pwd) {
		this.chat_login_pwd = chat_login_pwd;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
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

	public String getDisease_id_str() {
		return disease_id_str;
	}

	public void setDisease_id_str(String disease_id_str) {
		this.disease_id_str = disease_id_str;
	}
}
