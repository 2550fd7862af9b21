/*
 * Holds one user row as seven independent string fields. No field is required, so any of them may
 * still be null when read.
 */
package com.zenvirix.jiankangguanli.model.chat;

/**
 * 搜索好友、好友信息和好友申请 实体类
 */
public class SearchFriendListModel {
	private String user_id;
	/**
	 * Kept separate from user_id; the two ids are never compared or derived from each other here.
	 */
	private String auser_id;
	private String nick_name;
	private String head_img;
	private String user_phone;
	private String is_add;
	/**
	 * Request state is a raw string, so callers compare its text rather than a number or enum.
	 */
	private String deal_state;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getAuser_id() {
		return auser_id;
	}

	public void setAuser_id(String auser_id) {
		this.auser_id = auser_id;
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

	public String getUser_phone() {
		return user_phone;
	}

	public void setUser_phone(String user_phone) {
		this.user_phone = user_phone;
	}

	public String getIs_add() {
		return is_add;
	}

	public void setIs_add(String is_add) {
		this.is_add = is_add;
	}

	public String getDeal_state() {
		return deal_state;
	}

	public void setDeal_state(String deal_state) {
		this.deal_state = deal_state;
	}
}
