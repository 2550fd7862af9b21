/*
 * Holds one entry of a user's comment list, pairing comment fields with topic fields. All twelve
 * fields are strings with plain accessors and no checks.
 */
package com.zenvirix.jiankangguanli.model.comunity;

/**
 * 我的评论 实体类
 */
public class TopicCommentModel {
	private String comment_id;
	private String topic_id;
	private String user_id;
	/**
	 * post_id sits beside comment_id and topic_id. The model never links or checks these ids
	 * against each other, so callers must choose the right one.
	 */
	private String post_id;
	/**
	 * Named head_image here, while sibling models use head_img, so code reading both must use each
	 * class's own accessor.
	 */
	private String head_image;
	/**
	 * comment_nick_name and publish_user_name are two separate names and may differ.
	 */
	private String comment_nick_name;
	private String publish_user_name;
	private String publish_time;
	private String content;
	/**
	 * Kept in a field separate from content, so updating one never touches the other.
	 */
	private String topic_content;
	private String thumb_img;
	/**
	 * Praise state as a string, not a boolean.
	 */
	private String is_praise;

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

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

	public String getPost_id() {
		return post_id;
	}

	public void setPost_id(String post_id) {
		this.post_id = post_id;
	}

	public String getHead_image() {
		return head_image;
	}

	public void setHead_image(String head_image) {
		this.head_image = head_image;
	}

	public String getComment_nick_name() {
		return comment_nick_name;
	}

	public void setComment_nick_name(String comment_nick_name) {
		this.comment_nick_name = comment_nick_name;
	}

	public String getPublish_user_name() {
		return publish_user_name;
	}

	public void setPublish_user_name(String publish_user_name) {
		this.publish_user_name = publish_user_name;
	}

	public String getPublish_time() {
		return publish_time;
	}

	public void setPublish_time(String publish_time) {
		this.publish_time = publish_time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTopic_content() {
		return topic_content;
	}

	public void setTopic_content(String topic_content) {
		this.topic_content = topic_content;
	}

	public String getThumb_img() {
		return thumb_img;
	}

	public void setThumb_img(String thumb_img) {
		this.thumb_img = thumb_img;
	}

	public String getIs_praise() {
		return is_praise;
	}

	public void setIs_praise(String is_praise) {
		this.is_praise = is_praise;
	}
}
