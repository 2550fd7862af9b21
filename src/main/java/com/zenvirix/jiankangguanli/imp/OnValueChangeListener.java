/*
 * Callback that receives one float value each time a change is reported.
 */
package com.zenvirix.jiankangguanli.imp;

public interface OnValueChangeListener {
	void onValueChange(float value);
}
