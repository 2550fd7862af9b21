/*
 * Lets the user pick a city from a server list, narrow it with a substring search, or tap the
 * located city. It then either returns the name and id to the caller, or, when started with
 * from_user_center, uploads the id first and returns once the server accepts it. Worker threads
 * only fetch data and post messages. processHandlerMsg does all view updates: what 0 means the
 * list has loaded, 2 carries a location result, 10 means the upload succeeded, and 100 shows an
 * error toast. The location view's tag holds its state: -1 pending, 0 tappable, 2 failed and retry
 * on tap.
 */
package com.zenvirix.jiankangguanli.ui;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.LocationUtils;
import com.huahan.hhbaseutils.JsonParser;
import com.huahan.hhbaseutils.ui.HHBaseDataActivity;
import com.huahan.hhbaseutils.ToastHelper;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.adapter.ChooseCityAdapter;
import com.zenvirix.jiankangguanli.api.AccountRequest;
import com.zenvirix.jiankangguanli.api.DiseaseListRequest;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.model.ChooseCityModel;
import com.zenvirix.jiankangguanli.utils.MessageSender;
import com.zenvirix.jiankangguanli.utils.StatusBarUtils;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * 选择城市页面 Activity
 */
public class ChooseCityListActivity extends HHBaseDataActivity implements
		View.OnClickListener {
	// 顶部搜索栏
	private EditText searchEdit;
	// 当前定位城市
	private TextView locationCityView;
	// 当前定位城市返回时 传递回去的名字
	private String locatedCityName;
	// 当前定位城市返回时 传递回去的id
	private String locatedCityId;
	// 当前选中城市
	private String selectedCityName;
	// 当前选中城市返回时 传递回去的id
	private String selectedCityId;
	// 城市样式的listview
	private ListView cityListView;
	// 城市数据 列表
	private List<ChooseCityModel> allCities;
	// 筛选后的 城市数据 列表
	private List<ChooseCityModel> filteredCities;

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
		setPageTitle(R.string.city);
		StatusBarUtils.setDarkStatusBar(getWindow());
		return false;
	}

	@Override
	public void onPageLoad() {
		loadCityData();
	}

	@Override
	public View initView() {
		View view = View
				.inflate(getPageContext(), R.layout.activity_choose_city, null);
		searchEdit = (EditText) getViewByID(view,
				R.id.et_choose_city_key_words);
		locationCityView = (TextView) getViewByID(view,
				R.id.tv_choose_city_location_city);
		cityListView = (ListView) getViewByID(view,
				R.id.lv_city);
		return view;
	}

	/**
	 * Tag -1 means location is pending; onClick ignores taps in that state because it handles only
	 * tags 0 and 2.
	 */
	@Override
	public void initValues() {
		// 标识是否加载定位
		locationCityView.setTag(-1);
	}

	@Override
	public void initListeners() {
		locationCityView.setOnClickListener(this);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
			                        long arg3) {
				// 如果正在搜索
				if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
					// The position indexes the list the adapter was last given. While the search
					// box has text, that is filteredCities; otherwise it is allCities. showCities
					// sorted both in place, so they match the displayed order.
					selectedCityName = filteredCities.get(position)
							.getRegion_name();
					selectedCityId = filteredCities.get(position).getRegion_id();
				} else {
					selectedCityName = allCities.get(position).getRegion_name();
					selectedCityId = allCities.get(position).getRegion_id();
				}
				// From the user center the id is uploaded first, and the result is only set in
				// handler case 10 after the server answers with code 100.
				if (getIntent().getBooleanExtra("from_user_center", false)) {
					updateUserCity(selectedCityId);
				} else {
					Intent intent = new Intent();
					intent.putExtra("name", selectedCityName);
					intent.putExtra("id", selectedCityId);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
			                          int count) {
				// Each change rebuilds the filter from the full list, so deleting characters
				// widens the results again.
				if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
					String key_words = searchEdit.getText().toString().trim();
					filteredCities = filterCities(key_words);
					showCities(filteredCities);
				} else {
					showCities(allCities);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 请求城市列表数据
	 */
	private void loadCityData() {
		new Thread() {
			public void run() {
				super.run();
				String json = DiseaseListRequest.getCityList();
				// The code travels in arg1: 100 shows the list, -1 marks the load as failed, and
				// any other code shows the no-data state.
				int code = ResponseParser.getResponseCode(json);
				// allCities is assigned on this worker thread before the message is posted, so the
				// handler reads the new list.
				allCities = JsonParser.getModelList(
						ChooseCityModel.class, json);
				Message msg = getHandler().obtainMessage();
				msg.arg1 = code;
				msg.what = 0;
				sendHandlerMessage(msg);
			}
		}.start();
	}

	/**
	 *
	 *展示城市数据
	 */
	private void showCities(List<ChooseCityModel> Cities) {
		// Sorts the caller's list in place, which requires ChooseCityModel to be Comparable. The
		// item-click handler relies on this in-place order.
		Collections.sort(Cities);
		ChooseCityAdapter adapter = new ChooseCityAdapter(
				getPageContext(), Cities,1);
		cityListView.setAdapter(adapter);
		cityListView.setDividerHeight(0);
	}

	/**此方法用来在线程中启动定位*/
	private void requestLocation() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				LocationUtils layer = LocationUtils
						.getInstance(getApplicationContext(), 500);
				// The result is posted as what 2 with the BDLocation in obj, so the handler can
				// update the view on its own thread.
				layer.startLocation(new LocationUtils.OnLocationListener() {

					@Override
					public void onLocationReceived(BDLocation location) {
						Message msg = getNewHandlerMessage();
						msg.what = 2;
						msg.obj = location;
						sendHandlerMessage(msg);
					}
				});
			}
		}).start();
	}

	/**
	 * 选择城市之后，将城市ID上传到服务器
	 */
	private void updateUserCity(final String cityId) {
		// The user id is read before the thread starts; the thread then uses the captured value.
		final String userId = UserPrefs.getUserId(getPageContext());
		new Thread(new Runnable() {

			public void run() {
				String json = AccountRequest.editUserInfo(
						userId, "7", cityId, "");
				String msg = MessageSender.getResponseMessage(json);
				int code = ResponseParser.getResponseCode(json);
				// Only code 100 posts what 10, which returns selectedCityName and selectedCityId.
				// Any other code is passed with the server's message to sendErrorMessage.
				if (100 == code) {
					Message message = getNewHandlerMessage();
					message.what = 10;
					sendHandlerMessage(message);
				} else {
					MessageSender.sendErrorMessage(getHandler(), code, msg);
				}
			}
		}).start();
	}

	/**
	 *
	 * 过滤地区数据
	 */
	private List<ChooseCityModel> filterCities(String key_words) {
		// Also overwrites the filteredCities field. Matching is a case-sensitive substring test,
		// so a key word appearing anywhere in a region name keeps that region, and no match yields
		// an empty list.
		filteredCities = new ArrayList<ChooseCityModel>();
		for (int i = 0; i < allCities.size(); i++) {
			ChooseCityModel city = allCities.get(i);
			if (city.getRegion_name().contains(key_words)) {
				filteredCities.add(city);
			}
		}
		return filteredCities;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_choose_city_location_city:
				// A null tag, or tag -1, is ignored, so the view does nothing until location has
				// finished.
				if (v.getTag() != null) {
					switch ((Integer) v.getTag()) {
						case 0:
							if (getIntent().getBooleanExtra("from_user_center",
									false)) {
								selectedCityName = locatedCityName;
								selectedCityId = locatedCityId;
								// The selected fields are set here because handler case 10 returns
								// them after the upload succeeds.
								updateUserCity(locatedCityId);
							} else {
								Intent intent = new Intent();
								intent.putExtra("name", locatedCityName);
								intent.putExtra("id", locatedCityId);
								setResult(RESULT_OK, intent);
								finish();
							}
							break;
						case 2:
							requestLocation();
							// Resetting the tag to -1 ignores repeat taps while the new location
							// request runs.
							locationCityView.setTag(-1);
							locationCityView.setText(R.string.hh_location_ing);
							break;
						default:
							break;
					}
				}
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
					case -1:
						changeLoadState(HHLoadState.FAILED);
						break;
					case 100:
						changeLoadState(HHLoadState.SUCCESS);
						// Location starts only after the list has loaded, so the located name can
						// be matched against allCities.
						requestLocation();
						showCities(allCities);
						break;
					default:
						changeLoadState(HHLoadState.NODATA);
						break;
				}
				break;
			case 2:
				BDLocation location = (BDLocation) msg.obj;
				if (LocationUtils.isLocationValid(location)) {
					// Removes every occurrence of the shi string resource from the city name
					// before matching it against region names.
					String city = location.getCity().toString()
							.replace(getString(R.string.shi), "");
					// The located city is kept apart from the selected city. If no region name
					// matches, the located id stays null.
					locatedCityName = city;
					locatedCityId = null;
					if (allCities != null&& allCities.size()>0) {
						// The loop does not stop at a match, so if names repeat, the last matching
						// region's id wins.
						for (ChooseCityModel model : allCities) {
							if (locatedCityName.equals(model.getRegion_name())) {
								locatedCityId = model.getRegion_id();
							}
						}
					}

					// An empty name after stripping counts as a failure, and tag 2 lets a tap
					// retry.
					if (!TextUtils.isEmpty(city)) {
						locationCityView.setText(city);

						// The tag becomes 0 only when the list is loaded and the name matches a
						// region; otherwise the name shows but taps are ignored.
						if (allCities != null&& allCities.size()>0 && locatedCityId != null) {
							locationCityView.setText(city);
							locationCityView.setTag(0);
						}
					} else {
						locationCityView.setText(R.string.hh_location_failed);
						locationCityView.setTag(2);
					}
				} else {
					locationCityView.setText(R.string.hh_location_failed);
					locationCityView.setTag(2);
				}
				break;
			case 10:
				// Returns the values chosen in the item-click handler or in onClick case 0 before
				// the upload started.
				Intent intent = new Intent();
				intent.putExtra("name", selectedCityName);
				intent.putExtra("id", selectedCityId);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case 100:
				// arg1 -1 shows the network error text; any other value is shown as the String
				// carried in obj.
				switch (msg.arg1) {
					case -1:
						ToastHelper.getInstance().showToastById(getPageContext(), R.string.net_error);
						break;
					default:
						ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
						break;
				}
				break;
			default:
				break;
		}
	}
}
