/*
 * Light label entry with only an id, an image and a name. These are the same three label fields
 * HotLabelListModel has, without its description or topic list.
 */
package com.zenvirix.jiankangguanli.model.comunity;

public class HotLabelModel {
	private String topic_label_id;
	private String label_img;
	private String topic_label_name;

	public String getTopic_label_id() {
		return topic_label_id;
	}

	public void setTopic_label_id(String topic_label_id) {
		this.topic_label_id = topic_label_id;
	}

	public String getLabel_img() {
		return label_img;
	}

	public void setLabel_img(String label_img) {
		this.label_img = label_img;
	}

	public String getTopic_label_name() {
		return topic_label_name;
	}

	public void setTopic_label_name(String topic_label_name) {
		this.topic_label_name = topic_label_name;
	}
}
