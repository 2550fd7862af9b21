/*
 * Groups the four lists of the community home: recommended articles, hot labels, recommended
 * classes and top topics. Each is a typed ArrayList that is stored and returned by reference, with
 * no copying or defaulting.
 */
package com.zenvirix.jiankangguanli.model.comunity;

import java.util.ArrayList;

public class ComunityHomeModel {
	/**
	 * Each list stays null until its setter is called. Callers must therefore test for null as
	 * well as for emptiness before iterating.
	 */
	private ArrayList<RecommendArticleModel> recommend_article_list;
	private ArrayList<HotLabelModel> hot_label_list;
	private ArrayList<RecommendClassModel> recommend_class_list;
	private ArrayList<TopTopicModel> top_topic_list;

	public ArrayList<RecommendArticleModel> getRecommend_article_list() {
		return recommend_article_list;
	}

	public void setRecommend_article_list(ArrayList<RecommendArticleModel> recommend_article_list) {
		this.recommend_article_list = recommend_article_list;
	}

	public ArrayList<HotLabelModel> getHot_label_list() {
		return hot_label_list;
	}

	public void setHot_label_list(ArrayList<HotLabelModel> hot_label_list) {
		this.hot_label_list = hot_label_list;
	}

	public ArrayList<RecommendClassModel> getRecommend_class_list() {
		return recommend_class_list;
	}

	public void setRecommend_class_list(ArrayList<RecommendClassModel> recommend_class_list) {
		this.recommend_class_list = recommend_class_list;
	}

	public ArrayList<TopTopicModel> getTop_topic_list() {
		return top_topic_list;
	}

	public void setTop_topic_list(ArrayList<TopTopicModel> top_topic_list) {
		this.top_topic_list = top_topic_list;
	}
}
