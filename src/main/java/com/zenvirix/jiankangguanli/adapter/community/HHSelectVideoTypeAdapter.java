package com.zenvirix.jiankangguanli.adapter.community;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huahan.hhbaseutils.HHViewHelper;
import com.huahan.hhbaseutils.adapter.HHBaseAdapter;
import com.huahan.hhbaseutils.model.HHSystemVideoModel;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.model.comunity.SelectVideoTypeModel;
import com.zenvirix.jiankangguanli.utils.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 视频文件夹列表: row 0 holds all videos, then one row per folder of the map. Each row shows the
 * first video's thumbnail, the folder name and the count; the checked row is marked.
 */
public class HHSelectVideoTypeAdapter extends HHBaseAdapter<SelectVideoTypeModel> {

    private final List<String> names;
    private int checkPosition = 0;

    public HHSelectVideoTypeAdapter(Activity activity, Map<String, List<HHSystemVideoModel>> folders,
                                    List<HHSystemVideoModel> allVideos) {
        super(activity, new ArrayList<SelectVideoTypeModel>());
        names = new ArrayList<String>();
        add(activity.getString(R.string.svt_all_video), allVideos);
        for (Map.Entry<String, List<HHSystemVideoModel>> entry : folders.entrySet()) {
            add(entry.getKey(), entry.getValue());
        }
    }

    private void add(String name, List<HHSystemVideoModel> videos) {
        SelectVideoTypeModel model = new SelectVideoTypeModel();
        model.setPhotoList(videos == null ? new ArrayList<HHSystemVideoModel>() : videos);
        getList().add(model);
        names.add(name);
    }

    public List<SelectVideoTypeModel> getDataList() {
        return getList();
    }

    public void setNewCheckPosition(int position) {
        checkPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_select_video_type, null);
            holder.thumbImageView = HHViewHelper.getViewByID(convertView, R.id.iv_svt_thumb);
            holder.nameTextView = HHViewHelper.getViewByID(convertView, R.id.tv_svt_name);
            holder.countTextView = HHViewHelper.getViewByID(convertView, R.id.tv_svt_count);
            holder.checkImageView = HHViewHelper.getViewByID(convertView, R.id.iv_svt_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        List<HHSystemVideoModel> videos = getList().get(position).getPhotoList();
        holder.nameTextView.setText(names.get(position));
        holder.countTextView.setText(String.format(getContext().getString(R.string.svt_format_count), videos.size()));
        if (videos.size() > 0) {
            ImageLoader.getInstance().loadImage(getContext(), R.drawable.default_img, videos.get(0).getThumbImage(),
                    holder.thumbImageView);
        } else {
            holder.thumbImageView.setImageResource(R.drawable.default_img);
        }
        holder.checkImageView.setVisibility(position == checkPosition ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    private class ViewHolder {
        ImageView thumbImageView;
        TextView nameTextView;
        TextView countTextView;
        ImageView checkImageView;
    }
}
