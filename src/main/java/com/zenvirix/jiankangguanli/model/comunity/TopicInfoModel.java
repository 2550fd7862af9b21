/*
 * Holds the full detail of one topic: author fields, counts, praise, follow and collect flags, a
 * content URL, an image gallery, video fields and share text. Every scalar is a string, and the
 * gallery list is kept by reference rather than copied.
 */
package com.zenvirix.jiankangguanli.model.comunity;

import java.util.ArrayList;

/**
 * 话题详情 实体类
 */
public class TopicInfoModel {
	private String topic_id;
	private String user_id;
	private String nick_name;
	private String head_img;
	private String publish_time;
	/**
	 * is_focus, is_praise and is_collect are string flags. Each must be compared as text, and none
	 * is tied to its count field here.
	 */
	private String is_focus;
	/**
	 * Counts are strings. To show a praise going from "9" to 10, a caller must parse, add 1 and
	 * store "10" back, since nothing here keeps count and flag in step.
	 */
	private String praise_count;
	private String is_praise;
	private String collect_count;
	private String is_collect;
	private String comment_count;
	/**
	 * A URL string for the content rather than the content itself; nothing here fetches it.
	 */
	private String topic_content_url;
	/**
	 * Returned by reference from the getter, so a caller that changes it changes this model; it
	 * may be null until set.
	 */
	private ArrayList<TopicGalleryModel> topic_gallery_list;
	/**
	 * video_url and video_img are independent, so either can be null while the other is set.
	 */
	private String video_url;
	private String video_img;
	/**
	 * The three share fields are stored as given and are not derived from topic data here.
	 */
	private String share_title;
	private String share_content;
	private String share_url;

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

	public String getIs_focus() {
		return is_focus;
	}

	public void setIs_focus(String is_focus) {
		this.is_focus = is_focus;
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

	public String getCollect_count() {
		return collect_count;
	}

	public void setCollect_count(String collect_count) {
		this.collect_count = collect_count;
	}

	public String getIs_collect() {
		return is_collect;
	}

	public void setIs_collect(String is_collect) {
		this.is_collect = is_collect;
	}

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	public String getTopic_content_url() {
		return topic_content_url;
	}

	public void setTopic_content_url(String topic_content_url) {
		this.topic_content_url = topic_content_url;
	}

	public ArrayList<TopicGalleryModel> getTopic_gallery_list() {
		return topic_gallery_list;
	}

	public void setTopic_gallery_list(ArrayList<TopicGalleryModel> topic_gallery_list) {
		this.topic_gallery_list = topic_gallery_list;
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

	public String getShare_title() {
		return share_title;
	}

	public void setShare_title(String share_title) {
		this.share_title = share_title;
	}

	public String getShare_content() {
		return share_content;
	}

	public void setShare_content(String share_content) {
		this.share_content = share_content;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}
}
