/*
 * Holds one user in a fans or following list with id, nickname, head image, signature and follow
 * state, all as strings.
 */
package com.zenvirix.jiankangguanli.model.comunity;

/**
 * 粉丝和关注 实体类
 */
public class UserFansModel {
	/**
	 * The id field is puser_id, not user_id as in sibling models, so shared code must call this
	 * getter.
	 */
	private String puser_id;
	private String nick_name;
	private String head_img;
	private String signature;
	/**
	 * Follow state is a string flag rather than a boolean.
	 */
	private String is_follow;

	public String getPuser_id() {
		return puser_id;
	}

	public void setPuser_id(String puser_id) {
		this.puser_id = puser_id;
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

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getIs_follow() {
		return is_follow;
	}

	public void setIs_follow(String is_follow) {
		this.is_follow = is_follow;
	}
}
