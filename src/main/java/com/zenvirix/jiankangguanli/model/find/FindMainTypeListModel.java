/*
 * Pairs an id string with a name string for one class entry; both stay null until set, and neither
 * setter checks its input.
 */
package com.zenvirix.jiankangguanli.model.find;

public class FindMainTypeListModel {
    private String news_class_id;
    private String news_class_name;

    public String getNews_class_name() {
        return news_class_name;
    }

    public void setNews_class_name(String news_class_name) {
        this.news_class_name = news_class_name;
    }

    public String getNews_class_id() {
        return news_class_id;
    }

    public void setNews_class_id(String news_class_id) {
        this.news_class_id = news_class_id;
    }
}
