/*
 * Checks RfLampDevice against a WristBand powered on in setUp by listening on
 * LocalBroadcastManager for data-available, services-discovered and disconnected actions. Each
 * delivered action is recorded in order, and any data payload with it. connect builds a device for
 * the band's address, runs the looper one second, and requires services to be discovered. The
 * tests then send requests and check the latest frame or the recorded actions.
 */
package com.zenvirix.jiankangguanli.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.model.user.UserClockModel;
import com.zenvirix.jiankangguanli.ui.user.UserNoticeClockSetActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import band.WristBand;

/** The band's connection and its replies, as RfLampDevice's broadcasts carry them. */
@RunWith(RobolectricTestRunner.class)
public class RfLampDeviceTest {
    private static final String ADDRESS = "C0:11:22:33:44:55";
    /**
     * Filled by the receiver in delivery order; frames holds only the payloads of intents that
     * carry EXTRA_DATA.
     */
    private final List<String> actions = new ArrayList<>();
    private final List<byte[]> frames = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        // A new band is powered on and a new receiver registered for every test.
        new WristBand(ADDRESS, "JIANZHI-1751").powerOn(app);
        IntentFilter filter = new IntentFilter(LightBLEService.ACTION_DATA_AVAILABLE);
        filter.addAction(LightBLEService.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(LightBLEService.ACTION_GATT_DISCONNECTED);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
                if (intent.hasExtra(LightBLEService.EXTRA_DATA)) {
                    frames.add(intent.getByteArrayExtra(LightBLEService.EXTRA_DATA));
                }
            }
        }, filter);
    }

    private RfLampDevice connect() {
        RfLampDevice ring = new RfLampDevice(app,
                ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getRemoteDevice(ADDRESS));
        idle();
        // Fails when discovery has not finished within one second of looper time.
        assertTrue(actions.contains(LightBLEService.ACTION_GATT_SERVICES_DISCOVERED));
        return ring;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Throws IndexOutOfBoundsException when no frame has arrived yet.
     */
    private byte[] last() {
        return frames.get(frames.size() - 1);
    }

    @Test
    public void alarmSetOnItsScreenIsReadBackAndAMissingOneFails() {
        // The clock screen sends through the shared connected device, so that is set before the
        // screen opens.
        BluetoothHolder.connectedDevice = connect();
        UserClockModel model = new UserClockModel();
        model.setClockId((byte) 2);
        model.setClockType((byte) 1);
        model.setHour((byte) 0x19);
        model.setMinute((byte) 0x30);
        model.setDay1((byte) 1);
        model.setDay5((byte) 1);
        Intent intent = new Intent(app, UserNoticeClockSetActivity.class).putExtra("model", model);
        UserNoticeClockSetActivity screen = Robolectric.buildActivity(UserNoticeClockSetActivity.class, intent).setup().get();
        // Tapping confirm sends the alarm to the band and finishes the screen.
        screen.findViewById(R.id.tv_notice_clock_sure).performClick();
        idle();
        assertTrue(screen.isFinishing());
        BluetoothHolder.connectedDevice.requestClock((byte) 2);
        idle();
        // Only the first 12 bytes are compared; after the first byte they repeat the model's id,
        // type, hour, minute and day flags, with days 1 and 5 set.
        assertArrayEquals(new byte[]{0x24, 2, 1, 0x19, 0x30, 1, 0, 0, 0, 1, 0, 0}, Arrays.copyOf(last(), 12));
        BluetoothHolder.connectedDevice.requestClock((byte) 5);
        idle();
        // Clock 5 was never set, so the reply starts with a different byte; & 0xff reads it
        // unsigned, because 0xa4 is above the byte maximum of 127.
        assertEquals(0xa4, last()[0] & 0xff);
    }

    @Test
    public void onlyTheBandsDisconnectIsBroadcast() {
        RfLampDevice ring = connect();
        // The band drops the link itself, and that disconnect is broadcast.
        ring.restartDevice();
        idle();
        assertTrue(actions.contains(LightBLEService.ACTION_GATT_DISCONNECTED));
        // Cleared so the check below sees only actions from after the reconnect.
        actions.clear();
        ring = connect();
        // A disconnect the app asks for itself must bring no disconnect broadcast.
        ring.disconnect();
        idle();
        assertFalse(actions.contains(LightBLEService.ACTION_GATT_DISCONNECTED));
    }
}
