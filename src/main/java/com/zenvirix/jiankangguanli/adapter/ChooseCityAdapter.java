/*
 * Lists cities in a ListView and shows a letter header above the first city of each letter group.
 * The constructor scans the list once and records where each first letter begins, and
 * getIndexPosition reads that record so a caller can jump to a letter. getView asks showPinYin
 * whether a row starts a new group. When type is 2, no header is shown. Header taps go to the
 * listener from setClickListener, which is read at tap time.
 */
package com.zenvirix.jiankangguanli.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huahan.hhbaseutils.adapter.HHBaseAdapter;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.imp.AdapterViewClickListener;
import com.zenvirix.jiankangguanli.model.ChooseCityModel;

import java.util.HashMap;
import java.util.List;
import com.huahan.hhbaseutils.HHViewHelper;

public class ChooseCityAdapter extends HHBaseAdapter<ChooseCityModel> {
    private AdapterViewClickListener clickListener;
    /**
     * Maps each first letter to the position of its first city. It is filled only in the
     * constructor, so later changes to the list are not reflected.
     */
    private HashMap<String, Integer> indexMap = new HashMap<>();
    private int type;

    public ChooseCityAdapter(Context context, List<ChooseCityModel> list, int type) {
        super(context, list);
        this.type = type;
        for (int i = 0; i < list.size(); i++) {
            ChooseCityModel model = list.get(i);
            // Keeping the first index seen means letters A, A, B give A→0 and B→2.
            if (indexMap.containsKey(model.getFirst_letter())) {
                continue;
            }
            indexMap.put(model.getFirst_letter(), i);
        }
    }

    public void setClickListener(AdapterViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public int getIndexPosition(String letter) {
        // -1 tells the caller that no city starts with that letter.
        int position = -1;
        if (indexMap.containsKey(letter)) {
            position = indexMap.get(letter);
        }
        return position;
    }

    /**
     * 根据position来判断是否要显示拼音首字母
     */
    private int showPinYin(int position) {
        // 如果当前是第一个元素，则直接返回显示首字母
        if (position == 0) {
            return 1;
        }
        // 如果和上一个元素的拼音首字母不同，则需要显示拼音的首字母
        ChooseCityModel currentBean = getList().get(position);
        ChooseCityModel beforeBean = getList().get(position - 1);
        // Letters A, A, B at positions 0, 1, 2 give 1, 0, 1, so only rows 0 and 2 show a header.
        if (!currentBean.getFirst_letter().equals(beforeBean.getFirst_letter())) {
            return 1;
        }
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(getContext(), R.layout.item_city, null);
            holder.indexTextView = HHViewHelper.getViewByID(convertView, R.id.tv_city_index);
            holder.nameTextView = HHViewHelper.getViewByID(convertView, R.id.tv_city_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ChooseCityModel model = getList().get(position);
        // Type 2 hides the header on every row and attaches no click listener.
        if (2 == type) {
            holder.indexTextView.setVisibility(View.GONE);
        } else {
            // A new listener is attached on each bind, so the captured position matches the row a
            // recycled view now shows.
            holder.indexTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.adapterViewClick(position, v);
                    }
                }
            });
            if (showPinYin(position) == 1) {
                holder.indexTextView.setVisibility(View.VISIBLE);
            } else {
                holder.indexTextView.setVisibility(View.GONE);
            }
        }
        holder.indexTextView.setText(model.getFirst_letter());
        holder.nameTextView.setText(model.getRegion_name());
        return convertView;
    }

    private class ViewHolder {
        TextView indexTextView, nameTextView;
    }
}
