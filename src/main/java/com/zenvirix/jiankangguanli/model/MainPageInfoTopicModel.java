/*
 * Carries one recommended main-page topic as a topic id plus an image string, both plain strings
 * with no checks.
 */
package com.zenvirix.jiankangguanli.model;

/**
 * 首页推荐话题 实体类
 */
public class MainPageInfoTopicModel {
	private String topic_id;
	private String recommend_img;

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
}
