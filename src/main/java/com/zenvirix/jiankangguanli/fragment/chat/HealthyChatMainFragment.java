/*
 * Shows the health consultation page: it inflates one layout, sets the page title and wires a
 * single ask button. A tap on that button opens the disease description screen for a signed-in
 * user and the login screen otherwise.
 */
package com.zenvirix.jiankangguanli.fragment.chat;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.huahan.hhbaseutils.frag.HHBaseFragment;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.ui.chat.CustomDeseaseDescActivity;
import com.zenvirix.jiankangguanli.ui.user.login.UserLoginMainActivity;
import com.zenvirix.jiankangguanli.utils.UserPrefs;

/***
 * 健康问诊界面
 */
public class HealthyChatMainFragment extends HHBaseFragment implements
		OnClickListener {

	// 组件相关
	private TextView askView;// 提问

	@Override
	public View initView() {
		View view = View.inflate(getPageContext(), R.layout.fragment_healthy_chat_main,
				null);
		askView = (TextView) getViewByID(view,
				R.id.tv_main_chat_online_ask);
		return view;
	}

	@Override
	public void initValues() {
		setPageTitle(R.string.healthy_ask);
	}

	@Override
	public void initListeners() {
		askView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.tv_main_chat_online_ask://有病快问
			// Login is checked on each tap, so a user who signs in and comes back reaches the
			// description screen on the next tap.
			if(UserPrefs.isLoggedIn(getPageContext())) {
				it = new Intent(getPageContext(),
						CustomDeseaseDescActivity.class);
				startActivity(it);
			} else {
				startActivity(new Intent(getPageContext(), UserLoginMainActivity.class));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void processHandlerMsg(Message msg) {

	}
}
