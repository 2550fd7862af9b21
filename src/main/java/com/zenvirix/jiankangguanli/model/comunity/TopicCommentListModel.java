/*
 * Holds one topic comment together with its images and its replies, so a comment row can be drawn
 * from a single object. Both nested lists are stored and handed back by reference, never copied,
 * and stay null until set. Counts and flags are strings, like every other scalar field here.
 */
package com.zenvirix.jiankangguanli.model.comunity;

import java.util.ArrayList;

/**
 * 话题评论 实体类
 */
public class TopicCommentListModel {
	private String comment_id;
	private String user_id;
	private String nick_name;
	private String head_img;
	private String add_time;
	private String content;
	private String praise_count;
	/**
	 * Praise state is a string flag, not a boolean, so callers compare its text.
	 */
	private String is_praise;
	/**
	 * A count kept as text; parse it before adding, because string concatenation of "9" and 1
	 * gives "91".
	 */
	private String comment_count;
	/**
	 * puser_id and pnick_name name a second user alongside user_id and nick_name. They are set
	 * independently and may be null.
	 */
	private String puser_id;
	private String pnick_name;
	/**
	 * Images attached to the comment; a null list and an empty list are different states to a
	 * reader.
	 */
	private ArrayList<TopicGalleryModel> comment_gallery_list;
	/**
	 * The getter returns this same list, so adding a reply to it changes this model.
	 */
	private ArrayList<TopicCommentReplayListModel> comment_reply_list;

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

	public ArrayList<TopicGalleryModel> getComment_gallery_list() {
		return comment_gallery_list;
	}

	public void setComment_gallery_list(ArrayList<TopicGalleryModel> comment_gallery_list) {
		this.comment_gallery_list = comment_gallery_list;
	}

	public ArrayList<TopicCommentReplayListModel> getComment_reply_list() {
		return comment_reply_list;
	}

	public void setComment_reply_list(ArrayList<TopicCommentReplayListModel> comment_reply_list) {
		this.comment_reply_list = comment_reply_list;
	}
}
