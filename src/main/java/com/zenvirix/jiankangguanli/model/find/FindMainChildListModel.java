/*
 * Holds one item of a list of records: id, title, source, publish time, type, content, counters, a
 * link, three flag strings and a gallery of FindMainChildImgModel images. Every field except
 * isSelect and the gallery is a String that starts null. isSelect is the only int, starts at 0 and
 * carries its own annotation. Accessors read and write fields directly, with no checks or copies.
 */
package com.zenvirix.jiankangguanli.model.find;

import com.huahan.hhbaseutils.imp.Ignore;

import java.util.ArrayList;

public class FindMainChildListModel {
    private String news_id;
    private String news_title;
    private String source_address;
    private String publish_time;
    /**
     * is_top, is_hot and is_index_top are stored as text, so checks must compare strings rather
     * than test a boolean. A flag that was never set is null.
     */
    private String is_top;
    private String is_hot;
    private String is_index_top;
    private String video_img;
    private String news_type;
    private String news_content;
    private String visit_count;
    private String link_url;
    private String comment_amount;
    /**
     * Null until setNews_gallery_list runs, and the getter returns this same list rather than a
     * copy.
     */
    private ArrayList<FindMainChildImgModel> news_gallery_list;
    @Ignore
    private int isSelect = 0;

    public int getIsSelect() {
        return isSelect;
    }

    /**
     * Accepts any int with no range check, so callers decide which values they use; 0 is the
     * starting value.
     */
    public void setIsSelect(int isSelect) {
        this.isSelect = isSelect;
    }

    public ArrayList<FindMainChildImgModel> getNews_gallery_list() {
        return news_gallery_list;
    }

    /**
     * Stores the caller's list reference without copying, and null is accepted.
     */
    public void setNews_gallery_list(ArrayList<FindMainChildImgModel> news_gallery_list) {
        this.news_gallery_list = news_gallery_list;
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

    public String getIs_index_top() {
        return is_index_top;
    }

    public void setIs_index_top(String is_index_top) {
        this.is_index_top = is_index_top;
    }

    public String getIs_hot() {
        return is_hot;
    }

    public void setIs_hot(String is_hot) {
        this.is_hot = is_hot;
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

    public String getIs_top() {
        return is_top;
    }

    public void setIs_top(String is_top) {
        this.is_top = is_top;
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
}
