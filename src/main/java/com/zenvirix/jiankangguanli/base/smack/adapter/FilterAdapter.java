/*
 * Lists KeyProvider items, one text row per item showing getKey(), with an optional equal padding
 * on all four sides.
 */
package com.zenvirix.jiankangguanli.base.smack.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huahan.hhbaseutils.adapter.HHBaseAdapter;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.base.smack.b.KeyProvider;

import java.util.List;
import com.huahan.hhbaseutils.HHViewHelper;

public class FilterAdapter extends HHBaseAdapter<KeyProvider> {
    private int padding = 0;

    public FilterAdapter(Context context, List<? extends KeyProvider> list, int padding) {
        // The wildcard list is cast unchecked so HHBaseAdapter can hold it; this adapter only
        // reads from it.
        super(context, (List<KeyProvider>) list);
        this.padding = padding;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.smack_item_listview_filter, null);
            viewHolder.nameView = (TextView) HHViewHelper.getViewByID(convertView, R.id.tv_filter_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A padding of 0 or less keeps the layout's own padding; a positive value is applied on
        // every bind, recycled rows included.
        if (padding > 0) viewHolder.nameView.setPadding(padding, padding, padding, padding);
        viewHolder.nameView.setText(getList().get(position).getKey());
        return convertView;
    }

    private class ViewHolder {
        private TextView nameView;
    }
}
