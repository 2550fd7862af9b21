package com.zenvirix.jiankangguanli.imp;

import com.zenvirix.jiankangguanli.adapter.FilterTextViewAdapter;

/**
 * 筛选中间的adapter，因adapter不知道那个布局被点击所以提供此接口提供数据以及更新adapter的能力
 */
public interface OnItemChooseCilckListener {
	/**
	 * 
	 * @param level
	 *            第几级
	 * @param itemId
	 *            选中的item的id
	 * @param itemName
	 *            选中的item的名字
	 * @param adapter
	 *            此数据所在的adapter
	 */
	void OnItemCilckListener(int level, String itemId, String itemName,
			FilterTextViewAdapter adapter);
}
