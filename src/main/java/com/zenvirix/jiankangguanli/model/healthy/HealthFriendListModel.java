/*
 * Holds one row of a health score ranking: user fields, score, praise count, and follow and praise
 * flags, all as strings.
 */
package com.zenvirix.jiankangguanli.model.healthy;

/**
 * 健康值排行 实体类
 */
public class HealthFriendListModel {
	private String user_id;
	private String nick_name;
	private String head_img;
	/**
	 * Score is text, so ranking by it needs parsing first; as strings "85" sorts above "100".
	 */
	private String health_score;
	private String praise_num;
	/**
	 * These flags are strings compared as text, and neither is kept in step with praise_num here.
	 */
	private String is_follow;
	private String is_praise;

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

	public String getHead_img() {
		return head_img;
	}

	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}

	public String getHealth_score() {
		return health_score;
	}

	public void setHealth_score(String health_score) {
		this.health_score = health_score;
	}

	public String getPraise_num() {
		return praise_num;
	}

	public void setPraise_num(String praise_num) {
		this.praise_num = praise_num;
	}

	public String getIs_follow() {
		return is_follow;
	}

	public void setIs_follow(String is_follow) {
		this.is_follow = is_follow;
	}

	public String getIs_praise() {
		return is_praise;
	}

	public void setIs_praise(String is_praise) {
		this.is_praise = is_praise;
	}
}
