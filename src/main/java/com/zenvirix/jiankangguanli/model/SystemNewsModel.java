/*
 * Holds one system message as eight string fields that are set and read through plain accessors,
 * with no validation or conversion.
 */
package com.zenvirix.jiankangguanli.model;

/**
 * 系统消息 实体类
 */
public class SystemNewsModel {
	private String info_id;
	/**
	 * Kept as a string, so any test against a type code must be a string comparison.
	 */
	private String type;
	private String info_url;
	private String title;
	private String content;
	private String type_img;
	/**
	 * Read state is a string rather than a boolean, so callers must compare its text themselves.
	 */
	private String is_read;
	/**
	 * Time is stored as text and never parsed here, so ordering by it is text ordering unless a
	 * caller converts it.
	 */
	private String add_time;

	public String getInfo_id() {
		return info_id;
	}

	public void setInfo_id(String info_id) {
		this.info_id = info_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getInfo_url() {
		return info_url;
	}

	public void setInfo_url(String info_url) {
		this.info_url = info_url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType_img() {
		return type_img;
	}

	public void setType_img(String type_img) {
		this.type_img = type_img;
	}

	public String getIs_read() {
		return is_read;
	}

	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
}
