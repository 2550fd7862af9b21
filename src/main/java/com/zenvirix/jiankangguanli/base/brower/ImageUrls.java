/*
 * Mutable holder of thumbnail, big and source image URLs. It is serializable and usable through
 * both BrowserImage and HHSmallBigImageImp, where the default image is the thumbnail.
 */
package com.zenvirix.jiankangguanli.base.brower;

import com.huahan.hhbaseutils.imp.HHSmallBigImageImp;

import java.io.Serializable;

public class ImageUrls implements HHSmallBigImageImp, BrowserImage, Serializable {
    /**
     * All three start as empty strings, so the getters return null only if a setter was given
     * null.
     */
    private String thumb_img_url = "", big_img_url = "", source_img_url = "";

    /**
     * Writes the same three keys that ImageBrowerDataActivity parses; values are inserted verbatim
     * between quotes.
     */
    public String toJson() {
        return "{\"thumb_img_url\":\"" + thumb_img_url
                + "\",\"big_img_url\":\"" + big_img_url + "\",\"source_img_url\":\"" + source_img_url + "\"}";
    }

    @Override
    public String getDefaultImage() {
        return this.thumb_img_url;
    }

    @Override
    public String getBigImage() {
        return this.big_img_url;
    }

    public String getThumb_img_url() {
        return thumb_img_url;
    }

    public void setThumb_img_url(String thumb_img_url) {
        this.thumb_img_url = thumb_img_url;
    }

    public String getBig_img_url() {
        return big_img_url;
    }

    public void setBig_img_url(String big_img_url) {
        this.big_img_url = big_img_url;
    }

    public String getSource_img_url() {
        return source_img_url;
    }

    public void setSource_img_url(String source_img_url) {
        this.source_img_url = source_img_url;
    }

    @Override
    public String getThumbImage() {
        return thumb_img_url;
    }

    @Override
    public String getSourceImage() {
        return source_img_url;
    }

}
