/*
 * Describes one topic label with its id, name, description and image, together with the
 * UserTopicListModel entries listed under that label.
 */
package com.zenvirix.jiankangguanli.model.comunity;

import java.util.ArrayList;

public class HotLabelListModel {
	private String topic_label_id;
	private String topic_label_name;
	private String label_desc;
	private String label_img;
	/**
	 * The element type is UserTopicListModel, as in TopicUserMainModel's topic_list. It is not
	 * TopTopicModel, which RecommendArticleListModel uses.
	 */
	private ArrayList<UserTopicListModel> topic_list;

	public String getTopic_label_id() {
		return topic_label_id;
	}

	public void setTopic_label_id(String topic_label_id) {
		this.topic_label_id = topic_label_id;
	}

	public String getTopic_label_name() {
		return topic_label_name;
	}

	public void setTopic_label_name(String topic_label_name) {
		this.topic_label_name = topic_label_name;
	}

	public String getLabel_desc() {
		return label_desc;
	}

	public void setLabel_desc(String label_desc) {
		this.label_desc = label_desc;
	}

	public String getLabel_img() {
		return label_img;
	}

	public void setLabel_img(String label_img) {
		this.label_img = label_img;
	}

	public ArrayList<UserTopicListModel> getTopic_list() {
		return topic_list;
	}

	public void setTopic_list(ArrayList<UserTopicListModel> topic_list) {
		this.topic_list = topic_list;
	}
}
