/*
 * Holds one reply as six strings: a post id, two pairs of user id and nickname, and the content.
 */
package com.zenvirix.jiankangguanli.model.comunity;

/**
 * 评论的回复 实体类
 */
public class TopicCommentReplayListModel {
	private String post_id;
	private String user_id;
	private String nick_name;
	/**
	 * puser_id with pnick_name forms a second pair next to user_id with nick_name. Either pair may
	 * be null, since nothing sets them together.
	 */
	private String puser_id;
	private String pnick_name;
	private String content;

	public String getPost_id() {
		return post_id;
	}

	public void setPost_id(String post_id) {
		this.post_id = post_id;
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

	public String getPuser_id() {
		return puser_id;
	}

	public void setPuser_id(String puser_id) {
		this.puser_id = puser_id;
	}

	public String getPnick_name() {
		return pnick_name;
	}

	public void setPnick_name(String pnick_name) {
		this.pnick_name = pnick_name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
