/*
 * Holds one topic row for a list: author fields, the topic text, an image gallery, video fields,
 * and visit, comment and praise counts with a praise flag. Scalars are strings, and the gallery
 * list is shared by reference.
 */
package com.zenvirix.jiankangguanli.model.comunity;

import java.util.ArrayList;

/**
 * 话题列表 实体类
 */
public class UserTopicListModel {
	private String topic_id;
	private String user_id;
	private String nick_name;
	private String head_img;
	private String publish_time;
	private String topic_content;
	/**
	 * Named gallery_list here but topic_gallery_list in TopicInfoModel, though both hold
	 * TopicGalleryModel, so copying between them needs the right pair of accessors.
	 */
	private ArrayList<TopicGalleryModel> gallery_list;
	/**
	 * Stored alongside the gallery. Nothing here makes video and gallery exclusive, so both may be
	 * set.
	 */
	private String video_url;
	private String video_img;
	/**
	 * Counts are text, and "100" compares below "99" as strings, so parse them before sorting or
	 * adding.
	 */
	private String visit_count;
	private String comment_count;
	private String praise_count;
	/**
	 * Praise flag as a string. Setting it does not touch praise_count, which callers must adjust
	 * themselves.
	 */
	private String is_praise;

	public String getTopic_id() {
		return topic_id;
	}

	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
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

	public String getPublish_time() {
		return publish_time;
	}

	public void setPublish_time(String publish_time) {
		this.publish_time = publish_time;
	}

	public String getTopic_content() {
		return topic_content;
	}

	public void setTopic_content(String topic_content) {
		this.topic_content = topic_content;
	}

	public ArrayList<TopicGalleryModel> getGallery_list() {
		return gallery_list;
	}

	public void setGallery_list(ArrayList<TopicGalleryModel> gallery_list) {
		this.gallery_list = gallery_list;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public String getVideo_img() {
		return video_img;
	}

	public void setVideo_img(String video_img) {
		this.video_img = video_img;
	}

	public String getVisit_count() {
		return visit_count;
	}

	public void setVisit_count(String visit_count) {
		this.visit_count = visit_count;
	}

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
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
}
