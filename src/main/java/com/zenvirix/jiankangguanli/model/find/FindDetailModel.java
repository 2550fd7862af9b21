/*
 * Carries one detail record as plain fields: id, title, source, publish time, type, content,
 * counters, URLs, share texts and a collect flag, plus two nested lists. Every field except the
 * two lists is a String, including counts such as visit_count and comment_amount, so callers parse
 * any number or flag themselves. Fields never set stay null. The gallery list holds
 * FindDetailDescModel entries and the comment list holds FindDetailCommentListModel entries. Each
 * accessor reads or writes its field directly, with no validation and no copying.
 */
package com.zenvirix.jiankangguanli.model.find;

import java.util.ArrayList;

public class FindDetailModel {
    private String news_id;
    private String news_title;
    private String source_address;
    private String publish_time;
    private String video_img;
    private String is_service;
    private String news_type;
    private String news_content;
    /**
     * Counts are kept as text. For example, visit_count "120" must be parsed before any
     * arithmetic, and Integer.parseInt throws on a null or non-numeric value.
     */
    private String visit_count;
    private String link_url;
    private String comment_amount;
    private String detail_url;
    /**
     * Null until setNews_comment_list is called, because no empty list is created by default, so
     * code that iterates over it must check for null first.
     */
    private ArrayList<FindDetailCommentListModel> news_comment_list;
    /**
     * Like the comment list, this is null by default until setNews_gallery_list assigns it.
     */
    private ArrayList<FindDetailDescModel> news_gallery_list;
    private String share_url;
    private String share_title;
    private String share_content;
    /**
     * Stored as the raw string it was set to; this class fixes no set of allowed values, so
     * compare it as text and allow for null.
     */
    private String is_collect;

    public String getIs_collect() {
        return is_collect;
    }

    public void setIs_collect(String is_collect) {
        this.is_collect = is_collect;
    }

    public String getShare_content() {
        return share_content;
    }

    public void setShare_content(String share_content) {
        this.share_content = share_content;
    }

    public String getShare_title() {
        return share_title;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getDetail_url() {
        return detail_url;
    }

    public void setDetail_url(String detail_url) {
        this.detail_url = detail_url;
    }

    public String getComment_amount() {
        return comment_amount;
    }

    public void setComment_amount(String comment_amount) {
        this.comment_amount = comment_amount;
    }

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }

    public String getNews_content() {
        return news_content;
    }

    public void setNews_content(String news_content) {
        this.news_content = news_content;
    }

    public String getVisit_count() {
        return visit_count;
    }

    public void setVisit_count(String visit_count) {
        this.visit_count = visit_count;
    }

    public String getIs_service() {
        return is_service;
    }

    public void setIs_service(String is_service) {
        this.is_service = is_service;
    }

    public String getNews_type() {
        return news_type;
    }

    public void setNews_type(String news_type) {
        this.news_type = news_type;
    }

    public String getVideo_img() {
        return video_img;
    }

    public void setVideo_img(String video_img) {
        this.video_img = video_img;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    public String getSource_address() {
        return source_address;
    }

    public void setSource_address(String source_address) {
        this.source_address = source_address;
    }

    public String getNews_title() {
        return news_title;
    }

    public void setNews_title(String news_title) {
        this.news_title = news_title;
    }

    public String getNews_id() {
        return news_id;
    }

    public void setNews_id(String news_id) {
        this.news_id = news_id;
    }

    /**
     * Returns the stored list itself, so adding or removing items through the result changes this
     * model's data.
     */
    public ArrayList<FindDetailCommentListModel> getNews_comment_list() {
        return news_comment_list;
    }

    /**
     * Keeps the caller's list reference as is, so later changes the caller makes to that list show
     * up here too.
     */
    public void setNews_comment_list(ArrayList<FindDetailCommentListModel> news_comment_list) {
        this.news_comment_list = news_comment_list;
    }

    public ArrayList<FindDetailDescModel> getNews_gallery_list() {
        return news_gallery_list;
    }

    public void setNews_gallery_list(ArrayList<FindDetailDescModel> news_gallery_list) {
        this.news_gallery_list = news_gallery_list;
    }
}
