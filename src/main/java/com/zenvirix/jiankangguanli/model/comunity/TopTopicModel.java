/*
 * Holds one pinned topic's summary: id, image, text, and its praise and comment counts.
 */
package com.zenvirix.jiankangguanli.model.comunity;

/**
 * 置顶话题 实体类
 */
public class TopTopicModel {
	private String topic_id;
	private String recommend_img;
	private String topic_content;
	/**
	 * Counts are strings, so a caller must parse them before doing arithmetic. As text "10" sorts
	 * before "9".
	 */
	private String praise_count;
	private String comment_count;

	public String getTopic_id() {
		return topic_id;
	}

	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}

	public String getRecommend_img() {
		return recommend_img;
	}

	public void setRecommend_img(String recommend_img) {
		this.recommend_img = recommend_img;
	}

	public String getTopic_content() {
		return topic_content;
	}

	public void setTopic_content(String topic_content) {
		this.topic_content = topic_content;
	}

	public String getPraise_count() {
		return praise_count;
	}

	public void setPraise_count(String praise_count) {
		this.praise_count = praise_count;
	}

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}
}
