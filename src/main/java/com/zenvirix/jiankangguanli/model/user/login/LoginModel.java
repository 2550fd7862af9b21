/*
 * Holds the login result: user id, login name, nickname, head image, identity and bind flags, and
 * a chat login password, all as strings. It is Serializable, so all seven fields can be written
 * and read by Java serialization.
 */
package com.zenvirix.jiankangguanli.model.user.login;

import java.io.Serializable;

/**
 * 登录 实体类
 */
public class LoginModel implements Serializable {
	private String user_id;
	private String login_name;
	private String nick_name;
	private String head_img;
	/**
	 * is_identity and is_bind are string flags compared as text.
	 */
	private String is_identity;
	private String is_bind;
	/**
	 * Stored as set and returned as is; nothing here changes it.
	 */
	private String chat_login_pwd;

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

	public String getIs_identity() {
		return is_identity;
	}

	public void setIs_identity(String is_identity) {
		this.is_identity = is_identity;
	}

	public String getIs_bind() {
		return is_bind;
	}

	public void setIs_bind(String is_bind) {
		this.is_bind = is_bind;
	}

	public String getChat_login_pwd() {
		return chat_login_pwd;
	}

	public void setChat_login_pwd(String chat_login_pwd) {
		this.chat_login_pwd = chat_login_pwd;
	}
}
