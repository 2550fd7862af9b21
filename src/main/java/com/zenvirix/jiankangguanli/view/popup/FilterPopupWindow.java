/*
 * Shows a full-width bottom list of choices taken from a string-array resource and reports the
 * tapped row's position to a callback. The constructor turns each array entry into a FilterItem
 * and passes the list to initView. initView inflates the layout, wires the cancel button, row
 * clicks and outside touches, and attaches the adapter. Picking a row, pressing cancel or
 * releasing a touch above the panel each dismiss the popup.
 */
package com.zenvirix.jiankangguanli.view.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.adapter.PopupWindowAdapter;
import com.zenvirix.jiankangguanli.imp.BaseCallBack;
import com.zenvirix.jiankangguanli.imp.FilterCondition;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹窗
 */
public class FilterPopupWindow extends PopupWindow {
    private TextView cancelView;
    private ListView listView;

    /**
     * mStringResId must name a string-array. Each entry becomes an item whose id is its index as
     * text, so {"Day","Week"} gives ids "0" and "1". An empty array gives an empty list.
     */
    public FilterPopupWindow(Context context, int mStringResId, final BaseCallBack callBack) {
        super(context);
        String[] stringArray = context.getResources().getStringArray(mStringResId);
        List<FilterItem> mItem = new ArrayList<>();
        for (int index = 0; index < stringArray.length; index++) {
            FilterItem item = new FilterItem();
            item.setId("" + index);
            item.setName(stringArray[index]);
            mItem.add(item);
        }
        initView(context, mItem, callBack);
    }

    /**
     * Takes any FilterCondition list, but the constructor is its only caller. Items are added in
     * array order, so a row's list position equals its array index.
     */
    private void initView(final Context context, List<? extends FilterCondition> list, final BaseCallBack callBack) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.item_bottom_popup_window, null);
        listView = (ListView) view.findViewById(R.id.listView);
        cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The callback runs before dismiss and gets the row position. Row 1 reports 1,
                // which is also that item's id "1".
                callBack.callBack(position);
                dismiss();
            }
        });
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置PopWindow的高;
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置PopWindow的触摸可点击;
        this.setFocusable(true);
        // 设置PopWindow的动画效果
        this.setAnimationStyle(R.style.hh_window_share_anim);
        this.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.item_bg)));
        PopupWindowAdapter adapter = new PopupWindowAdapter(context, list);
        listView.setAdapter(adapter);
        // On ACTION_UP, a y above the top of pop_layout means the release fell in the empty area
        // over the panel, so the popup closes. With the panel top at 300px, releasing at y=120
        // dismisses and releasing at y=400 does not. Returning true consumes every touch on the
        // root view.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = view.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Wraps one array entry for the adapter. isChoose always returns null for these items.
     */
    private class FilterItem implements FilterCondition {
        private String id;
        private String name;

        @Override
        public String isChoose() {
            return null;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String str) {
            name = str;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }
    }
}
