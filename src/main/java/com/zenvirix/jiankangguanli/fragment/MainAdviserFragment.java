/*
 * Fragment that inflates R.layout.activity_main with no setup or listeners, and dismisses the
 * progress dialog whenever its handler receives a message.
 */
package com.zenvirix.jiankangguanli.fragment;

import android.os.Message;
import android.view.View;

import com.huahan.hhbaseutils.frag.HHBaseFragment;
import com.huahan.hhbaseutils.ToastHelper;
import com.zenvirix.jiankangguanli.R;

public class MainAdviserFragment extends HHBaseFragment {

	@Override
	public View initView() {
		return View.inflate(getPageContext(), R.layout.activity_main, null);
	}

	@Override
	public void initValues() {

	}

	@Override
	public void initListeners() {

	}
	
	@Override
	public void processHandlerMsg(Message msg) {
		ToastHelper.getInstance().dismissProgressDialog();
	}

}
