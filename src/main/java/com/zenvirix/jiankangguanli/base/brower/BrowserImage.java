/*
 * Contract for an image offered as three URL strings: thumbnail, large and source.
 */
package com.zenvirix.jiankangguanli.base.brower;

public interface BrowserImage {
    /**
     * get thumb image url
     */
    public String getThumbImage();

    /**
     * get big url
     */
    public String getBigImage();

    /**
     * get source image url
     */
    public String getSourceImage();
}
