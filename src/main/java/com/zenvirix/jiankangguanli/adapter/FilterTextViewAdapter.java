/*
 * Shows filter conditions as text rows, in the main color when chosen and in black otherwise. A
 * tap hands the row's position, id, name and this adapter to the listener, which can then update
 * the chosen flags and refresh the list.
 */
package com.zenvirix.jiankangguanli.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huahan.hhbaseutils.adapter.HHBaseAdapter;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.imp.FilterCondition;
import com.zenvirix.jiankangguanli.imp.OnItemChooseCilckListener;

import java.util.List;
import com.huahan.hhbaseutils.HHViewHelper;

public class FilterTextViewAdapter extends HHBaseAdapter<FilterCondition> {
    /**
     * Holds this adapter so the anonymous click listener can pass it on, since inside that
     * listener this refers to the listener.
     */
    private FilterTextViewAdapter adapter;
    private OnItemChooseCilckListener listener;
    private boolean is_need_arrow = false;

    public FilterTextViewAdapter(Context context, List<? extends FilterCondition> list, boolean is_need_arrow, OnItemChooseCilckListener listener) {
        super(context, (List<FilterCondition>) list);
        this.is_need_arrow = is_need_arrow;
        this.listener = listener;
        adapter = this;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_filter_textview, null);
            holder.textView = HHViewHelper.getViewByID(convertView, R.id.textview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TextView textView = holder.textView;
        // Without an arrow, every compound drawable the row layout gave the text view is removed.
        if (!is_need_arrow) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // Only the exact string "1" counts as chosen, and any other value is drawn as unchosen.
        if (getList().get(position).isChoose().equals("1")) {
            textView.setTextColor(ContextCompat.getColor(getContext(),R.color.main_base_color));
        } else {
            textView.setTextColor(ContextCompat.getColor(getContext(),R.color.black_text));
        }
        textView.setText(getList().get(position).getName());
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items are read again at tap time, so the id and name reflect the list as it is
                // when tapped.
                listener.OnItemCilckListener(position, getList().get(position).getId(), getList().get(position).getName(), adapter);
            }
        });

        return convertView;
    }

    private class ViewHolder {
        TextView textView;
    }
}
