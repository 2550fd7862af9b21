package com.zenvirix.jiankangguanli.imp;

/**
 * 自定义的itemclicklistener
 */
public interface BaseOnItemClickListener {
	/**
	 * 点击的时候调用此方法
	 * 
	 * @param position
	 *            点击的item
	 */
	void onItemClicked(int position);
}
