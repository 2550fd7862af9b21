/*
 * Holds a list of ImageUrls with the index of the image to show first. Plain getters and setters;
 * the list is stored as given.
 */
package com.zenvirix.jiankangguanli.base.brower;

import java.util.ArrayList;

public class BrowserImageSet {
    private ArrayList<ImageUrls> images;
    /**
     * Index into images; nothing here checks it against the list size.
     */
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public ArrayList<ImageUrls> getImages() {
        return images;
    }

    public void setImages(ArrayList<ImageUrls> images) {
        this.images = images;
    }
}
