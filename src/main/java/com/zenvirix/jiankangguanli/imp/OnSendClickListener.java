package com.zenvirix.jiankangguanli.imp;

import android.os.Bundle;

/**
 * <p>
 * Description:底部布局回调接口
 * </p>
 */
public interface OnSendClickListener {

	/**
	 * 底部view发送点击接口
	 * 
	 * @param data
	 *            数据放在bundle中，根据具体需求来取
	 */
	void onSendClick(Bundle data);
}
