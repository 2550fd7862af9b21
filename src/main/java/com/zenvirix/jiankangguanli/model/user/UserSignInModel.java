/*
 * Result of a sign-in tap: the points granted, a QR image address, a welfare image and its detail
 * text. All four are Strings with plain accessors and no checks, so a field that was never set
 * reads as null.
 */
package com.zenvirix.jiankangguanli.model.user;

/**
 * 
 * 用户点击签到 实体类
 */
public class UserSignInModel {
	// 签到赠送积分
	private String gift_point;
	// 签到二维码图片地址
	private String qr_code;
	// 签到福利图片
	private String sign_in_img;
	// 签到福利详情
	private String sign_in_content;

	public String getGift_point() {
		return gift_point;
	}

	public void setGift_point(String gift_point) {
		this.gift_point = gift_point;
	}

	public String getQr_code() {
		return qr_code;
	}

	public void setQr_code(String qr_code) {
		this.qr_code = qr_code;
	}

	public String getSign_in_img() {
		return sign_in_img;
	}

	public void setSign_in_img(String sign_in_img) {
		this.sign_in_img = sign_in_img;
	}

	public String getSign_in_content() {
		return sign_in_content;
	}

	public void setSign_in_content(String sign_in_content) {
		this.sign_in_content = sign_in_content;
	}

}
