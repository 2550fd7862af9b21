/*
 * Holds the personal center header: nickname, head image, point balance and a consumer phone
 * number, all as strings.
 */
package com.zenvirix.jiankangguanli.model.user;

/**
 * 个人中心 实体类
 */
public class UserCenterModel {
	private String nick_name;
	private String head_img;
	/**
	 * Point balance is text, so parse it before comparing or adding.
	 */
	private String point;
	private String consumer_tel;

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

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getConsumer_tel() {
		return consumer_tel;
	}

	public void setConsumer_tel(String consumer_tel) {
		this.consumer_tel = consumer_tel;
	}
}
