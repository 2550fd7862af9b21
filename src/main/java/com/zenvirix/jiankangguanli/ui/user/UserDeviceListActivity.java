/*
 * Scans for Bluetooth LE devices for ten seconds, lists those whose names match either of two
 * fixed substrings, and passes the chosen one on to the rest of the app. onPageLoad starts the
 * scan and schedules its stop. scanCallback fills devices and devicesByName, and builds the list
 * adapter on the first match. onItemClick saves the picked device's address and name in UserPrefs,
 * sends a local connect broadcast and closes the page. The scanning flag tells onDestroy and
 * onItemClick whether a scan may still need stopping.
 */
package com.zenvirix.jiankangguanli.ui.user;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.ui.HHBaseDataActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.adapter.healthy.UserDeviceListAdapter;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UserDeviceListActivity extends HHBaseDataActivity implements OnItemClickListener {
	private ListView listView;
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothLeScanner leScanner;
	/**
	 * True from the start of onPageLoad until the ten-second timer runs; onDestroy and onItemClick
	 * read it to decide whether to stop the scan.
	 */
	private boolean scanning = false;
	private List<BluetoothDevice> devices = new ArrayList<>();
	/**
	 * Keyed by advertised name, so a second device reporting a name already seen is dropped even
	 * if its address differs.
	 */
	private Map<String, BluetoothDevice> devicesByName = new HashMap<>();
	private UserDeviceListAdapter adapter;
	/**
	 * Receives each scan result and appends accepted devices to the shared list, so the list order
	 * follows discovery order.
	 */
	private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			Log.i("ble_scan", "name==" + device.getName());
			String name = device.getName();
			// Devices with no advertised name are skipped, since the name is both the filter and
			// the duplicate key.
			if (TextUtils.isEmpty(name)) {
				return;
			}
			// A device is kept only if its name contains "JIANZHI" or "1751"; for example "1751-A"
			// passes and "ABC" does not.
			if (!name.contains("JIANZHI") && !name.contains("1751")) {
				return;
			}
			if (devicesByName.get(name) != null) {
				return;
			}
			devicesByName.put(name, device);
			devices.add(device);
			// The first accepted device switches the page from loading to success and creates the
			// adapter over the shared devices list; later devices only need a refresh because the
			// adapter holds that same list.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			} else {
				changeLoadState(HHLoadState.SUCCESS);
				adapter = new UserDeviceListAdapter(getPageContext(), devices);
				listView.setAdapter(adapter);
			}
		}
	};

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
		setPageTitle(R.string.ud_my_device);
		getLoadViewManager().setLoadStateContent(HHLoadState.LOADING, R.drawable.zenvirix_loading_progress_bar,
            getString(R.string.udl_loadding));
		getLoadViewManager().setLoadStateContent(HHLoadState.FAILED, R.drawable.zenvirix_loading_error,
				getString(R.string.udl_no_data));
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// getBluetoothLeScanner exists only from API 21, so leScanner stays null on older systems.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			leScanner = bluetoothAdapter.getBluetoothLeScanner();
		}
		return false;
	}

	@Override
	public void onPageLoad() {
		scanning = true;
		// Stop scanning after 10 seconds and show the failed state if nothing was found
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Clearing the flag here keeps onDestroy from stopping a scan that has already
				// ended.
				scanning = false;
				bluetoothAdapter.stopLeScan(scanCallback);
				// Only an empty result switches to the failed state, which shows the no-data text
				// set in initOnCreate; once any device has arrived, the success state stays.
				if (devices.size() == 0) {
					changeLoadState(HHLoadState.FAILED);
				}
			}
		}, 1000 * 10);
		// The scan starts after the timer is posted and is limited to devices advertising the
		// given service UUID; results arrive in scanCallback.
		bluetoothAdapter.startLeScan(new UUID[]{UUID.fromString("000fff0-0000-1000-8000-00805f9b34fb")}, scanCallback);
	}

	@Override
	public View initView() {
		View view = View.inflate(getPageContext(), R.layout.activity_user_device_list, null);
		listView = (ListView) getViewByID(view, R.id.lv_udl);
		return view;
	}

	@Override
	public void initValues() {
		listView.setOnItemClickListener(this);
	}

	@Override
	public void initListeners() {

	}

	@Override
	protected void onDestroy() {
		// The scan may still be running if the page closes before the ten-second timer fires.
		if (scanning) {
			bluetoothAdapter.stopLeScan(scanCallback);
		}
		super.onDestroy();
	}

	@Override
	public void processHandlerMsg(Message msg) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (scanning) {
			bluetoothAdapter.stopLeScan(scanCallback);
		}
		// position indexes the same devices list the adapter shows, so it maps straight to the
		// tapped device.
		String address = devices.get(position).getAddress();
		String name = devices.get(position).getName();
		// Both values are written to UserPrefs before the "connect_bluetooth" local broadcast goes
		// out, so they are already stored when it is delivered.
		UserPrefs.putString(getPageContext(), "ring_address", address);
		UserPrefs.putString(getPageContext(), "ring_name", name);
		LocalBroadcastManager bdm = LocalBroadcastManager.getInstance(getPageContext());
		Intent intent = new Intent("connect_bluetooth");
		bdm.sendBroadcast(intent);
		finish();
	}
}
