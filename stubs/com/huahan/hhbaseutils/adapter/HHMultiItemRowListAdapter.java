package com.huahan.hhbaseutils.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Stand-in for the huahan framework's adapter that lays out several items of an inner adapter
 * per list row. Item clicks reach the listener with the inner item's index.
 */
public class HHMultiItemRowListAdapter extends BaseAdapter {

    private final Context context;
    private final BaseAdapter inner;
    private final int columns;
    private final int spacing;
    private final AdapterView.OnItemClickListener listener;

    public HHMultiItemRowListAdapter(Context context, BaseAdapter inner, int columns, int spacing,
                                     AdapterView.OnItemClickListener listener) {
        this.context = context;
        this.inner = inner;
        this.columns = Math.max(1, columns);
        this.spacing = spacing;
        this.listener = listener;
        inner.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    /** The number of rows. */
    @Override
    public int getCount() {
        return (inner.getCount() + columns - 1) / columns;
    }

    @Override
    public Object getItem(int row) {
        return row;
    }

    @Override
    public long getItemId(int row) {
        return row;
    }

    @Override
    public View getView(int row, View convertView, final ViewGroup parent) {
        LinearLayout rowLayout;
        if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == columns) {
            rowLayout = (LinearLayout) convertView;
        } else {
            rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < columns; i++) {
                rowLayout.addView(new View(context));
            }
        }
        rowLayout.setPadding(0, 0, 0, spacing);
        for (int i = 0; i < columns; i++) {
            final int index = row * columns + i;
            View old = rowLayout.getChildAt(i);
            View cell;
            if (index < inner.getCount()) {
                cell = inner.getView(index, old.getClass() == View.class ? null : old, rowLayout);
                cell.setVisibility(View.VISIBLE);
                final View clicked = cell;
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick((AdapterView<?>) (parent instanceof AdapterView ? parent : null),
                                    clicked, index, inner.getItemId(index));
                        }
                    }
                });
            } else {
                cell = old.getClass() == View.class ? old : new View(context);
                cell.setVisibility(View.INVISIBLE);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            lp.leftMargin = i == 0 ? 0 : spacing;
            if (cell != old) {
                rowLayout.removeViewAt(i);
                rowLayout.addView(cell, i, lp);
            } else {
                cell.setLayoutParams(lp);
            }
        }
        return rowLayout;
    }
}
