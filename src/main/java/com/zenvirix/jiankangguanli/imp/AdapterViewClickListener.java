/*
 * Callback an adapter view calls with the clicked position and its view.
 */
package com.zenvirix.jiankangguanli.imp;

import android.view.View;

/**
 * <p>Description: GridListView点击事件<用于需要传递对象的情况下一般用于上面传递id></p>
 */
public interface AdapterViewClickListener {

    void adapterViewClick(int position, View contentView);

}
