/*
 * Exercises the jobs on the Me tab by driving the real screens against a local backend, then
 * checking both the on-screen text and what the backend stored. Each test registers and logs in a
 * fresh user in setUp. Tests seed extra data either with backend.addRow or with the app's own API
 * classes. Screens are reached by tapping through from the Me tab or opened directly by the
 * driver, and stored state is read back with the same API calls the app makes. The helpers near
 * the end of the file bind list rows, click them as a touch would, and build the seeded cart and
 * notice rows.
 */
package com.zenvirix.jiankangguanli.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.huahan.hhbaseutils.ui.HHBaseRefreshListViewActivity;
import com.veltabex.lib.imsmacklib.message.TargetInfo;
import com.zenvirix.jiankangguanli.MainActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.AccountRequest;
import com.zenvirix.jiankangguanli.api.DiseaseListRequest;
import com.zenvirix.jiankangguanli.api.HealthApi;
import com.zenvirix.jiankangguanli.api.TopicApi;
import com.zenvirix.jiankangguanli.base.address.AddressApi;
import com.zenvirix.jiankangguanli.base.address.ui.UserAddressAddActivity;
import com.zenvirix.jiankangguanli.base.address.ui.UserAddressListActivity;
import com.zenvirix.jiankangguanli.base.shopcar.ShopCarActivity;
import com.zenvirix.jiankangguanli.base.setting.HelperApi;
import com.zenvirix.jiankangguanli.base.shopcar.ShopCarApi;
import com.zenvirix.jiankangguanli.base.smack.ConversationActivity;
import com.zenvirix.jiankangguanli.start.AppDriver;
import com.zenvirix.jiankangguanli.ui.SystemNewsListActivity;
import com.zenvirix.jiankangguanli.ui.WebViewHelperActivity;
import com.zenvirix.jiankangguanli.ui.topic.TopicDetailActivity;
import com.zenvirix.jiankangguanli.ui.topic.UserCommentListActivity;
import com.zenvirix.jiankangguanli.utils.UserPrefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The Me tab's jobs (J47-J55) through the screens the user reaches, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {
    /**
     * Phone the user registers with in setUp; the generated nickname shown on the hub depends on
     * this being the first user.
     */
    private static final String PHONE = "13800000001";
    private AppDriver driver;
    private Application app;
    /**
     * Backend id of the registered user, used for every seeded row and every direct API read.
     */
    private String userId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        driver = new AppDriver().startBackend();
        userId = driver.register(PHONE, "secret1");
        driver.logIn(PHONE, "secret1");
    }

    @After
    public void tearDown() throws Exception {
        // Clears the city that j48 sets for the location lookup, so it cannot leak into later
        // tests.
        System.clearProperty("location.city");
        driver.stop();
    }

    @Test
    public void j47HubShowsTheUsersNamePointsAndServiceNumberAndDialsIt() throws Exception {
        meTab();
        String texts = driver.texts();
        // The hub shows the default nickname, 0 points and the service number, and the same number
        // is cached in the user-center preferences.
        assertTrue(texts, texts.contains("\"用户0001\"") && texts.contains("\"积分：0\"") && texts.contains("\"400-800-1234\""));
        assertEquals("400-800-1234", UserPrefs.getUserCenterMap(app).get("consumer_tel"));
        // CALL_PHONE is granted first; the click must then start a dial intent for that number,
        // which is taken from the started-activity queue.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        driver.find("ll_user_center_my_customer_service").performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-1234", dial.getDataString());
    }

    @Test
    public void j48PersonalInfoSavesTwoFieldsSexBirthdayLocatedCityAndHealthStatus() throws Exception {
        meTab();
        driver.tap("iv_user_center_head_img");
        edit("ll_personal_info_nickname", "小明");
        edit("ll_personal_info_signature", "每天走一万步");
        driver.tap("ll_personal_info_sex");
        driver.tap("女");
        driver.tap("ll_personal_info_birthday");
        // The birthday dialog's first number picker is set to 1990 before confirming. Only the
        // year is checked later, so the month and day are whatever the picker held.
        first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class).setValue(1990);
        driver.tap("确定");
        // The located city is set before the city screen opens.
        System.setProperty("location.city", "深圳市");
        driver.tap("ll_personal_info_city");
        driver.type("et_choose_city_key_words", "杭");
        // The keyword filter must leave exactly one city in the list.
        assertEquals(1, ((ListView) driver.find("lv_city")).getAdapter().getCount());
        // The located city arrives after the list is drawn, so the driver settles until its entry
        // exists before tapping it.
        driver.settleUntil(() -> driver.find("深圳") != null); // the location answers after the city list
        driver.tap("深圳");
        String texts = driver.texts();
        assertTrue(texts, texts.contains("\"小明\"") && texts.contains("\"每天走一万步\"") && texts.contains("\"女\"")
                && texts.contains("\"1990-") && texts.contains("\"深圳\""));
        driver.tap("ll_personal_info_health_status");
        // Tapping data rows 4 and 5 selects those conditions. The later check reads is_select for
        // rows 1, 4, 5 and 6 and expects "0110", so only the tapped rows changed.
        clickRow(((HHBaseRefreshListViewActivity<?>) driver.current()).getRefreshListView(), 4);
        clickRow(((HHBaseRefreshListViewActivity<?>) driver.current()).getRefreshListView(), 5);
        driver.tap("hh_ll_top_more");
        assertTrue(driver.current() instanceof UserPersonalInfoActivity);
        // Sex "1" is what the backend stores for the female choice picked above.
        JSONObject user = result(AccountRequest.getUserInfo(userId));
        assertEquals("小明|每天走一万步|1|440300", user.getString("nick_name") + "|" + user.getString("signature") + "|"
                + user.getString("sex") + "|" + user.getString("city_id"));
        assertTrue(user.getString("birthday").startsWith("1990-"));
        JSONArray diseases = new JSONObject(DiseaseListRequest.getDiseaseList(userId)).getJSONArray("result");
        assertEquals("0110", diseases.getJSONObject(1).getString("is_select") + diseases.getJSONObject(4).getString("is_select")
                + diseases.getJSONObject(5).getString("is_select") + diseases.getJSONObject(6).getString("is_select"));
    }

    @Test
    public void j49SignInShowsTheDaysAndTheImageAcrossTheDialog() throws Exception {
        // A sign-in row dated yesterday is seeded so today's sign-in gives a running total of 2
        // days, with 5 points.
        driver.backend.addRow("points", "log_id", "user_id", userId, "log_title", "每日签到", "log_desc", "签到获得5积分",
                "is_income", "1", "account_change_fees", "5", "account_balance", "5", "change_type", "1", "date", day(-1));
        meTab();
        driver.tap("tv_user_center_sign_in");
        assertTrue(driver.texts(), driver.texts().contains("\"您已累计签到2天，本次获得5积分。\""));
        ImageView image = (ImageView) driver.find("iv_sign_in_sign_in_img");
        // The sign-in image must be laid out and fill its parent's width.
        assertTrue(image.getWidth() > 0);
        assertEquals(((View) image.getParent()).getWidth(), image.getWidth());
        assertEquals(2, result(AccountRequest.getPointChangeRecordList(userId, 1)).getJSONArray("list").length());
        // After closing the dialog, a second sign-in on the same day is refused with a toast, and
        // the user's points stay at 5.
        driver.tap("iv_sign_in_close");
        driver.tap("tv_user_center_sign_in");
        assertEquals("今天已经签到过了", AppDriver.toast());
        assertEquals("5", result(AccountRequest.getUserInfo(userId)).getString("point"));
    }

    @Test
    public void j50HealthJourneySumsTheDaysSteps() throws Exception {
        // Two days of motion: 6000 + 9000 = 15000 steps, 3.20 + 6.40 = 9.60 and 150.50 + 300.00 =
        // 450.50. The page shows the sums and today's 9000, and the backend counts one completed
        // day.
        HealthApi.editUserMotionInfo(userId, "3.20", "150.50", "40", "6000", day(-1));
        HealthApi.editUserMotionInfo(userId, "6.40", "300.00", "80", "9000", day(0));
        meTab();
        driver.tap("iv_user_center_health");
        assertTrue(driver.current() instanceof UserHealthyJourneyActivity);
        String texts = driver.texts();
        assertTrue(texts, texts.contains("15000") && texts.contains("9000") && texts.contains("9.60") && texts.contains("450.50"));
        JSONObject journey = result(AccountRequest.getHealthyJourney(userId));
        assertEquals("15000", journey.getString("sum_step_number"));
        assertEquals("1", journey.getString("count_complete"));
    }

    @Test
    public void j51PointsHistoryListsIncomeAndSpending() throws Exception {
        // A spending row from yesterday plus a sign-in today. The list shows today's sign-in (+5)
        // above yesterday's spending (-20), and two records are stored.
        driver.backend.addRow("points", "log_id", "user_id", userId, "log_title", "积分兑换", "log_desc", "兑换体脂秤",
                "is_income", "0", "account_change_fees", "20", "account_balance", "0", "change_type", "2", "date", day(-1));
        AccountRequest.signIn(userId);
        meTab();
        driver.tap("tv_user_center_point");
        String texts = driver.texts();
        assertTrue(texts, texts.indexOf("\"每日签到\"") < texts.indexOf("\"积分兑换\"") && texts.contains("\"+5\"") && texts.contains("\"-20\""));
        assertEquals(2, result(AccountRequest.getPointChangeRecordList(userId, 1)).getJSONArray("list").length());
    }

    @Test
    public void j52RedeemNowOpensTheChatWithCustomerService() throws Exception {
        meTab();
        // The redeem page is a web helper. Its redeem-now button opens the chat with the
        // customer-service account the backend reports.
        driver.tap("ll_user_center_user_redeem_points");
        assertTrue(driver.current() instanceof WebViewHelperActivity);
        driver.tap("tv_redeem_points_now");
        Activity chat = driver.current();
        assertTrue(chat instanceof ConversationActivity);
        JSONObject service = result(HelperApi.getCustomServiceInfo(userId));
        // The chat's target comes from the serialized "model" extra; its id and login name must
        // match that account.
        TargetInfo target = (TargetInfo) chat.getIntent().getSerializableExtra("model");
        assertEquals(service.getString("user_id"), target.getId());
        assertEquals("kefu01", target.getLoginName());
        assertTrue(driver.texts(), driver.texts().contains("健康小助手"));
    }

    @Test
    public void j53NoticesOpenOnceMarkReadAndDelete() throws Exception {
        // The user posts a topic and a second user comments on it, so the notice list has rows to
        // open.
        String topicId = result(TopicApi.addTopic("今天走了一万步", "0", userId, "0", null, null)).getString("topic_id");
        String other = driver.register("13800000002", "secret2");
        TopicApi.addComment("0", other, "加油", "0", topicId, null);
        driver.open(MainActivity.class, new Intent());
        driver.tap("hh_tv_top_back");
        Activity notices = driver.current();
        assertTrue(notices instanceof SystemNewsListActivity);
        // Counting started activities proves one tap opens exactly one page.
        int before = driver.started.size();
        clickRow(((SystemNewsListActivity) notices).getRefreshListView(), 1);
        assertEquals(before + 1, driver.started.size());
        assertTrue(driver.current() instanceof WebViewHelperActivity);
        driver.back();
        ListView list = ((SystemNewsListActivity) notices).getRefreshListView();
        // A long click on the first data row, offset by the list's header count, then confirming,
        // deletes that notice.
        list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount(), 0);
        driver.tap("确定");
        // One notice is left and it is marked read, and the deleted comment's text is gone from
        // the screen.
        JSONArray stored = new JSONObject(AccountRequest.getSystemNewsList(userId, 1)).getJSONArray("result");
        assertEquals(1, stored.length());
        assertEquals("1", stored.getJSONObject(0).getString("is_read"));
        assertFalse(driver.texts(), driver.texts().contains("加油"));
    }

    @Test
    public void j54CartAddsToARowAndDeletesTheCheckedOne() throws Exception {
        // Rows keep the order they were added in: row 0 costs 199.00 with quantity 1, and row 1
        // costs 99.50 with quantity 2.
        cartRow("血压计", "199.00", "1");
        cartRow("手环", "99.50", "2");
        driver.open(ShopCarActivity.class, new Intent());
        // Raising row 0 goes to the backend, so the driver settles before checking row 1. Deleting
        // needs the edit mode opened by the top-more button.
        rowView((ListView) driver.find("lv_sc_shop_car"), 0, "img_isc_num_add").performClick();
        driver.settle(800);
        rowView((ListView) driver.find("lv_sc_shop_car"), 1, "img_isc_check_state").performClick();
        driver.tap("hh_ll_top_more");
        driver.tap("tv_sc_delete");
        // Only row 0 remains, now with quantity 2.
        JSONArray rows = new JSONObject(ShopCarApi.getCartList(userId)).getJSONArray("result");
        assertEquals(1, rows.length());
        assertEquals("2", rows.getJSONObject(0).getString("num"));
        String texts = driver.texts();
        assertTrue(texts, texts.contains("\"血压计\"") && texts.contains("\"2\"") && !texts.contains("手环"));
    }

    @Test
    public void j55AddressesAreAddedEditedMadeDefaultAndDeleted() throws Exception {
        driver.open(UserAddressListActivity.class, new Intent());
        addAddress("张三", "13800000011", "北京市朝阳区一号", false);
        addAddress("李四", "13800000022", "上海市浦东新区二号", true);
        ListView list = ((UserAddressListActivity) driver.current()).getRefreshListView();
        assertTrue(driver.texts(), driver.texts().indexOf("李四") < driver.texts().indexOf("张三"));
        rowView(list, 1, "tv_address_edit").performClick();
        driver.settle(800);
        assertTrue(driver.texts(), driver.texts().contains("[北京市朝阳区一号]"));
        driver.type("et_address_add_address", "北京市海淀区三号");
        driver.tap("tv_address_add_save");
        driver.settle(800);
        rowView(list, 1, "tv_iuam_default").performClick();
        driver.settle(800);
        rowView(list, 1, "tv_address_del").performClick();
        driver.tap("确定");
        JSONArray stored = new JSONObject(AddressApi.getAddressList(userId)).getJSONArray("result");
        assertEquals(1, stored.length());
        assertEquals("张三", stored.getJSONObject(0).getString("consignee"));
        assertEquals("1", stored.getJSONObject(0).getString("is_default"));
        assertEquals("北京市海淀区三号", stored.getJSONObject(0).getString("address"));
        assertTrue(driver.texts(), driver.texts().contains("北京市海淀区三号") && !driver.texts().contains("李四"));
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void cartTotalsFollowTheChecksAndQuantities() throws Exception {
        cartRow("血压计", "199.00", "1");
        cartRow("手环", "99.50", "2");
        driver.open(ShopCarActivity.class, new Intent());
        ListView list = (ListView) driver.find("lv_sc_shop_car");
        // The check-all icon's tag reads 0 when both rows are checked and 1 otherwise.
        ImageView all = (ImageView) driver.find("img_sc_check_all");
        rowView(list, 1, "img_isc_check_state").performClick();
        // Checking row 1 alone gives 2 items at 99.50 each, 199.00 in total. Adding row 0 gives 3
        // items and 199.00 + 199.00 = 398.00.
        assertEquals("共2件，合计：¥199.00", total());
        assertEquals(1, all.getTag());
        rowView(list, 0, "img_isc_check_state").performClick();
        assertEquals("共3件，合计：¥398.00", total());
        assertEquals(0, all.getTag());
        ShadowToast.reset();
        // Row 0's quantity is 1, so reducing it sends nothing and changes nothing. The toast is
        // reset first so that any request's toast would be seen.
        rowView(list, 0, "img_isc_num_reduce").performClick();
        driver.settle(800);
        assertNull(AppDriver.toast()); // a quantity of 1 is not lowered: no request
        assertEquals("共3件，合计：¥398.00", total());
        // Raising row 1 to 3 gives 4 items and 298.50 + 199.00 = 497.50. Unchecking row 1 leaves 1
        // item at 199.00.
        rowView(list, 1, "img_isc_num_add").performClick();
        driver.settle(800);
        assertEquals("共4件，合计：¥497.50", total());
        rowView(list, 1, "img_isc_check_state").performClick();
        assertEquals(1, all.getTag());
        assertEquals("共1件，合计：¥199.00", total());
        // Check-all selects every row, giving 4 items and 497.50; a second tap clears the checks,
        // giving 0 and 0.00.
        all.performClick();
        assertEquals("共4件，合计：¥497.50", total());
        all.performClick();
        assertEquals("共0件，合计：¥0.00", total());
        cartRow("赠品", "免费", "1");        // a price that isn't a number counts as 0
        driver.open(ShopCarActivity.class, new Intent());
        driver.tap("img_sc_check_all");
        assertEquals("共5件，合计：¥497.50", total());
    }

    @Test
    public void eachNoticeTypeOpensItsOwnPageOnce() throws Exception {
        // One notice of each type. The list shows the newest first, so the rows hold types 4, 3, 2
        // and 1 in that order.
        notice("1", "page/help/3", "版本更新");
        notice("2", "", "有人回复了您的评论");
        String topic = notice("3", "", "有人评论了您的话题");
        notice("4", "", "有人回复了您");
        SystemNewsListActivity notices = driver.open(SystemNewsListActivity.class, new Intent());
        // newest first: types 4, 3, 2, 1
        Class<?>[] targets = {UserCommentListActivity.class, TopicDetailActivity.class, UserCommentListActivity.class, WebViewHelperActivity.class};
        List<Intent> opened = new ArrayList<>();
        for (int i = 0; i < targets.length; i++) {
            int before = driver.started.size();
            clickRow(notices.getRefreshListView(), i);
            assertEquals(before + 1, driver.started.size());
            assertEquals(targets[i], driver.current().getClass());
            opened.add(driver.current().getIntent());
            driver.back();
        }
        // The type 3 row carries the topic's id. The type 1 row opens its URL with the system-news
        // title.
        assertEquals(topic, opened.get(1).getStringExtra("topic_id"));
        assertTrue(opened.get(3).getStringExtra("url").endsWith("/page/help/3"));
        assertEquals(app.getString(R.string.system_news), opened.get(3).getStringExtra("title"));
    }

    @Test
    public void emptyFieldsAreRefused() throws Exception {
        // Each pair is an edit mark and the toast expected for empty input. Mark "6" expects no
        // toast, yet every page must stay open.
        String[][] marks = {{"2", "请输入昵称"}, {"5", "请输入个性签名"}, {"6", null}};
        for (String[] mark : marks) {
            Activity edit = driver.open(UserEditUserInfoActivity.class, new Intent().putExtra("mark", mark[0]).putExtra("info", ""));
            ShadowToast.reset();
            driver.tap("tv_edit_user_info_sure");
            assertEquals(mark[1], AppDriver.toast());
            assertFalse(edit.isFinishing());
        }
        driver.open(UserAddressAddActivity.class, new Intent());
        // Each row leaves one field bad: an empty consignee, a 7-digit phone or an empty address.
        // Each gets its own toast.
        String[][] address = {{"", "13800000011", "北京", "请输入收货人姓名"}, {"张三", "1380000", "北京", "请输入正确的手机号"},
                {"张三", "13800000011", "", "请输入详细地址"}};
        for (String[] a : address) {
            driver.type("et_address_add_consignee", a[0]);
            driver.type("et_address_add_telephone", a[1]);
            driver.type("et_address_add_address", a[2]);
            driver.tap("tv_address_add_save");
            assertEquals(a[3], AppDriver.toast());
        }
        assertTrue(driver.current() instanceof UserAddressAddActivity);
        // Nothing was saved: the address list answers code "101", and the nickname is still the
        // default.
        assertEquals("101", new JSONObject(AddressApi.getAddressList(userId)).getString("code"));
        assertEquals("用户0001", result(AccountRequest.getUserInfo(userId)).getString("nick_name"));
    }

    // ---- helpers ----

    private void meTab() throws Exception {
        driver.open(MainActivity.class, new Intent());
        driver.tap("我的");
    }

    /**
     * Opens one info row's edit page, types the text and saves it.
     */
    private void edit(String row, String text) throws Exception {
        driver.tap(row);
        driver.type("et_edit_user_info", text);
        driver.tap("tv_edit_user_info_sure");
    }

    /**
     * Starts from the address list, and settles after saving so the list has reloaded before the
     * next call.
     */
    private void addAddress(String consignee, String phone, String address, boolean isDefault) throws Exception {
        driver.tap("hh_ll_top_more");
        driver.type("et_address_add_consignee", consignee);
        driver.type("et_address_add_telephone", phone);
        driver.type("et_address_add_address", address);
        if (isDefault) {
            driver.find("cb_address_add_default").performClick();
        }
        driver.tap("tv_address_add_save");
        driver.settle(800);
    }

    /**
     * goods_id joins the name's length with the price, for example 2 + "99.50" gives "299.50", so
     * every row added here has a different goods id.
     */
    private String cartRow(String name, String price, String num) {
        return driver.backend.addRow("cart", "id", "user_id", userId, "goods_id", name.length() + price, "name", name,
                "image_url", "", "price", price, "num", num, "selected", "0");
    }

    /**
     * A non-empty url is turned into an absolute address on the running backend's port; an empty
     * url stays empty.
     */
    private String notice(String type, String url, String title) {
        return driver.backend.addRow("notices", "info_id", "user_id", userId, "type", type, "title", title, "content", title,
                "info_url", url.isEmpty() ? "" : "http://127.0.0.1:" + driver.backend.getPort() + "/" + url, "is_read", "0");
    }

    private String total() {
        return ((TextView) driver.find("tv_sc_num_and_money")).getText().toString();
    }

    /** Taps the data row at that index, as a touch on the list does. */
    private void clickRow(ListView list, int index) throws Exception {
        // Data indices skip header rows. The item id comes from the adapter, as a real touch would
        // supply it.
        int position = index + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        driver.settle(800);
    }

    /** A view of the data row at that index, bound by the list's adapter as the list binds it. */
    private View rowView(ListView list, int index, String id) {
        // This binds a new view rather than the one on screen, so a click reaches the adapter's
        // listeners for that row.
        int position = index + list.getHeaderViewsCount();
        View row = list.getAdapter().getView(position, null, list);
        return row.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
    }

    /**
     * Depth-first search in child order that returns the first view of the given type, or null if
     * there is none.
     */
    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Unwraps the "result" object of a backend answer; it throws if that answer has none.
     */
    private static JSONObject result(String json) throws Exception {
        return new JSONObject(json).getJSONObject("result");
    }

    private static String day(int offset) {
        // Adds whole days in milliseconds to now and formats the date in the default time zone. An
        // offset of -1 gives yesterday.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }
}
