package com.huahan.hhbaseutils.model;

/** Stand-in for the huahan framework's model of one video found on the device. */
public class HHSystemVideoModel {

    private final String filePath;
    private final String thumbImage;
    private boolean select;

    public HHSystemVideoModel(String filePath, String thumbImage) {
        this.filePath = filePath;
        this.thumbImage = thumbImage;
    }

    public String getFilePath() {
        return filePath;
    }

    /** A thumbnail URL or path; null when the file itself is the preview. */
    public String getThumbImage() {
        return thumbImage;
    }

    public boolean isSelect() {
        return select;
    }
}
