/*
 * Lists filter conditions by name for a popup window, optionally with a left icon per row taken
 * from icons at the row's index.
 */
package com.zenvirix.jiankangguanli.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huahan.hhbaseutils.adapter.HHBaseAdapter;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.imp.FilterCondition;

import java.util.List;
import com.huahan.hhbaseutils.HHViewHelper;

/**
 * PopupWindow列表适配器
 */
public class PopupWindowAdapter extends HHBaseAdapter<FilterCondition> {
    /**
     * Drawable resource ids for left icons, indexed by row position, and null when the
     * two-argument constructor is used.
     */
    private int[] icons;

    public PopupWindowAdapter(Context context, List<? extends FilterCondition> list) {
        super(context, (List<FilterCondition>) list);
    }

    public PopupWindowAdapter(Context context, List<? extends FilterCondition> list, int[] icons) {
        super(context, (List<FilterCondition>) list);
        this.icons = icons;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_popup_window, null);
            holder.textView = HHViewHelper.getViewByID(convertView, R.id.tv_pop_win);
            // When icons is given, icons[position] is read, so the array needs an entry for every
            // position that reaches this branch.
            if (icons != null) {
                holder.textView.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TextView textView = holder.textView;
        // Each bind updates only the name text.
        textView.setText(getList().get(position).getName());
        return convertView;
    }

    private class ViewHolder {
        TextView textView;
    }
}
