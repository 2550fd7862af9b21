/*
 * Runs one measurement on the connected band and shows live readings as they arrive. First it
 * fetches the user's last stored value for the requested type on a worker thread.
 * processHandlerMsg turns the response code into a load state. initValues then registers for BLE
 * data broadcasts and starts measuring. handleData writes each reading into the fields shared with
 * scheduleResultSave, which uploads the latest reading 20 seconds after each start. Leaving the
 * page by either back path sends command 0 to the band.
 */
package com.zenvirix.jiankangguanli.ui.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.huahan.hhbaseutils.DateUtil;
import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.titlebar.TitleBarHelper;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.ui.HHBaseDataActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.HealthApi;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.bluetooth.BluetoothHolder;
import com.zenvirix.jiankangguanli.bluetooth.LightBLEService;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.umeng.analytics.MobclickAgent;
import com.huahan.hhbaseutils.SoftKeyboardUtils;

/**
 * 测量的详情页
 */
public class UserMeasureActivity extends HHBaseDataActivity implements OnClickListener {

	private TextView measureButton, blood_press_label_tv, blood_press_now_value_tv, blood_press_recently_value_tv;
	private ImageView measureImage;
	/**
	 * Holds the latest reading from handleData and is read later by the save worker thread; a
	 * value of 0 means nothing was received, and the upload is then skipped.
	 */
	private int systolic = 0;//收缩压   高压
	private int diastolic = 0;//舒张压   低压
	private int hight_heart = 0;//心率
	/* mesureType等于1时是血压  2是心率  3是生命体征*/
	private String mesureType, recently_value;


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
	protected void onDestroy() {
		// 测量数据加载失败时 initValues 未执行, 接收器也未注册
		try {
			// The receiver is registered twice, on the local bus and system-wide, so each
			// registration needs its own unregister call.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mGattUpdateReceiver);
			unregisterReceiver(mGattUpdateReceiver);
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	@Override
	public boolean initOnCreate() {
		setPageTitle(R.string.measure);
		TitleBarHelper h = (TitleBarHelper) getTitleBarManager().getCurrentTopBar();
		h.setTitleBarBackground(R.drawable.mesure_top_bg);
		h.setLineVisibility(0);
		h.getTitleTextView().setTextColor(getResources().getColor(R.color.white_text));
		h.getBackTextView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.base_back_white, 0, 0, 0);
		// Expected to be "1", "2" or "3"; it must not be null, because startMeasure switches on
		// it.
		mesureType = getIntent().getStringExtra("type");
		return false;
	}

	@Override
	public void onPageLoad() {
		loadMesureData();
	}

	@Override
	public View initView() {
		View view = View.inflate(getPageContext(), R.layout.activity_user_measure, null);
		measureButton = getViewByID(view, R.id.tv_user_mesure);
		measureImage = getViewByID(view, R.id.img_mesure);
		blood_press_label_tv = getViewByID(view, R.id.tv_user_mesure_blood_pressure);
		blood_press_now_value_tv = getViewByID(view, R.id.tv_user_mesure_blood_pressure_now_value);
		blood_press_recently_value_tv = getViewByID(view, R.id.tv_user_mesure_blood_pressure_recently_value);
		return view;
	}

	@Override
	public void initValues() {
		//注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.light.ble.service.ACTION_DATA_AVAILABLE");
		// The system-wide registration only accepts senders that hold
		// LightBLEService.BROADCAST_PERMISSION.
		LocalBroadcastManager.getInstance(this).registerReceiver(mGattUpdateReceiver, intentFilter);
		registerReceiver(mGattUpdateReceiver,intentFilter, LightBLEService.BROADCAST_PERMISSION, null);
		//开始测量
		startMeasure();
	}

	@Override
	public void initListeners() {
		measureButton.setOnClickListener(this);
		measureImage.setOnClickListener(this);
		//退出测量
		TitleBarHelper h = (TitleBarHelper) getTitleBarManager().getCurrentTopBar();
		h.getBackTextView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the same 0 command as onBackPressed before the page closes.
				sendCommand((byte)0);
				SoftKeyboardUtils.hideSoftKeyboard(getPageContext(), v);
				finish();
			}
		});

	}

	//点击手机的返回键,返回事件
	@Override
	public void onBackPressed() {
		sendCommand((byte)0);
		super.onBackPressed();
	}

	/**
	 * 加载数据
	 */
	private void loadMesureData() {
		final String user_id = UserPrefs.getUserId(getPageContext());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread; recently_value is filled only when the code is 100.
				String json = HealthApi.testBloodPressure(user_id, mesureType);
				int code = ResponseParser.getResponseCode(json);
				if (code == 100) {
					recently_value = ResponseParser.getJsonValue(json, "result", "test_value");
				}
				// what=0 with the response code in arg1 is handled by processHandlerMsg on the
				// handler thread.
				Message msg = getNewHandlerMessage();
				msg.what = 0;
				msg.arg1 = code;
				sendHandlerMessage(msg);
			}
		}).start();
	}

	/**
	 * 广播接收器
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.light.ble.service.ACTION_DATA_AVAILABLE".equals(action)) {
				byte[] bytes = intent.getByteArrayExtra("com.light.ble.service.EXTRA_DATA");
				handleData(bytes);
			}

		}
	};
	/**
	 * 处理接受到的数据
	 *
	 * @param readBuf
	 */
	private void handleData(byte[] readBuf) {
		if (readBuf == null || readBuf.length == 0) {
			return;
		}
		// The first byte selects the packet kind: 25 ends the measurement, and 44 carries a live
		// value.
		if (readBuf[0] == 25) {//测量完成之后要断开
			stopMeasure();
		 } else if (readBuf[0] == 44) {//测量过程中的数据
			 if ("1".equals(mesureType)) {
				 if (readBuf.length < 4) {
					 return;
				 }
				 // Masking with 0xFF reads the bytes as unsigned; {44, x, 0x78, 0x50} gives
				 // systolic 120 and diastolic 80, and byte -116 would give 140.
				 systolic = readBuf[2] & 0xFF;
				 diastolic = readBuf[3] & 0xFF;
				 blood_press_now_value_tv.setText(String.format(getString(R.string.blood_pressure_num), systolic + "", diastolic + ""));
			 }else {
				 if (readBuf.length < 2) {
					 return;
				 }
				 // Heart rate and vital signs both take the value from index 1.
				 hight_heart = readBuf[1] & 0xFF;
				 blood_press_now_value_tv.setText(String.format(getString(R.string.heart_rate_num), hight_heart + ""));
			 }


		 }
	}

	//开始测量，这里是通过不同的type，来判断选择什么样的测量方式
	private void startMeasure() {
		// The button stays disabled until the 20 s timer turns it back on.
		measureButton.setEnabled(false);
		measureButton.setText(R.string.measuring);
		measureImage.setImageResource(R.drawable.lottery_animlist);
		// The cast requires lottery_animlist to be an animation-list drawable.
		AnimationDrawable animationDrawable = (AnimationDrawable) measureImage.getDrawable();
		animationDrawable.start();
		byte infor = 0;
		// An unknown type leaves infor at 0.
		switch (mesureType){
			case "1"://血压
				blood_press_label_tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.blood_pressure), null, null, null);
				blood_press_label_tv.setText(R.string.blood_pressure);
				// No earlier value, or one without the separator, reads as 0.
				String[] recently = (TextUtils.isEmpty(recently_value) ? "0|0" : recently_value + "|0").split("\\|");
				// For example, "80|120" becomes "80|120|0", which splits to ["80","120","0"] and
				// is shown as 120 then 80, the same order handleData uses; "80" alone becomes
				// ["80","0"] and is shown as 0 then 80.
				blood_press_recently_value_tv.setText(String.format(getString(R.string.blood_pressure_num), recently[1], recently[0]));
				infor = 0x02;
				break;
			case "2"://心率
				blood_press_label_tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.heart_rate), null, null, null);
				blood_press_label_tv.setText(R.string.heart_rate);
				blood_press_recently_value_tv.setText(String.format(getString(R.string.heart_rate_num), recently_value));
				infor = 0x01;
				break;
			case "3"://生命体征
				blood_press_label_tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.life_value), null, null, null);
				blood_press_label_tv.setText(R.string.vital_signs);
				blood_press_recently_value_tv.setText(String.format(getString(R.string.heart_rate_num), recently_value));
				// Vital signs read and save the heart rate, so the band measures it as for heart rate.
				infor = 0x01;
				break;
		}
		//发送测量命令
		sendCommand(infor);

		//20 秒后保存测量结果
		scheduleResultSave();
	}



	//发送设置命令
	private void sendCommand(byte infor) {
		// Uses the shared connectedDevice; it must already be set when this page runs.
		BluetoothHolder.connectedDevice.startMeasure(infor);
	}
	private void stopMeasure() {
		BluetoothHolder.connectedDevice.stopMeasure();
	}

	/*20秒后结束测量动画并保存结果*/
	private void scheduleResultSave() {
		// Runs on the UI thread after 20000 ms and hands the upload to a new thread; every call to
		// startMeasure schedules its own save.
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// View changes have to go back to the UI thread, because this runnable
						// runs on the worker.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								//到时间之后要清除动画
								measureImage.clearAnimation();
								measureImage.setImageResource(R.drawable.mesure_one);
								measureButton.setText(R.string.one_button_measuremens);
								measureButton.setEnabled(true);
							}
						});

						// For heart rate and vital signs, data1 stays "0".
						String data = "";
						String data1 = "0";
						if ("1".equals(mesureType)) {//血压
							// Both values at 0 mean no reading arrived, so nothing is uploaded.
							if (systolic == 0 && diastolic == 0){
								return;
							}else {
								data = diastolic+"";//低压
								data1 = systolic+"";//高压
							}
						}else {//心率和生命体征心率一个字段
							if (hight_heart == 0){
								return;
							}else {
								data = hight_heart+"";
							}
						}
						String user_id = UserPrefs.getUserId(getPageContext());
						//当前的时间
						String date = DateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss");
						// data carries the diastolic value and data1 the systolic one, matching
						// the low|high order that startMeasure splits.
						HealthApi.addBloodPressure(user_id, mesureType, data, data1, date);
					}
				}).start();
			}
		}, 20000);
	}
	@Override
	public void onClick(View v) {
		// Only the measure button's id has a case here.
		switch (v.getId()) {
			case R.id.tv_user_mesure://测量按钮
				startMeasure();
				break;
		}
	}

	@Override
	public void processHandlerMsg(Message msg) {
		ToastHelper.getInstance().dismissProgressDialog();
		switch (msg.what) {
			case 0:
				// 100 counts as success; -1 and 100001 count as failure; any other code counts as
				// no data.
				switch (msg.arg1) {
					case 100:
						changeLoadState(HHLoadState.SUCCESS);
						break;
					case -1:
					case 100001:
						changeLoadState(HHLoadState.FAILED);
						break;
					default:
						changeLoadState(HHLoadState.NODATA);
						break;
				}
				break;
		}
	}
}
