/*
 * Holds one image entry of FindMainChildListModel's gallery: a description and two image strings.
 * It has the same shape as FindDetailDescModel but is a separate type, so the two cannot be
 * swapped in typed lists.
 */
package com.zenvirix.jiankangguanli.model.find;

public class FindMainChildImgModel {
    private String img_desc;
    private String big_img;
    private String thumb_img;

    public String getImg_desc() {
        return img_desc;
    }

    public void setImg_desc(String img_desc) {
        this.img_desc = img_desc;
    }

    public String getBig_img() {
        return big_img;
    }

    public void setBig_img(String big_img) {
        this.big_img = big_img;
    }

    public String getThumb_img() {
        return thumb_img;
    }

    public void setThumb_img(String thumb_img) {
        this.thumb_img = thumb_img;
    }
}
