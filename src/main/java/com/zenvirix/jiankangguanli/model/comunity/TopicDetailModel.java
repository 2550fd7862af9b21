/*
 * Holds a topic's detail: one TopicInfoModel marked with the library's @InstanceModel annotation,
 * and the list of TopicCommentListModel comments.
 */
package com.zenvirix.jiankangguanli.model.comunity;

import com.huahan.hhbaseutils.imp.InstanceModel;

import java.util.ArrayList;

public class TopicDetailModel {
	@InstanceModel
	private TopicInfoModel topic_info;
	/**
	 * Null until set. The getter returns this same list reference rather than a copy.
	 */
	private ArrayList<TopicCommentListModel> topic_comment_list;

	public TopicInfoModel getTopic_info() {
		return topic_info;
	}

	public void setTopic_info(TopicInfoModel topic_info) {
		this.topic_info = topic_info;
	}

	public ArrayList<TopicCommentListModel> getTopic_comment_list() {
		return topic_comment_list;
	}

	public void setTopic_comment_list(ArrayList<TopicCommentListModel> topic_comment_list) {
		this.topic_comment_list = topic_comment_list;
	}
}
