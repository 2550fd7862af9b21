/*
 * Home-page fragment that shows the user's daily steps, sleep, heart rate, blood pressure and
 * rankings, and keeps a link to a wristband. At creation it picks a bonded device whose name
 * passes its checks and saves that name and address in prefs. initValues registers bleReceiver and
 * either reuses or opens a connection through connectRing, which publishes an RfLampDevice in
 * BluetoothHolder. Server data is fetched on a worker thread in loadPageData and reaches the UI as
 * handler message 0, which processHandlerMsg renders with showPageInfo. Band packets arriving
 * through bleReceiver or dataCallback update the step card and are uploaded from new threads, and
 * history packets are buffered in two lists of 96 before they are sent.
 */
package com.zenvirix.jiankangguanli.fragment;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences.Editor;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.huahan.hhbaseutils.frag.HHBaseDataFragment;
import com.huahan.hhbaseutils.DateUtil;
import com.huahan.hhbaseutils.titlebar.TitleBarHelper;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.JsonParser;
import com.huahan.hhbaseutils.view.HHAtMostListView;
import com.huahan.hhbaseutils.ToastHelper;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.adapter.MainPageTopicAdapter;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.api.HealthApi;
import com.zenvirix.jiankangguanli.bluetooth.BluetoothHolder;
import com.zenvirix.jiankangguanli.bluetooth.LightBLEService;
import com.zenvirix.jiankangguanli.bluetooth.RfLampDevice;
import com.zenvirix.jiankangguanli.model.MainPageInfoModel;
import com.zenvirix.jiankangguanli.ui.SystemNewsListActivity;
import com.zenvirix.jiankangguanli.ui.chat.AddFriendActivity;
import com.zenvirix.jiankangguanli.ui.healthy.HealthRankListActivity;
import com.zenvirix.jiankangguanli.ui.healthy.HealthyBloodPressureActivity;
import com.zenvirix.jiankangguanli.ui.healthy.HealthyHeartRateActivity;
import com.zenvirix.jiankangguanli.ui.healthy.HealthySleepInfoActivity;
import com.zenvirix.jiankangguanli.ui.healthy.HealthyStepsInfoActivity;
import com.zenvirix.jiankangguanli.ui.topic.TopicDetailActivity;
import com.zenvirix.jiankangguanli.ui.user.UserDeviceListActivity;
import com.zenvirix.jiankangguanli.ui.user.UserShareUserInfoActivity;
import com.zenvirix.jiankangguanli.ui.user.login.UserLoginMainActivity;
import com.zenvirix.jiankangguanli.utils.bluetooth.CommandBuilder;
import com.zenvirix.jiankangguanli.utils.bluetooth.BluetoothClientHolder;
import com.zenvirix.jiankangguanli.utils.NumberUtils;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.zenvirix.jiankangguanli.view.CircleDotProgressBar;
import com.inuker.bluetooth.library.a.c;
import com.inuker.bluetooth.library.a.e;
import com.inuker.bluetooth.library.connect.c.b;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import com.huahan.hhbaseutils.HHDensityUtils;

/**
 * Extends HHBaseDataFragment: loading starts in onPageLoad and results return through the base
 * handler to processHandlerMsg. The fragment is also the click listener for the message button and
 * the summary cards, all routed through onClick.
 */
public class MainPageFragment extends HHBaseDataFragment implements OnClickListener {

    /**
     * 消息按钮
     */
    private TextView messageView, shareView, bluetoothView;
    /**
     * 步数提示
     */
    private TextView stepsView, targetStepsView;
    /**
     * Spun without stopping by the rotate animation started in initValues.
     */
    private ImageView progressImage;
    /**
     * 行进步数进度
     */
    private CircleDotProgressBar circleProgress;
    /**
     * 历史步数
     */
    private TextView historyStepsView, distanceView, calorieView, totalMovementView;
    /**
     * 睡眠数据
     */
    private ProgressBar sleepProgressBar;
    private LinearLayout sleepLayout;
    /**
     * Filled by showPageInfo, which falls back to now_time and "--" placeholders when there is no
     * sleep value.
     */
    private TextView sleepDateView, sleepView;
    /**
     * 心率数据
     */
    private LinearLayout heartRateLayout;
    private TextView heartRateDateView, heartRateView;

    /**
     * 血压数据
     */
    private ProgressBar bloodPressureBar;
    private LinearLayout bloodPressureLayout;
    /**
     * Shows max_pressure and blood_pressure together in one formatted string, or two "--"
     * placeholders.
     */
    private TextView bloodPressureDateView, bloodPressureView;

    /**
     * 排行榜信息
     */
    private TextView rankOneView, rankTwoView, rankThreeView;
    private LinearLayout rankOneLayout, rankTwoLayout, rankThreeLayout;
    private HHAtMostListView topicListView;
    /**
     * A new adapter is built on every successful load, over the same list that the item click
     * handler indexes.
     */
    private MainPageTopicAdapter topicAdapter;

    @Override
    public boolean initOnCreate() {
        // Each bonded device that matches overwrites the previous one, so the last match in the
        // set's iteration order is the one kept.
        Set<BluetoothDevice> devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        if (devices != null) {
            String ringName = "", ringAddress = "";
            for (BluetoothDevice device : devices) {
                if (!TextUtils.isEmpty(device.getName()) && (device.getName().contains("") || device.getName().contains("1751"))) {
                    ringName = device.getName();
                    ringAddress = device.getAddress();
                }
            }
            // Prefs are written only when a match was found, so an address saved earlier stays in
            // place when no matching device is bonded now.
            if (!TextUtils.isEmpty(ringAddress)) {
                Editor editor = UserPrefs.getEditor(getActivity());
                editor.putString("ring_name", ringName);
                editor.putString("ring_address", ringAddress);
                editor.commit();
            }
        }

        setPageTitleText(DateUtil.getCurrentDate(""));
        TitleBarHelper titleBar = (TitleBarHelper) getTitleBarManager();
        titleBar.getTitleBarView().setBackgroundColor(ContextCompat.getColor(getPageContext(), R.color.main_color));
        titleBar.setLineViewColor(ContextCompat.getColor(getPageContext(), R.color.main_color));
        titleBar.getTitleTextView().setTextColor(ContextCompat.getColor(getPageContext(), R.color.white));
        // The title bar's back view is reused as the message button; onClick recognises it by the
        // hh_tv_top_back id.
        messageView = titleBar.getBackTextView();
        messageView.setVisibility(View.VISIBLE);
        int padding = HHDensityUtils.dip2px(getPageContext(), 10);
        messageView.setPadding(padding, padding, padding, padding);
        messageView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mp_msg_no, 0, 0, 0);
        messageView.setOnClickListener(this);

        // 添加分享和蓝牙连接按钮
        titleBar.getMoreLayout().removeAllViews();
        shareView = new TextView(getPageContext());
        bluetoothView = new TextView(getPageContext());
        shareView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mp_share, 0);
        bluetoothView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mp_bluetooth_close, 0);
        shareView.setPadding(padding, padding, padding, padding);
        bluetoothView.setPadding(padding, padding, padding, padding);
        titleBar.getMoreLayout().addView(shareView);
        titleBar.getMoreLayout().addView(bluetoothView);

        // 添加新加好友按钮
        int magin = HHDensityUtils.dip2px(getPageContext(), 15);
        ImageView addImageView = new ImageView(getPageContext());
        addImageView.setImageResource(R.drawable.mp_add);
        addImageView.setPadding(magin, magin, magin, magin);
        // FrameLayout params with bottom-right gravity make the add button float over the page
        // content in the base container.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        getBaseContainerLayout().addView(addImageView, params);
        addImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A user who is not logged in is sent to login instead of the add-friend screen.
                if (UserPrefs.isLoggedIn(getPageContext())) {
                    Intent intent = new Intent(getPageContext(), AddFriendActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getPageContext(), UserLoginMainActivity.class);
                    startActivity(intent);
                }
            }
        });
        return false;
    }

    @Override
    public void onPageLoad() {
        // Starts the background fetch; the result is rendered later in processHandlerMsg, not
        // here.
        loadPageData();
    }

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.fragment_main_page, null);
        // scrollView is declared with the Bluetooth fields further down.
        scrollView = getViewByID(view, R.id.scv_mp);
        stepsView = getViewByID(view, R.id.tv_mp_steps);
        targetStepsView = getViewByID(view, R.id.tv_mp_target_steps);

        historyStepsView = getViewByID(view, R.id.tv_mp_history_steps);
        progressImage = getViewByID(view, R.id.img_mp_progress);
        circleProgress = getViewByID(view, R.id.cdp_mp_progress);
        distanceView = getViewByID(view, R.id.tv_mp_distance);
        calorieView = getViewByID(view, R.id.tv_mp_calorie);
        totalMovementView = getViewByID(view, R.id.tv_mp_total_movement);

        sleepProgressBar = getViewByID(view, R.id.bar_mp_sleep);
        sleepLayout = getViewByID(view, R.id.ll_mp_sleep);
        sleepDateView = getViewByID(view, R.id.tv_mp_sleep_date);
        sleepView = getViewByID(view, R.id.tv_mp_sleep);

        heartRateLayout = getViewByID(view, R.id.ll_mp_hr);
        heartRateDateView = getViewByID(view, R.id.tv_mp_hr_date);
        heartRateView = getViewByID(view, R.id.tv_mp_hr);

        bloodPressureBar = getViewByID(view, R.id.bar_mp_bp);
        bloodPressureLayout = getViewByID(view, R.id.ll_mp_bp);
        bloodPressureDateView = getViewByID(view, R.id.tv_mp_bp_date);
        bloodPressureView = getViewByID(view, R.id.tv_mp_bp);

        rankOneView = getViewByID(view, R.id.tv_mp_rank_1);
        rankTwoView = getViewByID(view, R.id.tv_mp_rank_2);
        rankThreeView = getViewByID(view, R.id.tv_mp_rank_3);
        rankOneLayout = getViewByID(view, R.id.ll_mp_rank_1);
        rankTwoLayout = getViewByID(view, R.id.ll_mp_rank_2);
        rankThreeLayout = getViewByID(view, R.id.ll_mp_rank_3);
        topicListView = getViewByID(view, R.id.lv_mp_topic);
        return view;
    }

    @Override
    public void initValues() {
        String isFirst = UserPrefs.getPrefString(getPageContext(), "is_first");
        // The guide appears only once: the "1" flag is saved right after showing it, whether or
        // not the user dismisses it.
        if (!"1".equals(isFirst)) {
            showGuideDialog();
            UserPrefs.putString(getPageContext(), "is_first", "1");
        }
        // 初始化进度
        Animation animation = AnimationUtils.loadAnimation(getPageContext(), R.anim.anim_round_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        // The interpolator is set before this null check, so the check only guards the call to
        // startAnimation.
        if (animation != null) {
            progressImage.startAnimation(animation);
        }
        // This adapter is used later by connectRing to resolve the address and by startScan to run
        // LE scans.
        bluetoothAdapter = ((BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.light.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.light.ble.service.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.light.ble.service.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("connect_bluetooth");
        // The same receiver is registered twice, locally and system-wide under
        // LightBLEService.BROADCAST_PERMISSION, so it gets these actions whichever way they are
        // sent; onDestroy removes both.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(bleReceiver, intentFilter);
        getActivity().registerReceiver(bleReceiver, intentFilter, LightBLEService.BROADCAST_PERMISSION, null);
        ringAddress = UserPrefs.getPrefString(getPageContext(), "ring_address");
        if (!TextUtils.isEmpty(ringAddress)) {
            // When Bluetooth is off this only asks to turn it on and does not connect; the
            // connection is made later by a connect_bluetooth broadcast or a tap on the Bluetooth
            // icon.
            if (!BluetoothClientHolder.getClient().isBluetoothOpened()) {
                BluetoothClientHolder.getClient().openBluetooth();
            } else {
                // An existing connection is reused from BluetoothHolder.connectedDevice rather
                // than creating a second RfLampDevice for the same band.
                if (BluetoothClientHolder.getClient().getConnectStatus(ringAddress) == BluetoothProfile.STATE_CONNECTED) {
                    // 已经连接
                    ringConnection = BluetoothHolder.connectedDevice;
                    bluetoothView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mp_bluetooth, 0);
                } else {
                    connectRing(ringAddress);
                }
            }
        } else {
            bluetoothView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mp_bluetooth_close, 0);
        }
        // Cleared last, so onResume and onHiddenChanged only refresh the icon after bluetoothView,
        // the adapter and ringAddress have been set up here.
        firstLoad = false;
    }

    @Override
    public void initListeners() {
        sleepLayout.setOnClickListener(this);
        historyStepsView.setOnClickListener(this);
        heartRateLayout.setOnClickListener(this);
        bloodPressureLayout.setOnClickListener(this);
        rankOneLayout.setOnClickListener(this);
        rankTwoLayout.setOnClickListener(this);
        rankThreeLayout.setOnClickListener(this);
        shareView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getPageContext(), UserShareUserInfoActivity.class);
                startActivity(intent);
            }
        });
        // The Bluetooth icon works as a toggle. If Bluetooth is off, it asks to turn it on. If the
        // saved band is connected, it disconnects. If not, it connects. If no band is saved, it
        // goes to the device list, but only after permissions.
        bluetoothView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!BluetoothClientHolder.getClient().isBluetoothOpened()) {
                    BluetoothClientHolder.getClient().openBluetooth();
                } else {
                    // The address is read from prefs again on every tap, so a band saved in
                    // another screen is picked up without restarting the fragment.
                    ringAddress = UserPrefs.getPrefString(getPageContext(), "ring_address");
                    if (!TextUtils.isEmpty(ringAddress)) {
                        BluetoothClientHolder.getClient().clearRequest(ringAddress, 0);
                        if (BluetoothClientHolder.getClient().getConnectStatus(ringAddress) == BluetoothProfile.STATE_CONNECTED) {
                            // 已经连接
                            bluetoothView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mp_bluetooth_close, 0);
                            // The icon is set to closed before the disconnect call, without
                            // waiting for the disconnect broadcast.
                            ringConnection.disconnect();
                        } else {
                            connectRing(ringAddress);
                        }
                    } else {
                        String[] permissions = new String[]{Manifest.permission.BLUETOOTH_ADMIN,
                                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                        // The device list opens only when requestPermissionsIfNeeded returns
                        // false; on true, nothing else happens on this tap.
                        if (!requestPermissionsIfNeeded(permissions, "")) {
                            Intent intent = new Intent(getPageContext(), UserDeviceListActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        topicListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getPageContext(), TopicDetailActivity.class);
                // The click position indexes pageInfo's topic list directly, which matches because
                // showPageInfo builds the adapter from that same list.
                intent.putExtra("topic_id", pageInfo.getTopic_list().get(position).getTopic_id());
                startActivity(intent);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the icon is refreshed here; a band that has dropped is shown as closed but is not
        // reconnected.
        if (!firstLoad) {
            if (!TextUtils.isEmpty(ringAddress)) {
                if (!BluetoothClientHolder.getClient().isBluetoothOpened()) {
                    BluetoothClientHolder.getClient().openBluetooth();
                } else {
                    if (BluetoothClientHolder.getClient().getConnectStatus(ringAddress) == BluetoothProfile.STATE_CONNECTED) {
                        // 已经连接
                        bluetoothView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mp_bluetooth, 0);
                    } else {
                        bluetoothView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mp_bluetooth_close, 0);
                    }
                }
            } else {
                bluetoothView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mp_bluetooth_close, 0);
            }
        }
    }

    @Override
    public void onDestroy() {
        // All cleanup shares one try block with an empty catch, so an exception in one step skips
        // the steps after it, while super.onDestroy still runs.
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bleReceiver);
            getActivity().unregisterReceiver(bleReceiver);
            if (ringConnection != null) {
                ringConnection.disconnect();
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Same icon refresh as onResume, run only when the fragment becomes visible again; hiding
        // it does nothing.
        if (!hidden) {
            if (!firstLoad) {
                if (!TextUtils.isEmpty(ringAddress)) {
                    if (!BluetoothClientHolder.getClient().isBluetoothOpened()) {
                        BluetoothClientHolder.getClient().openBluetooth();
                    } else {
                        if (BluetoothClientHolder.getClient().getConnectStatus(ringAddress) == BluetoothProfile.STATE_CONNECTED) {
                            // 已经连接
                            bluetoothView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mp_bluetooth, 0);
                        } else {
                            bluetoothView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mp_bluetooth_close, 0);
                        }
                    }
                } else {
                    bluetoothView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mp_bluetooth_close, 0);
                }
            }
        }
    }

    /**
     * Address of the saved band. It is reloaded from prefs in initValues, on an icon tap and on
     * connect_bluetooth, and onResume uses it to decide the icon.
     */
    private String ringAddress;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * The current band connection, replaced by connectRing and by scanCallback and published
     * alongside in BluetoothHolder.connectedDevice.
     */
    private RfLampDevice ringConnection;
    /**
     * Buffers for history packets. Each services-discovered broadcast resets them to an empty
     * first list and a null second list, and a null secondPackets means the first batch is still
     * being filled.
     */
    private List<byte[]> firstPackets, secondPackets;
    private ScrollView scrollView;
    /**
     * Null until a load returns code 100. showRealtimeData reads the moving target from it, so
     * realtime data is shown only after a successful load has set it.
     */
    private MainPageInfoModel pageInfo;
    /**
     * True until initValues finishes; it blocks the icon refresh in onResume and onHiddenChanged
     * before setup.
     */
    private boolean firstLoad = true;
    private b dataCallback = new b() {

        @Override
        public void a(UUID service, UUID character, byte[] value) {
            Log.i("BluetoothUtils", "value==" + c.a(value));
            if (9 == value[0]) {// 同步数据
                int step = CommandBuilder.bytesToInt(new byte[]{});
                int calorie = CommandBuilder.bytesToInt(new byte[]{});
                int distance = CommandBuilder.bytesToInt(new byte[]{});
                int time = CommandBuilder.bytesToInt(new byte[]{});
                // Upload needs a logged-in user, but the display is still updated for guests.
                if (UserPrefs.isLoggedIn(getPageContext())) {
                    // Distance and calorie are divided by 100 as floats before formatting, so a
                    // raw 1234 becomes 12.34.
                    uploadRealtimeData(String.format("", distance / 100f), String.format("", calorie / 100f), time + "",
                            step + "");
                }
                // The null check skips the display when the views have not been inflated yet.
                if (stepsView != null) {
                    showRealtimeData(step + "", String.format("", distance / 100f), String.format("", calorie / 100f),
                            time + "");
                }

            } else if (67 == value[0]) {
                // Phase is decided by whether secondPackets is null. While it is null, packets go
                // to the first list; after that, to the second.
                if (secondPackets == null) {
                    firstPackets.add(value);
                } else {
                    secondPackets.add(value);
                    // The equality test fires the upload once, when the 96th packet of the second
                    // batch arrives. Any later packets make the size 97 and are not sent again.
                    if (secondPackets.size() == 96) {
                        uploadHistoryData();
                    }
                }
                // 第一组数据收满后请求第二组
                if (firstPackets.size() == 96 && secondPackets == null) {
                    secondPackets = new ArrayList<>();
                    BluetoothClientHolder.getClient().write(ringAddress, e.a(65520), e.a(65526),
                            CommandBuilder.createCommand((byte) 0x01), new com.inuker.bluetooth.library.connect.c.e() {

                                @Override
                                public void a(int code) {

                                }
                            });
                }

            }
        }

        @Override
        public void a(int code) {

        }
    };

    /**
     * Device scan callback.
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Runs for each LE scan result from startScan and reconnects only to the band whose
            // name equals the saved ring_name; the address is not compared.
            Log.i("", "name==" + device.getName());
            String ringName = device.getName();
            if (!TextUtils.isEmpty(ringName) && (ringName.contains("")
                    || ringName.contains("1751"))) {
                String prefsName = UserPrefs.getPrefString(getPageContext(), "ring_name");
                if (!TextUtils.isEmpty(prefsName) && prefsName.equals(ringName)) {
                    BluetoothHolder.currentDevice = device;
                    ringConnection = new RfLampDevice(getPageContext(), BluetoothHolder.currentDevice);
                    BluetoothHolder.connectedDevice = ringConnection;
                    // The scan stops at the first match, so one scan yields at most one new
                    // connection object.
                    bluetoothAdapter.stopLeScan(scanCallback);
                }
            }
        }
    };
    private final BroadcastReceiver bleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action dismisses the progress dialog shown by connectRing, even actions
            // unrelated to connecting.
            ToastHelper.getInstance().dismissProgressDialog();
            final String action = intent.getAction();
            // On disconnect, the icon is closed, the old connection is disconnected with errors
            // ignored, and a scan starts so scanCallback can reconnect when the band shows up
            // again.
            if ("com.light.ble.service.ACTION_GATT_DISCONNECTED".equals(action)) {// 断开连接
                Log.i("", "zhixing5");
                bluetoothView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mp_bluetooth_close, 0);
                try {
                    ringConnection.disconnect();
                } catch (Exception e) {

                }
                startScan();
            } else if ("com.light.ble.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {// 连接成功
                Log.i("", "zhixing6");
                bluetoothView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mp_bluetooth, 0);
                // The buffers are reset before subscribing, so the first history packet after this
                // point starts a fresh first batch.
                firstPackets = new ArrayList<>();
                secondPackets = null;
                BluetoothClientHolder.getClient().notify(ringAddress, e.a(65520), e.a(65527), dataCallback);
                // sendQueryState runs 3000 ms later on the fragment handler, after the
                // subscription above has been made.
                getHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Log.i("", "");
                        ringConnection.sendQueryState();
                    }
                }, 3000);
            } else if ("com.light.ble.service.ACTION_DATA_AVAILABLE".equals(action)) {// 数据接收
                Log.i("", "zhixing7");
                byte[] datas = intent.getByteArrayExtra("com.light.ble.service.EXTRA_DATA");
                // The first byte chooses the reply: 1 makes the band sync its time, and 9 carries
                // the same realtime totals that dataCallback handles. Other values are ignored.
                if (1 == datas[0]) {// 同步时间
                    ringConnection.sendSyncTime();
                } else if (9 == datas[0]) {// 同步数据
                    int step = CommandBuilder.bytesToInt(new byte[]{});
                    int calorie = CommandBuilder.bytesToInt(new byte[]{});
                    int distance = CommandBuilder.bytesToInt(new byte[]{});
                    int time = CommandBuilder.bytesToInt(new byte[]{});
                    if (UserPrefs.isLoggedIn(getPageContext())) {
                        uploadRealtimeData(String.format("", distance / 100f), String.format("", calorie / 100f),
                                time + "", step + "");
                    }
                    if (stepsView != null) {
                        showRealtimeData(step + "", String.format("", distance / 100f), String.format("", calorie / 100f),
                                time + "");
                    }
                }
            } else if ("connect_bluetooth".equals(action)) {
                // The address is read from prefs at the moment of the broadcast rather than taken
                // from the intent.
                ringAddress = UserPrefs.getPrefString(getPageContext(), "ring_address");
                connectRing(ringAddress);
            }
        }
    };

    /**
     * 连接手环
     *
     * @param address
     */
    private void connectRing(String address) {
        ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.connecting_ring);
        BluetoothHolder.currentDevice = bluetoothAdapter.getRemoteDevice(address);
        ringConnection = new RfLampDevice(getActivity(), BluetoothHolder.currentDevice);
        BluetoothHolder.connectedDevice = ringConnection;
    }

    /**
     * 加载界面数据
     */
    private void loadPageData() {
        // The user id is read on the calling thread; the worker thread only does the request and
        // the parse.
        final String userId = UserPrefs.getUserId(getPageContext());
        new Thread(new Runnable() {

            @Override
            public void run() {
                String userInfo = HealthApi.getUserHomeInfo(userId);
                int responseCode = ResponseParser.getResponseCode(userInfo);
                // pageInfo is replaced only on code 100. On any other code it keeps its previous
                // value, possibly null.
                if (responseCode == 100) {
                    pageInfo = JsonParser.parseModel(MainPageInfoModel.class, userInfo);
                }
                // Message 0 is always sent, including on failure, so processHandlerMsg can set the
                // FAILED or NODATA state.
                Message msg = getHandler().obtainMessage();
                msg.what = 0;
                msg.arg1 = responseCode;
                sendHandlerMessage(msg);
            }
        }).start();
    }

    /**
     * 显示实时步数数据
     *
     * @param step
     * @param calorie
     * @param time
     */
    private void showRealtimeData(String step, String distance, String calorie, String time) {
        stepsView.setText(step);
        // A target of 0 sets progress to 0 and skips the division. An unparsable target becomes
        // Integer.MAX_VALUE, so for normal step counts the integer division also gives 0. An
        // unparsable step count counts as 0.
        if (NumberUtils.parseIntOrDefault(pageInfo.getMoving_target(), Integer.MAX_VALUE) == 0) {
            circleProgress.setProgress(0);
        } else {
            circleProgress
                    .setProgress(NumberUtils.parseIntOrDefault(step, 0) * 100 / NumberUtils.parseIntOrDefault(pageInfo.getMoving_target(), Integer.MAX_VALUE));
        }
        distanceView.setText(String.format(getString(R.string.mp_format_distance), distance));
        calorieView.setText(String.format(getString(R.string.mp_format_calorie), calorie));
        totalMovementView.setText(String.format(getString(R.string.mp_format_total_movement), time));
    }

    /**
     * Renders a successful load: it reuses showRealtimeData for the step card, then fills the
     * sleep, heart-rate, blood-pressure and ranking sections and rebuilds the topic list.
     */
    private void showPageInfo() {
        showRealtimeData(pageInfo.getStep_number(), pageInfo.getMotion_distance(), pageInfo.getCalorie(),
                pageInfo.getTotal_movement());
        targetStepsView.setText(String.format(getString(R.string.mp_format_target), pageInfo.getMoving_target()));
        // 睡眠数据
        int sleepMinute = NumberUtils.parseIntOrDefault(pageInfo.getSleep_times(), 0);
        if (sleepMinute > 0) {
            sleepDateView.setText(pageInfo.getSleep_time());
            // The raw value is divided by 60 once, then split with /60 and %60 for the two format
            // arguments, with a full bar at 480. Example: raw 27000 gives 450, so the progress is
            // 93 and the text gets 7 and 30.
            sleepMinute = sleepMinute / 60;
            sleepProgressBar.setProgress(sleepMinute * 100 / 480);
            sleepView.setText(String.format(getString(R.string.mp_format_sleep_times), sleepMinute / 60 + "", sleepMinute % 60 + ""));
        } else {
            sleepProgressBar.setProgress(0);
            sleepDateView.setText(pageInfo.getNow_time());
            sleepView.setText(String.format(getString(R.string.mp_format_sleep_times), "--", "--"));
        }
        // 心率数据
        if (NumberUtils.parseIntOrDefault(pageInfo.getHeartbeat_num(), 0) > 0) {
            heartRateDateView.setText(pageInfo.getHeart_time());
            heartRateView.setText(String.format(getString(R.string.mp_format_hr), pageInfo.getHeartbeat_num()));
        } else {
            heartRateDateView.setText(pageInfo.getNow_time());
            heartRateView.setText(String.format(getString(R.string.mp_format_hr), "--"));
        }
        // 血压数据
        int bpProgress = NumberUtils.parseIntOrDefault(pageInfo.getMax_pressure(), 0);
        // Progress is set before the zero check, so a missing value leaves the bar at 0. Example:
        // 120 gives 120*100/140 = 85.
        bloodPressureBar.setProgress(bpProgress * 100 / 140);
        if (bpProgress > 0) {
            bloodPressureDateView.setText(pageInfo.getBlood_time());
            bloodPressureView.setText(String.format(getString(R.string.mp_format_bp), pageInfo.getMax_pressure(), pageInfo.getBlood_pressure()));
        } else {
            bloodPressureDateView.setText(pageInfo.getNow_time());
            bloodPressureView.setText(String.format(getString(R.string.mp_format_bp), "--", "--"));
        }
        // 排行榜数据
        rankOneView.setText(pageInfo.getToday_num());
        rankTwoView.setText(pageInfo.getWeek_num());
        rankThreeView.setText(pageInfo.getTotal_num());
        topicAdapter = new MainPageTopicAdapter(getPageContext(), pageInfo.getTopic_list());
        topicListView.setAdapter(topicAdapter);
    }

    /**
     * 上传实时数据
     */
    private void uploadRealtimeData(final String distance, final String calorie, final String time, final String step) {
        final String userId = UserPrefs.getUserId(getPageContext());
        final String uploadTime = DateUtil.getCurrentDate("yyyy-MM-dd");
        new Thread(new Runnable() {

            @Override
            public void run() {
                HealthApi.editUserMotionInfo(userId, distance, calorie, time, step, uploadTime);
            }
        }).start();

    }

    /**
     * 上传历史数据
     */
    private void uploadHistoryData() {
        final String userId = UserPrefs.getUserId(getPageContext());
        final String uploadTime = DateUtil.getCurrentDate("yyyy-MM-dd");
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The thread reads the firstPackets and secondPackets fields when it runs, not
                // when it is started.
                HealthApi.editUserSleepInfo(userId, uploadTime, firstPackets, secondPackets);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // Every route here requires login; logged-out taps go to the login screen and return
        // early.
        if (!UserPrefs.isLoggedIn(getPageContext())) {
            startActivity(new Intent(getPageContext(), UserLoginMainActivity.class));
            return;
        }
        switch (v.getId()) {
            case R.id.hh_tv_top_back:
                if (UserPrefs.isLoggedIn(getPageContext())) {
                    startActivity(new Intent(getPageContext(), SystemNewsListActivity.class));
                } else {
                    startActivity(new Intent(getPageContext(), UserLoginMainActivity.class));
                }
                break;
            case R.id.tv_mp_history_steps:
                startActivity(new Intent(getPageContext(), HealthyStepsInfoActivity.class));
                break;
            case R.id.ll_mp_sleep:
                startActivity(new Intent(getPageContext(), HealthySleepInfoActivity.class));
                break;
            case R.id.ll_mp_hr:
                startActivity(new Intent(getPageContext(), HealthyHeartRateActivity.class));
                break;
            case R.id.ll_mp_bp:
                startActivity(new Intent(getPageContext(), HealthyBloodPressureActivity.class));
                break;
            // The three ranking cards share one intent carrying all three counts, and the type
            // extra of 1, 2 or 3 records which card was tapped.
            case R.id.ll_mp_rank_1:
            case R.id.ll_mp_rank_2:
            case R.id.ll_mp_rank_3:
                Intent intent = new Intent(getPageContext(), HealthRankListActivity.class);
                intent.putExtra("todayNum", pageInfo.getToday_num());
                intent.putExtra("weekNum", pageInfo.getWeek_num());
                intent.putExtra("totalNum", pageInfo.getTotal_num());
                if (v.getId() == R.id.ll_mp_rank_1) {
                    intent.putExtra("type", "1");
                } else if (v.getId() == R.id.ll_mp_rank_2) {
                    intent.putExtra("type", "2");
                } else if (v.getId() == R.id.ll_mp_rank_3) {
                    intent.putExtra("type", "3");
                }
                startActivity(intent);
                break;
        }

    }

    @Override
    public void processHandlerMsg(Message msg) {
        // The dialog is dismissed before dispatch, so any message ends a progress dialog that is
        // still showing.
        ToastHelper.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case 0:// 加载数据
                switch (msg.arg1) {
                    // Codes -1 and 100001 mean failure, 100 means data to render, and any other
                    // code means no data.
                    case -1:
                    case 100001:
                        changeLoadState(HHLoadState.FAILED);
                        break;
                    case 100:
                        changeLoadState(HHLoadState.SUCCESS);
                        showPageInfo();
                        break;
                    default:
                        changeLoadState(HHLoadState.NODATA);
                        break;
                }
                break;

        }
    }

    /**
     * 显示引导页
     */
    private void showGuideDialog() {
        // The guide dialog fills the whole window, and a tap anywhere on its view dismisses it.
        final Dialog guideDialog = new Dialog(getPageContext(), R.style.mp_guide_dialog);
        View guideView = View.inflate(getPageContext(), R.layout.dialog_main_page_guide, null);
        guideDialog.setContentView(guideView);
        Window window = guideDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        guideDialog.getWindow().setAttributes(attributes);
        guideDialog.show();
        guideView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                guideDialog.dismiss();
            }
        });
    }

    private void startScan() {

        // The LE scan is filtered by a single service UUID; scanCallback stops it once the saved
        // band is found.
        UUID[] uuidArr = new UUID[]{UUID.fromString("")};
        bluetoothAdapter.startLeScan(uuidArr, scanCallback);
    }

}
