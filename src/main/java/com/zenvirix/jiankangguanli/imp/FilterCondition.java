package com.zenvirix.jiankangguanli.imp;

/**
 * 筛选的view中必须实现的方法，否则筛选框中不能用
 */
public interface FilterCondition {
	/**
	 * 获取id
	 */
	String getId();

	/**
	 * 获取name，自己添加的数据使用
	 */
	String getName();

	/**
	 * 是否选中
	 */
	String isChoose();
}
