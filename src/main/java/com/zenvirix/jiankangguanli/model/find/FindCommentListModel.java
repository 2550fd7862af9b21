/*
 * Holds one comment on a news item with author, time, text, praise state and a nested list of
 * FindDetailCommentListModel entries. All scalars are strings, and the nested list is stored and
 * returned as the same reference, never copied.
 */
package com.zenvirix.jiankangguanli.model.find;

import java.util.ArrayList;

/**
 * 资讯评论详情 实体类
 */
public class FindCommentListModel {
	private String comment_id;
	/**
	 * Links the comment to its news item; nothing here checks it against the nested entries.
	 */
	private String news_id;
	private String user_id;
	private String nick_name;
	private String head_img;
	private String add_time;
	private String content;
	private String praise_count;
	/**
	 * Praise state is a string flag compared as text.
	 */
	private String is_praise;
	/**
	 * May be null until set, which a reader must tell apart from an empty list. Changing the
	 * returned list changes this model.
	 */
	private ArrayList<FindDetailCommentListModel> comment_list;

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public String getNews_id() {
		return news_id;
	}

	public void setNews_id(String news_id) {
		this.news_id = news_id;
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

	public ArrayList<FindDetailCommentListModel> getComment_list() {
		return comment_list;
	}

	public void setComment_list(ArrayList<FindDetailCommentListModel> comment_list) {
		this.comment_list = comment_list;
	}
}
