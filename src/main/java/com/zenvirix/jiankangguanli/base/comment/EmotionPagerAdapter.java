/*
 * Pager adapter whose pages are grids built fresh in instantiateItem and removed in destroyItem,
 * with the grid itself as the page key. Cells are created on every getView call, with no reuse. A
 * tap goes to the listener passed in together with the cell position, which is 0 to 19 for an
 * emotion of that page.
 */
package com.zenvirix.jiankangguanli.base.comment;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huahan.hhbaseutils.HHDensityUtils;
import com.huahan.hhbaseutils.view.HHAtMostGridView;
import com.zenvirix.jiankangguanli.R;

/**
 * The emotion panel of the chat menu: one page per row of EmotionUtils.emotions, seven columns,
 * the twenty emotions and a delete key at position 20. Cells carry no tag, which is how the menu
 * tells them from its tool cells.
 */
public class EmotionPagerAdapter extends PagerAdapter {

    private static final int DELETE_POSITION = 20;

    private final AdapterView.OnItemClickListener itemClickListener;

    public EmotionPagerAdapter(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return EmotionUtils.emotions.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int page) {
        final Context context = container.getContext();
        HHAtMostGridView gridView = new HHAtMostGridView(context);
        // Seven columns give three rows for the 21 cells, so the delete key ends the third row.
        gridView.setNumColumns(7);
        gridView.setVerticalSpacing(HHDensityUtils.dip2px(context, 12));
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setSelector(R.color.transparent);
        // Cells are 32 dp high and fill their column's width.
        final int cellSize = HHDensityUtils.dip2px(context, 32);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // Twenty emotions plus the delete key, so every row of the table must hold at
                // least twenty entries.
                return DELETE_POSITION + 1;
            }

            @Override
            public Object getItem(int position) {
                // Returns the position itself, so a cell is known from its position alone.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (position == DELETE_POSITION) {
                    TextView deleteView = new TextView(context);
                    deleteView.setText(R.string.emotion_delete);
                    deleteView.setGravity(Gravity.CENTER);
                    deleteView.setTextColor(0xFF888888);
                    deleteView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
                    return deleteView;
                }
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Page and position index the table directly: page 2, position 5 shows
                // emotions[2][5].
                imageView.setImageResource(EmotionUtils.emotions[page][position]);
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
                return imageView;
            }
        });
        // The same listener is set on every page.
        gridView.setOnItemClickListener(itemClickListener);
        container.addView(gridView);
        return gridView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
