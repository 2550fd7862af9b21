/*
 * Small class entry with a label id, a big image and a class name. Its id field is topic_label_id,
 * not the topic_class_id of RecommendArticleListModel.
 */
package com.zenvirix.jiankangguanli.model.comunity;

public class RecommendClassModel {
	private String topic_label_id;
	private String big_img;
	private String topic_class_name;

	public String getTopic_label_id() {
		return topic_label_id;
	}

	public void setTopic_label_id(String topic_label_id) {
		this.topic_label_id = topic_label_id;
	}

	public String getBig_img() {
		return big_img;
	}

	public void setBig_img(String big_img) {
		this.big_img = big_img;
	}

	public String getTopic_class_name() {
		return topic_class_name;
	}

	public void setTopic_class_name(String topic_class_name) {
		this.topic_class_name = topic_class_name;
	}

}
