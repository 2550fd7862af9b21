/*
 * Holds one user entry of a friend list. It stores an id, nickname, head image, praise count, step
 * number, remarks, and the is_praise and is_follow flags, all as strings with plain getters and
 * setters. No value is converted or checked.
 */
package com.zenvirix.jiankangguanli.model.chat;

public class FriendListMyModel {
	private String puser_id;
	private String nick_name;
	private String head_img;
	/**
	 * praise_count and step_number are strings. Any arithmetic, such as adding one to the praise
	 * count, must parse them first and write the result back as a String.
	 */
	private String praise_count;
	private String step_number;
	private String remarks;
	/**
	 * is_praise and is_follow are strings, not booleans. The code defines no values for them, so
	 * readers must compare against whatever the data source supplies.
	 */
	private String is_praise;
	private String is_follow;
	
	public String getIs_praise() {
		return is_praise;
	}
	public void setIs_praise(String is_praise) {
		this.is_praise = is_praise;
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
	public String getPraise_count() {
		return praise_count;
	}
	public void setPraise_count(String praise_count) {
		this.praise_count = praise_count;
	}
	public String getStep_number() {
		return step_number;
	}
	public void setStep_number(String step_number) {
		this.step_number = step_number;
	}
	public String getRemarks() {
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	public String getIs_follow() {
		return is_follow;
	}
	public void setIs_follow(String is_follow) {
		this.is_follow = is_follow;
	}

	public String getPuser_id() {
		return puser_id;
	}
	public void setPuser_id(String puser_id) {
		this.puser_id = puser_id;
	}
}
