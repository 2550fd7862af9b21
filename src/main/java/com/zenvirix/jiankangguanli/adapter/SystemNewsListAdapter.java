/*
 * Binds system messages to list rows: a round type image, the title, time and content, and an
 * unread marker. Each row view is inflated once and its child views are cached in a ViewHolder on
 * the view's tag, so recycled rows only receive new data.
 */
package com.zenvirix.jiankangguanli.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huahan.hhbaseutils.adapter.HHBaseAdapter;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.model.SystemNewsModel;
import com.zenvirix.jiankangguanli.utils.image.ImageLoader;

import java.util.List;
import com.huahan.hhbaseutils.HHViewHelper;

/**
 * 系统消息适配器
 */
public class SystemNewsListAdapter extends HHBaseAdapter<SystemNewsModel> {
    public SystemNewsListAdapter(Context context, List<SystemNewsModel> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_system_msg, null);
            holder.imageView = HHViewHelper.getViewByID(convertView, R.id.img_item_system_news);
            holder.titleTextView = HHViewHelper.getViewByID(convertView, R.id.tv_item_system_news_title);
            holder.timeTextView = HHViewHelper.getViewByID(convertView, R.id.tv_item_system_news_time);
            holder.contentTextView = HHViewHelper.getViewByID(convertView, R.id.tv_item_system_news_content);
            holder.isReadTextView = HHViewHelper.getViewByID(convertView, R.id.tv_item_system_news_is_read);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SystemNewsModel model = getList().get(position);
        ImageLoader.getInstance().loadCircleImage(getContext(), R.drawable.default_img_round, model.getType_img(), holder.imageView);
        holder.titleTextView.setText(model.getTitle());
        holder.timeTextView.setText(model.getAdd_time());
        holder.contentTextView.setText(model.getContent());
        // The marker hides only when is_read is exactly "1", and any other value, null included,
        // shows it. Putting the constant first keeps a null value from throwing.
        if ("1".equals(model.getIs_read())) {
            holder.isReadTextView.setVisibility(View.GONE);
        } else {
            // Visibility is set in both branches because a recycled row may still carry the
            // previous message's state.
            holder.isReadTextView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView imageView;
        TextView titleTextView, timeTextView, contentTextView, isReadTextView;
    }
}
