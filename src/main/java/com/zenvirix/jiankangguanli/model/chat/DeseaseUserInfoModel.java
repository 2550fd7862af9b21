/*
 * Holds a chat counterpart's profile as strings and is Serializable, so it can be passed on by
 * Java serialization. obtain() turns it into the chat library's TargetInfo.
 */
package com.zenvirix.jiankangguanli.model.chat;

import com.veltabex.lib.imsmacklib.message.TargetInfo;
import java.io.Serializable;

/**
 * 顾问/客服的用户信息 实体类
 */
public class DeseaseUserInfoModel implements Serializable {
	private String user_id;
	private String nick_name;
	private String login_name;
	private String head_img;
	private String sex;
	/**
	 * Not passed to TargetInfo by obtain(), so this value stays only on this model.
	 */
	private String reply_content;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getLogin_name() {
		return login_name;
	}

	public void setLogin_name(String login_name) {
		this.login_name = login_name;
	}

	public String getHead_img() {
		return head_img;
	}

	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getReply_content() {
		return reply_content;
	}

	public void setReply_content(String reply_content) {
		this.reply_content = reply_content;
	}

	/**
	 * 聊天对象的信息
	 */
	public TargetInfo obtain() {
		// Builds a new TargetInfo on every call from five fields in this order: id, nickname,
		// login name, head image, sex. Null fields are passed through unchanged.
		return new TargetInfo(user_id, nick_name, login_name, head_img, sex);
	}
}
