package com.zenvirix.jiankangguanli.imp;

import android.view.View;

/**
 * <p>Description:listview以及GridView等item点击事件</p>
 */
public interface AdapterViewClickDataLister {

    /**
     * @param id    什么作用根据状况而定
     * @param view      控件
     * @param position  数据是adapter中的position
     */
    void adapterViewClick(int id,
                          View view, int position);
}
