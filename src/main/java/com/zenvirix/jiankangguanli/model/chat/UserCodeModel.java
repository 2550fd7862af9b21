/*
 * Carries a nickname, head image, QR code and recommend code as plain strings, set and read
 * without checks.
 */
package com.zenvirix.jiankangguanli.model.chat;

/**
 * 我的二维码 实体类
 */
public class UserCodeModel {
	private String nick_name;
	private String head_img;
	/**
	 * Held as an opaque string; nothing here decodes or renders it.
	 */
	private String qr_code;
	private String recommend_code;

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

	public String getQr_code() {
		return qr_code;
	}

	public void setQr_code(String qr_code) {
		this.qr_code = qr_code;
	}

	public String getRecommend_code() {
		return recommend_code;
	}

	public void setRecommend_code(String recommend_code) {
		this.recommend_code = recommend_code;
	}
}
