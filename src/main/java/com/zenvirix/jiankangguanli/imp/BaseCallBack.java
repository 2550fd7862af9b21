package com.zenvirix.jiankangguanli.imp;

/**
 * 数据返回
 */
public interface BaseCallBack {

	/**
	 * 数据初始化后的回调方法
	 * 
	 * @param objectArray
	 *            如果有数据则是数据类型
	 *            <p>
	 *            <b>注意数据需要对象强转后才可使用</b>
	 *            </p>
	 */
	public void callBack(Object objectArray);
}
