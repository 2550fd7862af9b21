package com.zenvirix.jiankangguanli.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.a.e;
import com.inuker.bluetooth.library.connect.c.b;
import com.zenvirix.jiankangguanli.utils.bluetooth.CommandBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import band.WristBand;

@RunWith(RobolectricTestRunner.class)
public class RfLampDeviceTest {
    private static final String ADDRESS = "C0:11:22:33:44:55";
    private final List<String> actions = new ArrayList<>();
    private final List<byte[]> frames = new ArrayList<>();
    private Application app;
    private BluetoothAdapter adapter;
    private WristBand band;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        band = new WristBand(ADDRESS, "JIANZHI-1751");
        band.powerOn(app);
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
        RfLampDevice ring = new RfLampDevice(app, adapter.getRemoteDevice(ADDRESS));
        idle(1);
        assertTrue(actions.contains(LightBLEService.ACTION_GATT_SERVICES_DISCOVERED));
        return ring;
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private int count(int code) {
        int n = 0;
        for (byte[] frame : frames) {
            n += (frame[0] & 0xff) == code ? 1 : 0;
        }
        return n;
    }

    private byte[] last() {
        return frames.get(frames.size() - 1);
    }

    @Test
    public void stateTimeSyncAndBothHistoryBatches() {
        RfLampDevice ring = connect();
        assertEquals(BluetoothProfile.STATE_CONNECTED, new BluetoothClient(app).getConnectStatus(ADDRESS));
        ring.sendQueryState();
        idle(1);
        assertEquals(1, last()[0]);
        ring.sendSyncTime();
        idle(1);
        assertEquals(1, count(0x09));
        assertEquals(96, count(0x43));

        final List<byte[]> second = new ArrayList<>();
        BluetoothClient client = new BluetoothClient(app);
        client.notify(ADDRESS, e.a(0xfff0), e.a(0xfff7), new b() {
            @Override
            public void a(UUID service, UUID character, byte[] value) {
                second.add(value);
            }

            @Override
            public void a(int code) {
            }
        });
        client.write(ADDRESS, e.a(0xfff0), e.a(0xfff6), CommandBuilder.createCommand((byte) 0x01), null);
        idle(1);
        assertEquals(96, second.size());
        assertEquals(1, second.get(0)[1]);
    }

    @Test
    public void alarmSetIsReadBackAndAMissingOneFails() {
        RfLampDevice ring = connect();
        ring.setClock((byte) 2, (byte) 1, (byte) 0x07, (byte) 0x30, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 0, (byte) 0);
        idle(1);
        assertEquals(0x23, last()[0]);
        ring.requestClock((byte) 2);
        idle(1);
        assertArrayEquals(new byte[]{0x24, 2, 1, 0x07, 0x30, 1, 1, 1, 1, 1, 0, 0}, Arrays.copyOf(last(), 12));
        ring.requestClock((byte) 5);
        idle(1);
        assertEquals(0xa4, last()[0] & 0xff);
    }

    @Test
    public void measurementSendsValuesThenEnds() {
        RfLampDevice ring = connect();
        ring.startMeasure((byte) 0x02);
        idle(20);
        assertTrue(count(0x2c) > 5);
        assertEquals(0x19, last()[0]);
        int systolic = frames.get(frames.size() - 2)[2] & 0xff;
        assertTrue(systolic > 90 && systolic < 160);
    }

    @Test
    public void onlyTheBandsDisconnectIsBroadcast() {
        RfLampDevice ring = connect();
        ring.restartDevice();
        idle(1);
        assertTrue(actions.contains(LightBLEService.ACTION_GATT_DISCONNECTED));
        actions.clear();
        ring = connect();
        ring.disconnect();
        idle(1);
        assertFalse(actions.contains(LightBLEService.ACTION_GATT_DISCONNECTED));
    }
}
