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
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.DiseaseListRequest;
import com.zenvirix.jiankangguanli.api.HealthApi2;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.model.user.UserClockModel;
import com.zenvirix.jiankangguanli.ui.user.UserNoticeClockSetActivity;
import com.inuker.bluetooth.library.a.e;
import com.inuker.bluetooth.library.connect.c.b;
import com.zenvirix.jiankangguanli.utils.bluetooth.CommandBuilder;

import org.json.JSONObject;
import org.junit.After;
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
import java.util.UUID;

import backend.BackendServer;
import band.WristBand;

@RunWith(RobolectricTestRunner.class)
public class RfLampDeviceTest {
    private static final String ADDRESS = "C0:11:22:33:44:55";
    private final List<String> actions = new ArrayList<>();
    private final List<byte[]> frames = new ArrayList<>();
    private Application app;
    private BluetoothAdapter adapter;
    private WristBand band;
    private BackendServer server;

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

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private String register() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.getPort() + "/");
        DiseaseListRequest.getVerifyCode("13900000001", "1");
        String json = DiseaseListRequest.register("13900000001", server.getSmsCode("13900000001"), "pw", "cid");
        return ResponseParser.getJsonValue(json, "result", "user_id");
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
    public void historyBatchesLeadToTheSleepUpload() throws Exception {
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

        List<byte[]> first = new ArrayList<>();
        for (byte[] frame : frames) {
            if (frame[0] == 0x43) {
                first.add(frame);
            }
        }
        String userId = register();
        assertEquals(100, ResponseParser.getResponseCode(HealthApi2.editUserSleepInfo(userId, "2026-12-15", first, second)));
        // yesterday 23:00-24:00 is light sleep in the band's history: 4 quarter hours of 17 minutes
        JSONObject sleep = new JSONObject(HealthApi2.getUserSleepList(userId)).getJSONObject("result")
                .getJSONArray("sleep_list").getJSONObject(0);
        assertTrue(sleep.getLong("shallow_sleep_times") >= 68 * 60);
    }

    @Test
    public void alarmSetOnItsScreenIsReadBackAndAMissingOneFails() {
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
        screen.findViewById(R.id.tv_notice_clock_sure).performClick();
        idle(1);
        assertTrue(screen.isFinishing());
        BluetoothHolder.connectedDevice.requestClock((byte) 2);
        idle(1);
        assertArrayEquals(new byte[]{0x24, 2, 1, 0x19, 0x30, 1, 0, 0, 0, 1, 0, 0}, Arrays.copyOf(last(), 12));
        BluetoothHolder.connectedDevice.requestClock((byte) 5);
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
