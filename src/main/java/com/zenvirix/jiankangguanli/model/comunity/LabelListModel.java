/*
 * Holds a topic label name with an int type, which starts at 0 if never set.
 */
package com.zenvirix.jiankangguanli.model.comunity;

/**
 * 推荐标签 实体类
 */
public class LabelListModel {
	private String topic_label_name;
	/**
	 * A primitive int, so unlike the name it can never be null.
	 */
	private int type;

	public String getTopic_label_name() {
		return topic_label_name;
	}

	public void setTopic_label_name(String topic_label_name) {
		this.topic_label_name = topic_label_name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
