/*
 * Drives the band features through the app's real screens under Robolectric: the device-list scan,
 * the home page's connection and sleep upload, the disconnect button, heart-rate measurement and
 * notification forwarding. setUp turns on a WristBand with a fixed address and name, starts a
 * BackendServer on a free port, points api.base.url at it, and registers a user whose id goes into
 * preferences, so every test starts logged in with the band in range. connect places an
 * RfLampDevice in BluetoothHolder.connectedDevice so a band already counts as connected. idle and
 * await advance the main looper while the app's worker threads talk to the backend.
 */
package com.zenvirix.jiankangguanli.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.DiseaseListRequest;
import com.zenvirix.jiankangguanli.api.HealthApi;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.fragment.MainPageFragment;
import com.zenvirix.jiankangguanli.service.NotificationMonitor;
import com.zenvirix.jiankangguanli.ui.user.UserDeviceListActivity;
import com.zenvirix.jiankangguanli.ui.user.UserMeasureActivity;
import com.zenvirix.jiankangguanli.utils.UserPrefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import backend.BackendServer;
import band.WristBand;

/** The band's jobs through the app's screens, against the stand-in band and backend. */
@RunWith(RobolectricTestRunner.class)
public class BandJobsTest {
    private static final String ADDRESS = "C0:11:22:33:44:55";
    private static final String NAME = "JIANZHI-1751";
    private Application app;
    private WristBand band;
    private BackendServer server;
    private String userId;
    private ActivityController<?> screen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The app needs both Bluetooth permissions and an enabled adapter before it will scan or
        // connect.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        band = new WristBand(ADDRESS, NAME);
        band.powerOn(app);
        // Port 0 lets the server pick any free port; the real port is read back to build the base
        // url.
        server = BackendServer.start(0);
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.getPort() + "/");
        // Registration needs the SMS code the server issued for this number, so the verify-code
        // request must come first.
        DiseaseListRequest.getVerifyCode("13900000002", "1");
        String json = DiseaseListRequest.register("13900000002", server.getSmsCode("13900000002"), "pw", "cid");
        userId = ResponseParser.getJsonValue(json, "result", "user_id");
        // The screens read this preference as the logged-in user.
        UserPrefs.putString(app, "user_id", userId);
    }

    @After
    public void tearDown() {
        // the home page's receivers stay with the process-wide LocalBroadcastManager until destroyed
        if (screen != null) {
            // Destroying the activity unregisters the home page's receivers; otherwise they would
            // still receive broadcasts sent during the next test.
            screen.destroy();
        }
        server.stop();
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock by the given number of seconds, running every message
        // and delayed post that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the main looper until the condition holds, for the app's background threads. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Tries up to 100 rounds. Each round sleeps 50 ms for background threads and then advances
        // the looper by one second, giving about 5 s of real time and 100 s of looper time. The
        // final assertTrue fails the test if the condition never held.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            idle(1);
        }
        assertTrue(condition.call());
    }

    private void connect() {
        // Assigning the device here makes the band count as connected before any screen opens; the
        // following idle lets its connection callbacks run.
        BluetoothHolder.connectedDevice = new RfLampDevice(app,
                ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getRemoteDevice(ADDRESS));
        idle(1);
    }

    @Test
    public void scanListsTheBandByNameAndATapKeepsIt() {
        UserDeviceListActivity screen = Robolectric.buildActivity(UserDeviceListActivity.class).setup().get();
        idle(2);
        ListView list = screen.findViewById(R.id.lv_udl);
        // Exactly one row is expected, because the band is the only device advertising.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // Tapping the row must store both the band's name and its address as the chosen ring.
        assertEquals(NAME, UserPrefs.getPrefString(app, "ring_name"));
        assertEquals(ADDRESS, UserPrefs.getPrefString(app, "ring_address"));
    }

    @Test
    public void homeConnectsAndTheHistoryLeadsToTheSleepUpload() throws Exception {
        UserPrefs.putString(app, "is_first", "1");
        UserPrefs.putString(app, "ring_address", ADDRESS);
        UserPrefs.putString(app, "ring_name", NAME);
        // another bonded device, whose name isn't known
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The bonded set holds only this other address and not the band, so the home page has to
        // reach the band through the stored address and name.
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice("C0:11:22:33:44:66")));
        screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        ((FragmentActivity) screen.get()).getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainPageFragment()).commitNow();
        // The sleep list stays empty until the home page has read the band's history and uploaded
        // it, so the test waits for a first entry.
        await(() -> HealthApi.getUserSleepList(userId).contains("sleep_list\":[{"));
        JSONObject sleep = new JSONObject(HealthApi.getUserSleepList(userId)).getJSONObject("result")
                .getJSONArray("sleep_list").getJSONObject(0);
        // yesterday 23:00-24:00 is light sleep in the band's history: 4 quarter hours of 17 minutes
        assertTrue(sleep.getLong("shallow_sleep_times") >= 68 * 60);
    }

    /** The button disconnects a band connected before the home page opened. */
    @Test
    public void homeButtonDisconnectsABandConnectedBefore() throws Exception {
        UserPrefs.putString(app, "is_first", "1");
        UserPrefs.putString(app, "ring_address", ADDRESS);
        UserPrefs.putString(app, "ring_name", NAME);
        connect();
        MainPageFragment page = new MainPageFragment();
        screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        ((FragmentActivity) screen.get()).getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        await(() -> screen.get().findViewById(R.id.tv_mp_steps) != null);
        // The button is read from the fragment's bluetoothView field by reflection.
        Field button = MainPageFragment.class.getDeclaredField("bluetoothView");
        button.setAccessible(true);
        TextView bluetooth = (TextView) button.get(page);
        bluetooth.performClick();
        idle(1);
        // Index 2 of the compound drawables is the right-hand one. After the click it must have
        // been created from the closed-Bluetooth icon.
        assertEquals(R.drawable.mp_bluetooth_close, shadowOf(bluetooth.getCompoundDrawables()[2]).getCreatedFromResId());
    }

    @Test
    public void heartRateMeasuredOnItsScreenIsUploaded() throws Exception {
        connect();
        Intent intent = new Intent(app, UserMeasureActivity.class).putExtra("type", "2");
        Robolectric.buildActivity(UserMeasureActivity.class, intent).setup();
        // The screen gets 21 seconds of looper time, and then the backend is polled until the
        // stored value for type "2" is no longer "0".
        idle(21);
        await(() -> !"0".equals(ResponseParser.getJsonValue(HealthApi.testBloodPressure(userId, "2"), "result", "test_value")));
        int heartRate = Integer.parseInt(ResponseParser.getJsonValue(HealthApi.testBloodPressure(userId, "2"), "result", "test_value"));
        // The heart rate the band reports must fall within 60 to 100.
        assertTrue(heartRate >= 60 && heartRate <= 100);
        // vital signs measure the heart rate too
        intent = new Intent(app, UserMeasureActivity.class).putExtra("type", "3");
        // Type "3" opens the same screen. This part only requires that some non-"0" value is
        // stored for that type.
        Robolectric.buildActivity(UserMeasureActivity.class, intent).setup();
        idle(21);
        await(() -> !"0".equals(ResponseParser.getJsonValue(HealthApi.testBloodPressure(userId, "3"), "result", "test_value")));
    }

    @Test
    public void noticeIsForwardedUnlessSwitchedOffInTheSettings() {
        connect();
        NotificationMonitor monitor = Robolectric.setupService(NotificationMonitor.class);
        // First notice is forwarded as "1:你好". After notice_wx is set to "0", the second notice
        // from the same package is dropped. The com.android.mms notice is forwarded as "2:"
        // without its text.
        monitor.onNotificationPosted(notice("com.tencent.mm", "你好"));
        UserPrefs.putString(app, "notice_wx", "0");
        monitor.onNotificationPosted(notice("com.tencent.mm", "再见"));
        monitor.onNotificationPosted(notice("com.android.mms", "短信"));
        idle(1);
        assertEquals(Arrays.asList("1:你好", "2:"), band.getNotices());
    }

    private static StatusBarNotification notice(String pkg, String text) {
        Notification notification = new Notification();
        notification.extras.putString(Notification.EXTRA_TEXT, text);
        // Builds a notification for the given package with only EXTRA_TEXT set, posted as the
        // current user.
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, 0, notification, Process.myUserHandle(), 0);
    }
}
