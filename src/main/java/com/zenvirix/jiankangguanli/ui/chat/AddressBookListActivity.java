/*
 * Sends the device's contacts, together with the user id, to FriendApi.getPhoneList on a worker
 * thread. It then shows the returned entries in a list whose add buttons open FriendInfoActivity.
 * The worker parses the reply into phoneModels only on code 100 and posts a what=0 message
 * carrying the code, and processHandlerMsg maps that code to a load state and fills the adapter.
 * When the friend page returns RESULT_OK, the whole list is requested again.
 */
package com.zenvirix.jiankangguanli.ui.chat;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.model.HHSystemContactModel;
import com.huahan.hhbaseutils.JsonParser;
import com.huahan.hhbaseutils.ui.HHBaseDataActivity;
import com.huahan.hhbaseutils.view.letterview.HHLetterListView;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.adapter.chat.AddressBookListAdapter;
import com.zenvirix.jiankangguanli.api.FriendApi;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.imp.AdapterViewClickListener;
import com.zenvirix.jiankangguanli.model.chat.AddressBookModel;
import com.zenvirix.jiankangguanli.model.chat.PhoneListModel;
import com.zenvirix.jiankangguanli.utils.MessageSender;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import com.huahan.hhbaseutils.HHSystemUtils;

/**
 * 通讯录页面
 */
public class AddressBookListActivity extends HHBaseDataActivity implements
		AdapterViewClickListener {
	private TextView titleText;
	private HHLetterListView letterIndexView;
	private ListView contactListView;
	/**
	 * Written on the worker thread in loadPhoneList and read on the UI thread. It is replaced only
	 * on code 100, so after a failed reload the previous list stays.
	 */
	private List<PhoneListModel> phoneModels;

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean initOnCreate() {
		setPageTitle(R.string.phone_list);
		// Tapping the no-data view puts the page back into the loading state.
		getLoadViewManager().setLoadStateClickListener(HHLoadState.NODATA,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						changeLoadState(HHLoadState.LOADING);
					}
				}, false);
		return false;
	}

	@Override
	public void onPageLoad() {
		loadPhoneList();
	}

	@Override
	public View initView() {
		View view = View.inflate(getPageContext(),
				R.layout.activity_address_book, null);
		letterIndexView = (HHLetterListView) getViewByID(view, R.id.llv_address_book_index);
		titleText = (TextView) getViewByID(view, R.id.tv_address_book);
		contactListView = (ListView) getViewByID(view, R.id.lv_address_book);
		return view;
	}

	@Override
	public void initValues() {
	}

	@Override
	public void initListeners() {
	}

	@Override
	public void adapterViewClick(int position, View view) {
		switch (view.getId()) {
		case R.id.tv_item_phone_list_add:
			Intent intent = new Intent(getPageContext(), FriendInfoActivity.class);
			// position indexes phoneModels directly; this works because fillAdapter builds the
			// adapter from this same list.
			intent.putExtra("phone", phoneModels.get(position).getUser_phone());
			intent.putExtra("id", phoneModels.get(position).getUser_id());
			// Request code 10 is matched in onActivityResult to trigger a reload.
			startActivityForResult(intent, 10);
			break;
		default:
			break;
		}
	}

	@Override
	public void processHandlerMsg(Message msg) {
		switch (msg.what) {
		case 0:
			switch (msg.arg1) {
			// Codes -1 and 100001 show the failure view, and 100 shows the list. Any other code,
			// for example 101, is treated as no data.
			case -1:
			case 100001:
				changeLoadState(HHLoadState.FAILED);
				break;
			case 100:
				changeLoadState(HHLoadState.SUCCESS);
				// If the list came back empty, no adapter is set even though the state is SUCCESS.
				fillAdapter();
				break;
			default:
				changeLoadState(HHLoadState.NODATA);
				break;
			}
			break;
		}
	}

	/**
	 * 回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from the friend page reloads the list; a cancelled return leaves
		// it as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 10:
				loadPhoneList();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 加载通讯录列表
	 */
	private void loadPhoneList() {
		// Reading contacts and the network call both run off the UI thread, and the result reaches
		// the UI through the handler message.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = FriendApi.getPhoneList(
						UserPrefs.getUserId(getPageContext()),
						getLocalContacts());
				int responseCode = ResponseParser.getResponseCode(result);
				String responseMsg = MessageSender.getResponseMessage(result);
				// Parsing happens only on success, so phoneModels keeps its old value for every
				// other code.
				if (responseCode == 100) {
					phoneModels = JsonParser.getModelList(
							PhoneListModel.class, result);
				}
				// what=0 is the only case processHandlerMsg handles, and arg1 carries the server
				// code it switches on.
				Message msg = getHandler().obtainMessage();
				msg.what = 0;
				msg.arg1 = responseCode;
				msg.obj = responseMsg;
				sendHandlerMessage(msg);
			}
		}).start();
	}
	/**
	 * 获取通讯录
	 */
	public List<AddressBookModel> getLocalContacts() {
		List<AddressBookModel> contacts = new ArrayList<AddressBookModel>();
		List<HHSystemContactModel> localContacts = HHSystemUtils.getSystemContacts(getPageContext());
		// A null or empty system result yields an empty list, never null, so the request is still
		// sent.
		if (localContacts != null && localContacts.size() > 0) {
			for (int i = 0; i < localContacts.size(); i++) {
				// Contacts whose name equals the telephone_line string are left out of the upload.
				if (!localContacts.get(i).getName()
						.equals(getString(R.string.telephone_line))) {
					AddressBookModel model = new AddressBookModel();
					model.setPhone(localContacts.get(i).getPhoneNumber());
					model.setContacts(localContacts.get(i).getName());
					contacts.add(model);
				}
			}
		}
		return contacts;
	}

	/**
	 * 填充适配器
	 */
	private void fillAdapter() {
		// With a null or empty list no adapter is set, so any adapter set earlier stays on screen.
		if (phoneModels != null && phoneModels.size() > 0) {
			AddressBookListAdapter adapter = new AddressBookListAdapter(
					getPageContext(), phoneModels);
			// Routes row button clicks back to adapterViewClick.
			adapter.setListerner(this);
			contactListView.setAdapter(adapter);
		}
	}
}
