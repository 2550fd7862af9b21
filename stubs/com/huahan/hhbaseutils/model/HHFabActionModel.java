package com.huahan.hhbaseutils.model;

/** Stand-in for the huahan framework's model of one action of the image browser's FAB toolbar. */
public class HHFabActionModel {

    private final int imageID;
    private final String title;

    public HHFabActionModel(int imageID, String title) {
        this.imageID = imageID;
        this.title = title;
    }

    public int getImageID() {
        return imageID;
    }

    public String getTitle() {
        return title;
    }
}
