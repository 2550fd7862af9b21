package com.huahan.hhbaseutils.model;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Stand-in for the huahan framework's grid spacing: an even 2dp gap between the cells of a grid. */
public class HHGridItemDecoration extends RecyclerView.ItemDecoration {

    private final int gap;

    public HHGridItemDecoration(Context context) {
        gap = (int) (2 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spans = parent.getLayoutManager() instanceof GridLayoutManager
                ? ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() : 1;
        int position = parent.getChildAdapterPosition(view);
        int column = position < 0 ? 0 : position % spans;
        outRect.left = column * gap / spans;
        outRect.right = gap - (column + 1) * gap / spans;
        outRect.bottom = gap;
    }
}
