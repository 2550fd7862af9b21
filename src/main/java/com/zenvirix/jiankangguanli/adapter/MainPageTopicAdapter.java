/*
 * Shows each recommended topic as an image as wide as the screen and three fifths as tall, loaded
 * from the model's image address with a 5:3 placeholder.
 */
package com.zenvirix.jiankangguanli.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huahan.hhbaseutils.adapter.HHBaseAdapter;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.model.MainPageInfoTopicModel;
import com.zenvirix.jiankangguanli.utils.image.ImageLoader;

import java.util.List;
import com.huahan.hhbaseutils.HHViewHelper;
import com.huahan.hhbaseutils.HHScreenUtils;

public class MainPageTopicAdapter extends HHBaseAdapter<MainPageInfoTopicModel> {
    public MainPageTopicAdapter(Context context, List<MainPageInfoTopicModel> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are reused through the ViewHolder tag, so only new rows are inflated.
        if (null == convertView) {
            convertView = View.inflate(getContext(), R.layout.item_main_page_topic, null);
            holder = new ViewHolder();
            holder.imageView = HHViewHelper.getViewByID(convertView, R.id.img_impt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MainPageInfoTopicModel model = getList().get(position);
        // The size is recomputed on every bind, so rows follow the current screen width.
        int screenWidth = HHScreenUtils.getScreenWidth(getContext());
        // Integer math: a 1080-pixel-wide screen gives a height of 1080*3/5 = 648.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, screenWidth*3/5);
        holder.imageView.setLayoutParams(params);
        ImageLoader.getInstance().loadImage(getContext(), R.drawable.default_img_5_3, model.getRecommend_img(), holder.imageView);
        return convertView;
    }

    private class ViewHolder {
        ImageView imageView;
    }
}
