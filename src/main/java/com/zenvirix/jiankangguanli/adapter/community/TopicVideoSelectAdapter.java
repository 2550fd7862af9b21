/*
 * Shows a three-column grid of local videos to pick from, binding each HHSystemVideoModel to an
 * HHSelectPhotoHolder. The first entry can be a camera tile, recognised by the path
 * "huahan_camera", which gets a camera icon and no checkbox. Other entries show a thumbnail and,
 * only when more than one video may be chosen, a checkbox that mirrors the model's select flag.
 * The adapter itself never changes selection. Taps go with holder and position to the
 * OnItemClickListener set after construction, so a checkbox changes only when a model's flag is
 * changed elsewhere and the item is bound again.
 */
package com.zenvirix.jiankangguanli.adapter.community;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huahan.hhbaseutils.HHDensityUtils;
import com.huahan.hhbaseutils.HHImageUtils;
import com.huahan.hhbaseutils.HHScreenUtils;
import com.huahan.hhbaseutils.HHViewHelper;
import com.huahan.hhbaseutils.imp.OnItemClickListener;
import com.huahan.hhbaseutils.model.HHSelectPhotoHolder;
import com.huahan.hhbaseutils.model.HHSystemVideoModel;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.utils.image.ImageLoader;

import java.util.List;

public class TopicVideoSelectAdapter extends RecyclerView.Adapter<HHSelectPhotoHolder> {

    private Context mContext;
    private List<HHSystemVideoModel> mList;
    private HHImageUtils mImageUtils;
    private OnItemClickListener mListener;
    private int mWidth;
    private int mCount = 0;
    /**
     * A value of 1 or less hides every checkbox in bind.
     */
    private int mMaxSelectCount = 1;//最多选择图片数量
    private RelativeLayout.LayoutParams mLayoutParams;
    private ImageView imageView;
    /**
     * 选择视频
     *
     * @param context
     * @param imageList
     * @param maxSelectCount 最大可选择视频数量
     */
    public TopicVideoSelectAdapter(Context context, List<HHSystemVideoModel> imageList, int maxSelectCount) {
        mContext = context;
        mList = imageList;
        mImageUtils = HHImageUtils.getInstance((String) null);
        mWidth = HHScreenUtils.getScreenWidth(mContext);
        // Three tiles per row after 4dp of gaps; e.g. 1080px at density 3 gives (1080 - 12) / 3 =
        // 356px.
        mWidth = (mWidth - HHDensityUtils.dip2px(mContext, 4.0F)) / 3;
        mLayoutParams = new RelativeLayout.LayoutParams(mWidth, mWidth);
        mMaxSelectCount = maxSelectCount;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Returns the same list instance the constructor received, not a copy, so callers can read or
     * change the select flags of the shown items.
     */
    public List<HHSystemVideoModel> getDataList() {
        return mList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public HHSelectPhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, R.layout.hh_item_select_photo, null);
        imageView = (ImageView) HHViewHelper.getViewByID(view, R.id.iv_video_select);
        HHSelectPhotoHolder holder = new HHSelectPhotoHolder(view);
        holder.photoImageView.setLayoutParams(mLayoutParams);
        return holder;
    }

    @Override
    public void onBindViewHolder(final HHSelectPhotoHolder viewHolder, final int position) {
        HHSystemVideoModel imageModel = mList.get(position);
        // Only position 0 is checked for the camera marker; the path comparison would throw on a
        // null file path.
        if (position == 0 && imageModel.getFilePath().equals("huahan_camera")) {
            viewHolder.photoImageView.setImageResource(R.drawable.hh_select_photo_camera);
            viewHolder.boxImageView.setVisibility(View.GONE);
        } else {
            // The checkbox is shown only in multi-select mode, and its image follows the model's
            // select flag.
            if (mMaxSelectCount > 1) {
                viewHolder.boxImageView.setVisibility(View.VISIBLE);
                if (imageModel.isSelect()) {
                    viewHolder.boxImageView.setImageResource(R.drawable.hh_select_photo_se);
                } else {
                    viewHolder.boxImageView.setImageResource(R.drawable.hh_select_photo);
                }
            } else {
                viewHolder.boxImageView.setVisibility(View.GONE);
            }
            imageView.setImageResource(R.drawable.play);
            // With no thumbnail URL the frame is loaded from the local file path; otherwise the
            // thumbnail URL is loaded.
            if (TextUtils.isEmpty(imageModel.getThumbImage())) {
                ImageLoader.getInstance().loadLocalImage(mContext, R.drawable.default_img, imageModel.getFilePath(), viewHolder.photoImageView);
            } else {
                ImageLoader.getInstance().loadImage(mContext, R.drawable.default_img, imageModel.getThumbImage(), viewHolder.photoImageView);
            }
        }
        viewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, taps do nothing; the position passed is the one captured
                // when this item was bound.
                if (mListener != null) {
                    mListener.onItemClicked(viewHolder, position);
                }
            }
        });
    }
}
