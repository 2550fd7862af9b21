/*
 * Drives the home tab's health screens under Robolectric against the backend that AppDriver
 * starts. Each test seeds data through HealthApi, opens a screen, and checks both the texts shown
 * and what the API returns afterwards. setUp grants Bluetooth permissions, enables the adapter and
 * powers on a WristBand, then starts the backend and registers and logs in the one user whose id
 * every test uses; tearDown stops the driver. packet, awakeDays and uploadNight build the 16-byte
 * quarter-hour packets, in two 96-slot batches, that editUserSleepInfo takes. row walks a page's
 * views to reach its ListView and builds one row from the list's adapter.
 */
package com.zenvirix.jiankangguanli.ui.healthy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvirix.jiankangguanli.MainActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.AccountRequest;
import com.zenvirix.jiankangguanli.api.HealthApi;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.model.healthy.HealthFriendListModel;
import com.zenvirix.jiankangguanli.start.AppDriver;
import com.zenvirix.jiankangguanli.ui.user.UserShareUserInfoActivity;
import com.zenvirix.jiankangguanli.utils.AppHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import band.WristBand;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.SelectedValue;
import lecho.lib.hellocharts.view.LineChartView;

/** The home tab's health jobs (J17, J19-J22, J24, J25) from the screens the user reaches, with the band on. */
@RunWith(RobolectricTestRunner.class)
public class HealthJobsTest {
    /**
     * Registered in setUp. The nickname the health card expects, 用户1701, ends with the same four
     * digits, as 用户1702 and 用户1703 do for the phones the ranking test registers.
     */
    private static final String PHONE = "13800001701";
    private AppDriver driver;
    private String userId;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted, the adapter enabled and the band powered on before the
        // backend starts and before any screen opens, so every test runs with the band already on.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        new WristBand("C0:11:22:33:44:55", "JIANZHI-1751").powerOn(app);
        driver = new AppDriver().startBackend();
        // The returned id is the one every HealthApi call below writes and reads. Logging in
        // straight after makes the screens the tests open load this same user's data.
        userId = driver.register(PHONE, "secret1");
        driver.logIn(PHONE, "secret1");
    }

    @After
    public void tearDown() throws Exception {
        driver.stop();
    }

    /**
     * Returns a date offset days from today in AppHelper's format: 0 is today and -1 yesterday.
     * Timed readings append a time of day to it, so they fall on the days the screens page
     * through.
     */
    private static String day(int offset) {
        return AppHelper.getDateAfterDays(offset);
    }

    /**
     * Reads one value from the response's result object, such as moving_target or heartbeat_num
     * from the home info.
     */
    private static String result(String json, String key) {
        return ResponseParser.getJsonValue(json, "result", key);
    }

    /** One quarter hour of the band's history: asleep (byte 6 0xff) with its nine readings, or awake when none are given. */
    private static byte[] packet(int slot, int... readings) {
        // Bytes 1 and 3 to 5 stay zero. Byte 0 is always 0x43, and byte 2 holds the quarter-hour
        // index, from 0 for midnight to 95 for 23:45.
        byte[] p = new byte[16];
        p[0] = 0x43;
        p[2] = (byte) slot;
        if (readings.length > 0) {
            p[6] = (byte) 0xff;
            for (int i = 0; i < 9; i++) {
                // If fewer than nine readings are given, the last one repeats: packet(5, 30) fills
                // bytes 7 to 15 with 30, and packet(5, 1, 2) gives 1 followed by eight 2s. An
                // awake packet leaves them all zero.
                p[7 + i] = (byte) readings[Math.min(i, readings.length - 1)];
            }
        }
        return p;
    }

    /** Two batches of 96 awake quarter hours, as the home page collects them. */
    private static List<List<byte[]>> awakeDays() {
        // Index 0 is the batch of the day being uploaded and index 1 the day before, as the slot
        // comments in the counting test show. Every slot is filled, so later set calls replace
        // packets by index, and Arrays.asList fixes the outer list at two.
        List<List<byte[]>> days = Arrays.asList(new ArrayList<byte[]>(), new ArrayList<byte[]>());
        for (int slot = 0; slot < 96; slot++) {
            days.get(0).add(packet(slot));
            days.get(1).add(packet(slot));
        }
        return days;
    }

    /** A night uploaded as the home page does: deep quarter hours, then light ones, from midnight. */
    private void uploadNight(String date, int deep, int light) {
        List<List<byte[]>> days = awakeDays();
        // Deep slots get reading 30 and light slots 90, inside the ranges the counting test pins
        // (1 to 59 deep, 60 to 119 light). For example, uploadNight(date, 8, 12) makes slots 0 to
        // 7 deep and slots 8 to 19 light, which covers midnight to 05:00.
        for (int slot = 0; slot < deep + light; slot++) {
            days.get(0).set(slot, packet(slot, slot < deep ? 30 : 90));
        }
        // The day-before batch stays all awake, so only the given slots of the day count.
        HealthApi.editUserSleepInfo(userId, date, days.get(0), days.get(1));
    }

    @Test
    public void homeShowsTheLatestStepsSleepHeartRateAndBloodPressure() throws Exception {
        // The arguments are distance, calories, minutes and steps, in the order the home texts
        // below show them.
        HealthApi.editUserMotionInfo(userId, "4.20", "180.50", "55", "6000", day(0));
        // Yesterday's night is uploaded too, so the home page has to pick today's: yesterday's 4 +
        // 4 slots would give a shorter duration than the 8 + 12 checked.
        uploadNight(day(-1), 4, 4);
        uploadNight(day(0), 8, 12);
        // Type "2" entries carry a heart rate and type "1" entries a low and high pressure pair.
        // The later reading of each kind is the one expected on the home page: 80, and 126/82
        // rather than 118/75.
        HealthApi.addBloodPressure(userId, "2", "72", "0", day(0) + " 08:00:00");
        HealthApi.addBloodPressure(userId, "2", "80", "0", day(0) + " 09:00:00");
        HealthApi.addBloodPressure(userId, "1", "75", "118", day(0) + " 08:05:00");
        HealthApi.addBloodPressure(userId, "1", "82", "126", day(0) + " 09:05:00");
        driver.open(MainActivity.class, new Intent());
        // Gives the home page's loads time to finish before its texts are collected.
        driver.settle(1000);
        String texts = driver.texts();
        // 20 quarter hours of 17 minutes: 5 h 40 min
        for (String shown : new String[]{"\"6000\"", "目标 8000 步", "4.20 公里", "180.50 千卡", "55 分钟", "5小时40分钟",
                "80 次/分", "126/82 mmHg"}) {
            // The target of 8000 is what a user has before setting one, the same value the refusal
            // test expects to remain.
            assertTrue(shown + " in" + texts, texts.contains(shown));
        }
        // The server agrees with the screen: it holds the latest heart rate, not the first of the
        // day.
        assertEquals("80", result(HealthApi.getUserHomeInfo(userId), "heartbeat_num"));
    }

    @Test
    public void stepHistoryShowsEachDayAndTheTargetIsSaved() throws Exception {
        HealthApi.editUserMotionInfo(userId, "3.50", "150.00", "40", "5200", day(-1));
        HealthApi.editUserMotionInfo(userId, "6.30", "260.00", "75", "9100", day(0));
        // With two days stored, the chart has one point per day and the header shows today's
        // figures.
        Activity screen = driver.open(HealthyStepsInfoActivity.class, new Intent());
        assertTrue(driver.texts().contains("\"9100\" \"260.00 千卡\" \"6.30 公里\""));
        LineChartView chart = screen.findViewById(R.id.chart_hsi_steps);
        assertEquals(2, chart.getLineChartData().getLines().get(0).getValues().size());
        // Selecting point 0, the earlier day, switches the header to yesterday's figures while
        // staying on the same screen.
        chart.selectValue(new SelectedValue(0, 0, SelectedValue.SelectedValueType.LINE));
        assertTrue(driver.texts().contains("\"5200\" \"150.00 千卡\" \"3.50 公里\""));
        driver.tap("设置");
        // The target screen opens on top. A successful save finishes it and returns to the steps
        // screen, and the server's moving_target then holds the typed value.
        assertTrue(driver.current() instanceof HealthySetTargetStepsActivity);
        driver.type("et_hsts_target_steps", "12000");
        driver.tap("确定");
        driver.settle(500);
        assertEquals("设置成功", AppDriver.toast());
        assertTrue(driver.current() instanceof HealthyStepsInfoActivity);
        assertEquals("12000", result(HealthApi.getUserHomeInfo(userId), "moving_target"));
    }

    @Test
    public void targetScreenRefusesAnEmptyOrZeroTarget() throws Exception {
        Activity screen = driver.open(HealthySetTargetStepsActivity.class, new Intent());
        // Each input is refused with the same toast and nothing is saved: the screen stays open
        // and the stored target is still the starting 8000.
        for (String steps : new String[]{"", "0", "4999"}) {
            driver.type("et_hsts_target_steps", steps);
            driver.tap("确定");
            assertEquals("请输入目标步数", AppDriver.toast());
        }
        assertFalse(screen.isFinishing());
        assertEquals("8000", result(HealthApi.getUserHomeInfo(userId), "moving_target"));
    }

    @Test
    public void sleepHistoryShowsTheLastNightAndItsDeepShare() throws Exception {
        // Yesterday gets 4 deep and 12 light slots, today 8 and 12, so the header must show the
        // latest night. That gives 136 minutes deep, 204 minutes light, and a deep share of 8 / 20
        // = 40%.
        uploadNight(day(-1), 4, 12);
        uploadNight(day(0), 8, 12);
        Activity screen = driver.open(HealthySleepInfoActivity.class, new Intent());
        // 8 deep and 12 light quarter hours of 17 minutes
        assertTrue(driver.texts().contains("\"5小时40分\" \"2小时16分\" \"3小时24分\" \"40%\""));
        assertTrue(driver.texts().contains("成年人每天建议睡眠7到9小时"));
        LineChartView chart = screen.findViewById(R.id.chart_hsi_sleep);
        assertEquals(2, chart.getLineChartData().getLines().get(0).getValues().size());
        // The chart's Y value is deep sleep in hours: point 1 is today's 136 minutes, about 2.27.
        assertEquals(136 / 60f, chart.getLineChartData().getLines().get(0).getValues().get(1).getY(), 0.01);
        JSONArray nights = new JSONObject(HealthApi.getUserSleepList(userId)).getJSONObject("result").getJSONArray("sleep_list");
        // The API stores seconds, and its first entry is yesterday's night: 4 deep slots × 17
        // minutes = 68 minutes, which is 4080 seconds.
        assertEquals(68 * 60, nights.getJSONObject(0).getInt("deep_sleep_times"));
    }

    @Test
    public void sleepCountsDeepAndLightReadingsOfTheNightFromBothBatches() throws Exception {
        List<List<byte[]>> days = awakeDays();
        days.get(0).set(47, packet(47, 1));                                 // 11:45 today: deep, 17 minutes
        days.get(0).set(48, packet(48, 30));                                // 12:00 today: not this night
        days.get(1).set(47, packet(47, 30));                                // 11:45 yesterday: not this night
        byte[] awakeFlagged = packet(94, 30);
        awakeFlagged[6] = 0;
        days.get(1).set(94, awakeFlagged);                                  // readings without the sleep flag
        // 23:45 yesterday: 59 deep, 60 and 119 light, 120, 0 and 255 none, 1 deep; the last reading counts once
        days.get(1).set(95, new byte[]{0x43, 1, 95, 0, 0, 0, (byte) 0xff, 59, 60, 119, 120, 0, (byte) 255, 1, 0, 119});
        // Together the placements pin the night's edges: today's slot 47 is in and today's 48 out,
        // yesterday's 47 is out and yesterday's 95 in, and slot 94 is dropped for its cleared flag
        // byte.
        HealthApi.editUserSleepInfo(userId, day(0), days.get(0), days.get(1));
        JSONObject night = new JSONObject(HealthApi.getUserSleepList(userId)).getJSONObject("result")
                .getJSONArray("sleep_list").getJSONObject(0);
        // Each of a slot's nine readings counts 2 minutes except the last, which counts 1 (8 × 2 +
        // 1 = 17). Deep: slot 47's nine 1s give 17, and slot 95's 59 and 1 give 4, for 21. Light:
        // slot 95's 60 and 119 give 4 and its final 119 gives 1, for 5. sleep_times is the sum,
        // 26, and all values are in seconds.
        assertEquals(21 * 60, night.getInt("deep_sleep_times"));
        assertEquals(5 * 60, night.getInt("shallow_sleep_times"));
        assertEquals(26 * 60, night.getInt("sleep_times"));
    }

    @Test
    public void heartRateShowsTheDayAndTheArrowGoesToTheDayBefore() throws Exception {
        HealthApi.addBloodPressure(userId, "2", "66", "0", day(-1) + " 21:00:00");
        // One reading yesterday and two today. Today's pair shows as 72 and 95, and the chart gets
        // one point per reading of the day.
        HealthApi.addBloodPressure(userId, "2", "72", "0", day(0) + " 08:00:00");
        HealthApi.addBloodPressure(userId, "2", "95", "0", day(0) + " 12:30:00");
        Activity screen = driver.open(HealthyHeartRateActivity.class, new Intent());
        assertTrue(driver.texts().contains("\"72bpm\" \"95bpm\""));
        assertTrue(driver.texts().contains("60-100"));
        LineChartView chart = screen.findViewById(R.id.chart_hhr);
        assertEquals(2, chart.getLineChartData().getLines().get(0).getValues().size());
        // The left arrow steps back one day. The same chart object is refilled with yesterday's
        // single reading, which then supplies both shown figures.
        driver.tap("tv_thhr_left");
        assertTrue(driver.texts().contains(day(-1)));
        assertTrue(driver.texts().contains("\"66bpm\" \"66bpm\""));
        assertEquals(1, chart.getLineChartData().getLines().get(0).getValues().size());
    }

    @Test
    public void bloodPressureShowsTheDaysHighAndLowLinesOnAChartTheyShowOn() throws Exception {
        // In each call the low figure comes before the high one: 70/112 yesterday, then 75/118 and
        // 82/126 today.
        HealthApi.addBloodPressure(userId, "1", "70", "112", day(-1) + " 20:00:00");
        HealthApi.addBloodPressure(userId, "1", "75", "118", day(0) + " 08:05:00");
        HealthApi.addBloodPressure(userId, "1", "82", "126", day(0) + " 09:05:00");
        Activity screen = driver.open(HealthyBloodPressureActivity.class, new Intent());
        // Today's header shows the lowest low (75) and the highest high (126) across both
        // readings.
        assertTrue(driver.texts().contains("\"75\" \"126\""));
        assertTrue(driver.texts().contains("90-140/60-90"));
        LineChartView chart = screen.findViewById(R.id.chart_hbp);
        List<Line> lines = chart.getLineChartData().getLines();
        // The first chart line carries the low figures and the second the high ones, with one
        // point per reading; index 1 is the 09:05 reading.
        assertEquals(82, lines.get(0).getValues().get(1).getY(), 0);
        assertEquals(126, lines.get(1).getValues().get(1).getY(), 0);
        // the lines are drawn in the code's colour: the chart's background is another
        assertNotEquals(lines.get(0).getColor(), ((ColorDrawable) chart.getBackground()).getColor());
        // The pressure screen reuses the heart-rate screen's left-arrow id; stepping back one day
        // leaves yesterday's single reading on the chart.
        driver.tap("tv_thhr_left");
        assertTrue(driver.texts().contains("\"70\" \"112\""));
        assertEquals(1, chart.getLineChartData().getLines().get(0).getValues().size());
    }

    @Test
    public void rankingFollowsOneUserAndPraisesAnother() throws Exception {
        // Two more users with steps today fill the ranking. Nobody logs in as them; their ids
        // serve only the server-side checks at the end.
        String first = driver.register("13800001702", "secret2");
        String second = driver.register("13800001703", "secret3");
        HealthApi.editUserMotionInfo(first, "5.00", "200.00", "60", "7000", day(0));
        HealthApi.editUserMotionInfo(second, "2.00", "90.00", "20", "3000", day(0));
        String home = HealthApi.getUserHomeInfo(userId);
        // The ranking screen takes its counts from extras, copied here exactly as the home info
        // returns them. Its title then shows today_num in parentheses.
        Intent intent = new Intent().putExtra("todayNum", result(home, "today_num")).putExtra("weekNum", result(home, "week_num"))
                .putExtra("totalNum", result(home, "total_num")).putExtra("type", "1");
        FragmentActivity screen = driver.open(HealthRankListActivity.class, intent);
        driver.settle(1000);
        assertTrue(driver.texts().contains("(" + result(home, "today_num") + ")\""));
        // Fragment 0 is the today page, and its rows are found by nickname.
        View today = screen.getSupportFragmentManager().getFragments().get(0).getView();
        row(today, "用户1702").findViewById(R.id.tv_item_friend_list_follow).performClick();
        driver.settle(500);
        row(today, "用户1703").findViewById(R.id.tv_item_friend_list_praise).performClick();
        driver.settle(500);
        // row builds a fresh view from the adapter on every call, so rebuilding after the clicks
        // and settling reads the updated item state rather than the clicked view.
        assertEquals("已关注", ((TextView) row(today, "用户1702").findViewById(R.id.tv_item_friend_list_follow)).getText().toString());
        TextView praise = row(today, "用户1703").findViewById(R.id.tv_item_friend_list_praise);
        // getCompoundDrawables returns left, top, right and bottom in that order, so index 3 is
        // the drawable below the praise text; it must come from the praised resource.
        assertEquals(R.drawable.praised, shadowOf(praise.getCompoundDrawables()[3]).getCreatedFromResId());
        // Across every ranked user, the logged-in one included, only the followed user has
        // is_follow "1" and only the praised one has praise_num "1".
        JSONArray list = new JSONObject(HealthApi.getHealthList(userId, "1", 1)).getJSONObject("result").getJSONArray("health_list");
        for (int i = 0; i < list.length(); i++) {
            JSONObject user = list.getJSONObject(i);
            assertEquals(user.getString("user_id").equals(first) ? "1" : "0", user.getString("is_follow"));
            assertEquals(user.getString("user_id").equals(second) ? "1" : "0", user.getString("praise_num"));
        }
    }

    /** The row of that name, as the today page's list builds it. */
    private static View row(View page, String name) {
        // Searches view groups depth-first. A ListView is not descended into but read through its
        // adapter, and any other leaf returns null so the search goes on.
        if (page instanceof ViewGroup && !(page instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) page).getChildCount(); i++) {
                View row = row(((ViewGroup) page).getChildAt(i), name);
                if (row != null) {
                    return row;
                }
            }
        }
        if (!(page instanceof ListView)) {
            return null;
        }
        // The cast expects the list's adapter to be a HeaderViewListAdapter; the adapter it wraps
        // holds HealthFriendListModel items.
        ListAdapter adapter = ((HeaderViewListAdapter) ((ListView) page).getAdapter()).getWrappedAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(((HealthFriendListModel) adapter.getItem(i)).getNick_name())) {
                // getView without a recycled view builds a new row bound to that item, carrying
                // the adapter's click handling, rather than returning the row on screen.
                return adapter.getView(i, null, (ListView) page);
            }
        }
        // The first ListView reached decides the outcome: a missing name there throws instead of
        // searching later siblings.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void healthCardShowsTodaysFiguresAndSharesToWeChat() throws Exception {
        HealthApi.editUserMotionInfo(userId, "6.30", "260.00", "75", "9100", day(0));
        // Only today's motion figures are stored. The card shows the nickname, then calories,
        // minutes and steps, each value above its caption.
        driver.open(UserShareUserInfoActivity.class, new Intent());
        String texts = driver.texts();
        assertTrue(texts, texts.contains("\"用户1701\""));
        assertTrue(texts, texts.contains("\"260.00\n卡路里\" \"75\n活动时长\" \"9100\n步数\""));
        // The share info from AccountRequest carries the same step count the card shows.
        assertEquals("9100", result(AccountRequest.getShareUserInfo(userId), "step_number"));
        driver.tap("iv_user_share_user_info_wx");
        driver.settle(500);
        assertEquals("分享成功", AppDriver.toast());
    }
}
