/*
 * Drives the band's own jobs through the app's screens with a simulated wrist band powered on and
 * already paired and connected. Each test opens screens through the shared driver, taps views by
 * their text or resource name, and then checks three things: what the screens show, what the band
 * reports back, and what the app stores. setUp runs before every test and prepares the band, the
 * backend, a logged-in user and the connected device. tearDown stops the driver after every test.
 * Values the band keeps are checked by opening a screen again, which reads them back from the
 * band.
 */
package com.zenvirix.jiankangguanli.ui.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.wheelview.widget.WheelView;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.HealthApi;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.base.camera.CameraActivity;
import com.zenvirix.jiankangguanli.bluetooth.BluetoothHolder;
import com.zenvirix.jiankangguanli.bluetooth.LightBLEService;
import com.zenvirix.jiankangguanli.bluetooth.RfLampDevice;
import com.zenvirix.jiankangguanli.config.StoragePaths;
import com.zenvirix.jiankangguanli.service.NotificationMonitor;
import com.zenvirix.jiankangguanli.start.AppDriver;
import com.zenvirix.jiankangguanli.utils.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import band.WristBand;

/** The band's own jobs, the device page (J26) and the reminders (J27), with the band paired and connected. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * Bluetooth address the simulated band advertises and the app stores as the paired ring; setUp
     * and the device lookup both use it.
     */
    private static final String ADDRESS = "C0:11:22:33:44:55";
    /**
     * Advertised band name; the device page shows it in quotes and tapping it starts the unbind
     * dialog.
     */
    private static final String NAME = "JIANZHI-1751";
    private AppDriver driver;
    private Application app;
    /**
     * Simulated band; tests drive it with shake() and inspect it with isInDfuMode() and
     * getNotices().
     */
    private WristBand band;

    @Before
    public void setUp() throws Exception {
        // Permissions and the enabled adapter are set before the band powers on and the app
        // starts, so no screen stops to ask for them.
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        // The band must be powered before the device below is built from the adapter's remote
        // device at the same address.
        band = new WristBand(ADDRESS, NAME);
        band.powerOn(app);
        // The backend starts before registering, because register and logIn go through it.
        driver = new AppDriver().startBackend();
        driver.register("13800002601", "secret1");
        driver.logIn("13800002601", "secret1");
        // paired on the device list, connected by the home page
        UserPrefs.putString(app, "ring_address", ADDRESS);
        UserPrefs.putString(app, "ring_name", NAME);
        // Setting the shared holder directly skips scanning; each screen that talks to the band
        // goes through this object.
        BluetoothHolder.connectedDevice = new RfLampDevice(app,
                ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getRemoteDevice(ADDRESS));
        // Lets the connection work posted by the device finish before any screen opens.
        driver.settle(1000);
    }

    @After
    public void tearDown() throws Exception {
        // Stops the driver so the next test starts from a fresh backend.
        driver.stop();
    }

    /**
     * Returns the resource id that the compound drawable at the given index was built from.
     * Android orders these as left, top, right, bottom, so index 2 is the right-hand switch icon.
     */
    private static int drawable(TextView view, int index) {
        return shadowOf(view.getCompoundDrawables()[index]).getCreatedFromResId();
    }

    @Test
    public void devicePageSwitchesScreenAndHandTakesAPhotoResetsAndUnbinds() throws Exception {
        // A light-screen tap flips the switch and a right-hand tap picks that hand; both go to the
        // band.
        Activity page = driver.open(UserDeviceActivity.class, new Intent());
        assertTrue(driver.texts().contains("\"" + NAME + "\""));
        driver.tap("点亮屏幕");
        driver.tap("右手");
        // Opening the page a second time proves the band kept both settings: the screen switch
        // shows the closed icon and the right-hand label is drawn in the selected white colour.
        page = driver.open(UserDeviceActivity.class, new Intent());       // the band's settings, read again
        assertEquals(R.drawable.user_device_close, drawable((TextView) page.findViewById(R.id.tv_ud_bright_screen), 2));
        assertEquals(app.getColor(R.color.white_text), ((TextView) page.findViewById(R.id.tv_ud_right_hand)).getCurrentTextColor());
        // With the camera open, a shake on the band must take exactly one photo into the camera
        // folder on external storage.
        driver.tap("拍照");
        assertTrue(driver.current() instanceof CameraActivity);
        band.shake();
        driver.settle(1000);
        File[] photos = new File(Environment.getExternalStorageDirectory(), "camera").listFiles();
        assertEquals(1, photos.length);
        driver.back();
        // Restoring factory settings and confirming must put the band back to its defaults, which
        // the reopened page shows as the open icon and left hand selected.
        driver.tap("恢复出厂设置");
        driver.tap("确定");
        page = driver.open(UserDeviceActivity.class, new Intent());
        assertEquals(R.drawable.user_device_open, drawable((TextView) page.findViewById(R.id.tv_ud_bright_screen), 2));
        assertEquals(app.getColor(R.color.white_text), ((TextView) page.findViewById(R.id.tv_ud_left_hand)).getCurrentTextColor());
        // Tapping the band's name and confirming unbinds it: the page finishes, the stored address
        // becomes empty and the shared connected device is cleared.
        driver.tap(NAME);
        driver.tap("确定");
        assertTrue(page.isFinishing());
        assertEquals("", UserPrefs.getPrefString(app, "ring_address"));
        assertNull(BluetoothHolder.connectedDevice);
    }

    @Test
    public void cameraAsksForItsPermissionWhenItHasNone() throws Exception {
        // With camera permission denied, opening the camera must request that permission first.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Activity camera = driver.open(CameraActivity.class, new Intent());
        assertEquals(Manifest.permission.CAMERA, shadowOf(camera).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Once the camera is allowed, taking a picture without storage permission must request
        // write access before anything is saved.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        camera = driver.open(CameraActivity.class, new Intent());
        driver.tap("take_picture");
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(camera).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void firmwareCheckOffersTheUpdateDownloadsItAndPutsTheBandInDfuMode() throws Exception {
        // the band is at 01000003; the backend's latest is 01000004
        assertEquals("01000004", ResponseParser.getJsonValue(HealthApi.getEditionInfo("01000003"), "result", "edition_num"));
        driver.open(UserDeviceActivity.class, new Intent());
        driver.tap("固件升级");
        driver.settle(500);
        assertTrue(driver.texts().contains("发现新固件，确定升级吗？"));
        // The click is made on the found view directly rather than through tap, so the driver does
        // not settle; the loop below controls the waiting.
        driver.find("确定").performClick();
        // the download and the band's answer, without the host starting what follows (the DFU service)
        for (int i = 0; i < 100 && !band.isInDfuMode(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(band.isInDfuMode());
        // The downloaded package must be a zip that holds both the manifest and the firmware
        // image.
        try (ZipFile zip = new ZipFile(StoragePaths.rootDir + "firmware.zip")) {
            assertTrue(zip.getEntry("manifest.json") != null && zip.getEntry("app.bin") != null);
        }
    }

    @Test
    public void noticeSwitchSetOnTheBandStopsItsNoticesAndForwardedTextEndsOnACharacter() throws Exception {
        // The message switch starts open. One tap closes it and sends the setting to the band.
        TextView sms = driver.open(UserNoticeCenterActivity.class, new Intent()).findViewById(R.id.tv_user_notice_message);
        assertEquals(R.drawable.user_device_open, drawable(sms, 2));
        driver.tap("tv_user_notice_message");
        assertEquals(R.drawable.user_device_close, drawable(sms, 2));
        // Posts one notice from the messaging package, whose switch is now off, and one from a
        // chat package. Only the chat notice may reach the band.
        NotificationMonitor monitor = Robolectric.setupService(NotificationMonitor.class);
        monitor.onNotificationPosted(notice("com.android.mms", "李四"));
        monitor.onNotificationPosted(notice("com.tencent.mm", "张三: 明天见"));
        driver.settle(500);
        // 13 bytes hold "张三: 明" and two of the three bytes of "天"
        assertEquals(Arrays.asList("1:张三: 明"), band.getNotices());
        // Reopening the screen reads the switch back from the band, and it is still closed.
        sms = driver.open(UserNoticeCenterActivity.class, new Intent()).findViewById(R.id.tv_user_notice_message);
        assertEquals(R.drawable.user_device_close, drawable(sms, 2));
    }

    /**
     * Builds a posted notification for a package, with the same text used as both title and body.
     */
    private static StatusBarNotification notice(String pkg, String text) {
        Notification notification = new Notification();
        notification.extras.putString(Notification.EXTRA_TITLE, text);
        notification.extras.putString(Notification.EXTRA_TEXT, text);
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, 0, notification, Process.myUserHandle(), 0);
    }

    @Test
    public void sedentaryNoticeAndTwoAlarmsAreKeptByTheBand() throws Exception {
        driver.open(UserNoticeCenterActivity.class, new Intent());
        // The sedentary screen starts at 09:00 to 18:00 every 60 minutes on weekdays. Saving 45
        // must return to the notice center, and reopening must show 45 while the weekdays are
        // unchanged.
        driver.tap("tv_user_notice_sedentary");
        assertTrue(driver.texts().contains("\"09:00\" \"18:00\" [60]"));
        assertTrue(driver.texts().contains("周一,周二,周三,周四,周五"));
        driver.type("et_notice_sedentary_time_interval", "45");
        driver.tap("tv_notice_sedentary_sure");
        assertTrue(driver.current() instanceof UserNoticeCenterActivity);
        driver.tap("tv_user_notice_sedentary");
        assertTrue(driver.texts().contains("[45]") && driver.texts().contains("周一,周二,周三,周四,周五"));
        driver.back();
        driver.tap("tv_user_notice_clock");
        // Period index 0 is morning and 1 is afternoon. Afternoon 3 becomes 15:00, and afternoon
        // 12 wraps to 00:05, which the list shows as morning.
        setAlarm(0, "cb_user_notice_drug", 0, 8, 30);
        setAlarm(1, "cb_user_notice_water", 1, 3, 0);
        setAlarm(2, "cb_user_notice_clock", 1, 12, 5);      // afternoon 12 is midnight
        ListView alarms = driver.current().findViewById(R.id.lv_user_notice_clock);
        assertEquals(Arrays.asList("上午 08:30", "下午 15:00", "上午 00:05"), Arrays.asList(alarm(alarms, 0), alarm(alarms, 1), alarm(alarms, 2)));
        // Row 1's alarm switch shows the open icon after it has been saved.
        assertEquals(R.drawable.user_device_open, drawable((TextView) alarms.getAdapter().getView(1, null, alarms)
                .findViewById(R.id.tv_user_clock_open), 2));
        // what the band keeps: id, type (2 medicine, 3 water), hour and minute as hex digits
        assertArrayEquals(new byte[]{0x24, 0, 2, 0x08, 0x30}, Arrays.copyOf(bandClock(0), 5));
        assertArrayEquals(new byte[]{0x24, 1, 3, 0x15, 0x00}, Arrays.copyOf(bandClock(1), 5));
        assertArrayEquals(new byte[]{0x24, 2, 1, 0x00, 0x05}, Arrays.copyOf(bandClock(2), 5));
    }

    /** The band's answer to reading one alarm. */
    private byte[] bandClock(int id) throws Exception {
        // Gathers every data frame the BLE service broadcasts while the request is in flight.
        final List<byte[]> frames = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                frames.add(intent.getByteArrayExtra(LightBLEService.EXTRA_DATA));
            }
        };
        // The receiver is registered before the request is sent so the band's answer cannot arrive
        // unheard.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(LightBLEService.ACTION_DATA_AVAILABLE));
        BluetoothHolder.connectedDevice.requestClock((byte) id);
        // Allows 300 ms for the answer, then unregisters so later broadcasts do not grow the list.
        driver.settle(300);
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        // Other frames may arrive in the same window. Only a frame that starts with 0x24 and
        // carries the asked id is the answer; if none matches, the test fails.
        for (byte[] frame : frames) {
            if (frame[0] == 0x24 && frame[1] == id) {
                return frame;
            }
        }
        throw new AssertionError("no alarm " + id);
    }

    /** Opens the alarm at that row, picks its type and time (period, hour, minute wheels) and saves it. */
    private void setAlarm(int row, String type, int period, int hour, int minute) throws Exception {
        ListView alarms = driver.current().findViewById(R.id.lv_user_notice_clock);
        // Clicks the row with its own bound view, position and id, as a touch on the list would,
        // then waits for the edit screen to open.
        alarms.performItemClick(alarms.getAdapter().getView(row, null, alarms), row, row);
        driver.settle(500);
        driver.tap(type);
        ((WheelView<?>) driver.find("hour_wheelview")).setSelection(period);
        ((WheelView<?>) driver.find("minute_wheelview")).setSelection(hour);
        ((WheelView<?>) driver.find("second_wheelview")).setSelection(minute);
        driver.tap("tv_notice_clock_sure");
        // Saving must return to the alarm list, which setAlarm relies on for the next row.
        assertTrue(driver.current() instanceof UserNoticeClockListActivity);
    }

    /**
     * Joins a row's period label and time, for example "上午 08:30", from a freshly bound row view.
     */
    private static String alarm(ListView alarms, int row) {
        View view = alarms.getAdapter().getView(row, null, alarms);
        return ((TextView) view.findViewById(R.id.tv_user_clock_ampm)).getText() + " "
                + ((TextView) view.findViewById(R.id.tv_user_clock_hour_minute)).getText();
    }

    @Test
    public void sedentaryIntervalIsCappedAt255AndRequired() throws Exception {
        // An empty interval is refused with a prompt toast. Typing 300 is clamped to 255 in the
        // field straight away, 255 is saved and the screen closes, and opening the screen again
        // reads 255 back from the band.
        Activity screen = driver.open(UserNoticeSedentaryActivity.class, new Intent());
        driver.type("et_notice_sedentary_time_interval", "");
        driver.tap("tv_notice_sedentary_sure");
        assertEquals("请输入时间间隔", AppDriver.toast());
        driver.type("et_notice_sedentary_time_interval", "300");
        assertTrue(driver.texts().contains("[255]"));
        driver.tap("tv_notice_sedentary_sure");
        assertTrue(screen.isFinishing());
        driver.open(UserNoticeSedentaryActivity.class, new Intent());       // read again from the band
        assertTrue(driver.texts().contains("[255]"));
    }
}
