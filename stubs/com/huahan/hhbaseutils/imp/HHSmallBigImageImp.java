package com.huahan.hhbaseutils.imp;

import java.io.Serializable;

/** Stand-in for the huahan framework's image with thumb, big and source URLs (for its image browser). */
public interface HHSmallBigImageImp extends Serializable {
    String getDefaultImage();

    String getThumbImage();

    String getBigImage();

    String getSourceImage();
}
