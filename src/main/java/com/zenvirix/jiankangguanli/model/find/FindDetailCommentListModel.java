/*
 * Holds one news comment in flat form: author, time, text, praise state, a reply count, and the
 * p_-prefixed nickname and content. Everything is a string with plain accessors.
 */
package com.zenvirix.jiankangguanli.model.find;

/**
 * 资讯评论 实体类
 */
public class FindDetailCommentListModel {
	private String comment_id;
	private String user_id;
	private String nick_name;
	private String head_img;
	private String add_time;
	private String content;
	private String praise_count;
	/**
	 * Praise state is a string, not a boolean.
	 */
	private String is_praise;
	/**
	 * Count is text, so a value such as "12" must be parsed before use in arithmetic.
	 */
	private String comment_count;
	/**
	 * p_nick_name and p_content are held as plain text with no matching id field, so this model
	 * cannot link back to the entry they describe.
	 */
	private String p_nick_name;
	private String p_content;

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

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

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPraise_count() {
		return praise_count;
	}

	public void setPraise_count(String praise_count) {
		this.praise_count = praise_count;
	}

	public String getIs_praise() {
		return is_praise;
	}

	public void setIs_praise(String is_praise) {
		this.is_praise = is_praise;
	}

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	public String getP_nick_name() {
		return p_nick_name;
	}

	public void setP_nick_name(String p_nick_name) {
		this.p_nick_name = p_nick_name;
	}

	public String getP_content() {
		return p_content;
	}

	public void setP_content(String p_content) {
		this.p_content = p_content;
	}
}
