package com.huahan.hhbaseutils.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Stand-in for the huahan framework's share content (owner: callers; written by pages for
 * HHShareActivity, TEAM.md rule 5). Serializable for intent extras; the bitmap is not carried.
 */
public class HHShareModel implements Serializable {

    private String title;
    private String description;
    private String linkUrl;
    private String imageUrl;
    private transient Bitmap thumpBitmap;
    /** 0: a web page (the link); 1: the bitmap as an image. */
    private int wxShareType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Bitmap getThumpBitmap() {
        return thumpBitmap;
    }

    public void setThumpBitmap(Bitmap thumpBitmap) {
        this.thumpBitmap = thumpBitmap;
    }

    public int getWxShareType() {
        return wxShareType;
    }

    public void setWxShareType(int wxShareType) {
        this.wxShareType = wxShareType;
    }
}
