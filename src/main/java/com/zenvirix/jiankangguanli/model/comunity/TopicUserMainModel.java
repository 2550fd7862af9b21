/*
 * Holds one user's topic page. It stores an id, nickname, head image, signature and background
 * image, the fans and focus counts, the is_focus flag, an unread count, and that user's topics as
 * UserTopicListModel entries. Every value is a String or a list stored exactly as set, and nothing
 * is derived or checked.
 */
package com.zenvirix.jiankangguanli.model.comunity;

import java.util.ArrayList;

public class TopicUserMainModel {
	private String user_id;
	private String nick_name;
	private String head_img;
	private String signature;
	private String back_ground_img;
	/**
	 * The counts are strings. Converting them with Integer.parseInt throws NumberFormatException
	 * on null or non-numeric text, so guard before parsing.
	 */
	private String fans_count;
	private String focus_count;
	/**
	 * is_focus is a string flag, and this class defines no values for it. Readers must compare
	 * against whatever values the source supplies.
	 */
	private String is_focus;
	private String no_read_count;
	/**
	 * Held by reference: setTopic_list stores the given list and getTopic_list returns it
	 * unchanged. It is null if never set.
	 */
	private ArrayList<UserTopicListModel> topic_list;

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

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getBack_ground_img() {
		return back_ground_img;
	}

	public void setBack_ground_img(String back_ground_img) {
		this.back_ground_img = back_ground_img;
	}

	public String getFans_count() {
		return fans_count;
	}

	public void setFans_count(String fans_count) {
		this.fans_count = fans_count;
	}

	public String getFocus_count() {
		return focus_count;
	}

	public void setFocus_count(String focus_count) {
		this.focus_count = focus_count;
	}

	public String getIs_focus() {
		return is_focus;
	}

	public void setIs_focus(String is_focus) {
		this.is_focus = is_focus;
	}

	public String getNo_read_count() {
		return no_read_count;
	}

	public void setNo_read_count(String no_read_count) {
		this.no_read_count = no_read_count;
	}

	public ArrayList<UserTopicListModel> getTopic_list() {
		return topic_list;
	}

	public void setTopic_list(ArrayList<UserTopicListModel> topic_list) {
		this.topic_list = topic_list;
	}
}
