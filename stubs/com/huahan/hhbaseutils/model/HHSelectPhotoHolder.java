package com.huahan.hhbaseutils.model;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.zenvirix.jiankangguanli.R;

/** Stand-in for the huahan framework's view holder of one cell of the photo/video grid (layout hh_item_select_photo). */
public class HHSelectPhotoHolder extends RecyclerView.ViewHolder {

    public View view;
    public ImageView photoImageView;
    public ImageView boxImageView;

    public HHSelectPhotoHolder(View itemView) {
        super(itemView);
        view = itemView;
        photoImageView = (ImageView) itemView.findViewById(R.id.hh_img_select_photo);
        boxImageView = (ImageView) itemView.findViewById(R.id.hh_img_select_photo_box);
    }
}
