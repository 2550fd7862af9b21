/*
 * Describes one topic class with its id, name, abstract text and big image, followed by the
 * TopTopicModel entries that belong to it.
 */
package com.zenvirix.jiankangguanli.model.comunity;

import java.util.ArrayList;

public class RecommendArticleListModel {
	private String topic_class_id;
	private String topic_class_name;
	private String topic_class_abstract;
	private String big_img;
	/**
	 * Uses the same TopTopicModel elements as ComunityHomeModel's top_topic_list, so one element
	 * type covers both lists.
	 */
	private ArrayList<TopTopicModel> topic_list;

	public String getTopic_class_id() {
		return topic_class_id;
	}

	public void setTopic_class_id(String topic_class_id) {
		this.topic_class_id = topic_class_id;
	}

	public String getTopic_class_name() {
		return topic_class_name;
	}

	public void setTopic_class_name(String topic_class_name) {
		this.topic_class_name = topic_class_name;
	}

	public String getTopic_class_abstract() {
		return topic_class_abstract;
	}

	public void setTopic_class_abstract(String topic_class_abstract) {
		this.topic_class_abstract = topic_class_abstract;
	}

	public String getBig_img() {
		return big_img;
	}

	public void setBig_img(String big_img) {
		this.big_img = big_img;
	}

	public ArrayList<TopTopicModel> getTopic_list() {
		return topic_list;
	}

	public void setTopic_list(ArrayList<TopTopicModel> topic_list) {
		this.topic_list = topic_list;
	}
}
