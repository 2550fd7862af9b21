/*
 * Fills a grid of square photo tiles for composing a post or reply, one tile per
 * TopicGalleryModel. An item whose big image is "-1" is drawn as the upload placeholder with no
 * delete badge. Any other item loads its image and shows the badge. Tapping a badge reports the
 * tile position to the AdapterViewClickListener supplied by the caller.
 */
package com.zenvirix.jiankangguanli.adapter.community;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.huahan.hhbaseutils.HHDensityUtils;
import com.huahan.hhbaseutils.HHScreenUtils;
import com.huahan.hhbaseutils.HHViewHelper;
import com.huahan.hhbaseutils.adapter.HHBaseAdapter;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.imp.AdapterViewClickListener;
import com.zenvirix.jiankangguanli.model.comunity.TopicGalleryModel;
import com.zenvirix.jiankangguanli.utils.image.ImageLoader;

import java.util.List;

/**
 * 发帖/回帖Photo填充适配器
 */

public class TopicPhotoAdapter extends HHBaseAdapter<TopicGalleryModel> {

    /**
     * Shared by every tile, so all photos get the same square size, computed once in the
     * constructor.
     */
    private FrameLayout.LayoutParams params;
    private AdapterViewClickListener clickListener;

    public TopicPhotoAdapter(Context context, List<TopicGalleryModel> list, int maxPicture, AdapterViewClickListener listener) {
        super(context, list);
        // Four tiles per row after reserving 50dp; e.g. a 1080px-wide screen at density 3 gives
        // (1080 - 150) / 4 = 232px, with integer division dropping the remainder.
        int width = (HHScreenUtils.getScreenWidth(context) - HHDensityUtils.dip2px(context, 50.0F)) / 4;
        params = new FrameLayout.LayoutParams(width, width);
        clickListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View view = View.inflate(getContext(), R.layout.item_photo_layout, null);
        holder.imageView = (ImageView) HHViewHelper.getViewByID(view, R.id.iv_add_photo);
        holder.imageView.setLayoutParams(params);
        holder.delImage = (ImageView) HHViewHelper.getViewByID(view, R.id.iv_delete_photo);

        view.setTag(holder);

        TopicGalleryModel model = getList().get(position);
        // The literal "-1" marks the add-photo slot; a null big image would throw here.
        if (model.getBigImage().equals("-1")) {
            holder.imageView.setImageResource(R.drawable.upload);
            holder.delImage.setVisibility(View.GONE);
        } else {
            holder.delImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(getContext(), R.drawable.default_img, model.getBigImage(), holder.imageView);
        }
        holder.delImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view argument is null, so the listener can only tell deletions apart by
                // position.
                clickListener.adapterViewClick(position, null);
            }
        });

        return view;
    }


    private class ViewHolder {
        private ImageView imageView;
        private ImageView delImage;
    }
}
