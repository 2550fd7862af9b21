package com.huahan.hhbaseutils.imp;

import com.huahan.hhbaseutils.model.HHSelectPhotoHolder;

/** Stand-in for the huahan framework's click callback of a photo/video grid cell. */
public interface OnItemClickListener {

    void onItemClicked(HHSelectPhotoHolder holder, int position);
}
