/*
 * End-to-end tests of chat, online consulting and friend handling. The tests run against an XMPP
 * server started once for the class and a backend started for each test. A second XMPP client,
 * logged in through logInOther, plays the chat partner and records each message it receives in
 * partnerGot, which the tests poll with until. The view helpers find views by exact text and walk
 * up to the AdapterView row holding them. They click or long-press rows the way the list would.
 * shows asserts that texts appear on the top screen in order. Test methods run in name order, as
 * the class annotation fixes.
 */
package com.zenvirix.jiankangguanli.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.veltabex.lib.imsmacklib.database.ChatDatabaseManager;
import com.veltabex.lib.imsmacklib.imlib.ImClient;
import com.veltabex.lib.imsmacklib.imlib.XmppIMService;
import com.veltabex.lib.imsmacklib.imlib.XmppServer;
import com.veltabex.lib.imsmacklib.imlib.callback.MessageHandler;
import com.veltabex.lib.imsmacklib.message.HMMessage;
import com.veltabex.lib.imsmacklib.message.TargetInfo;
import com.veltabex.lib.imsmacklib.message.body.ImageBody;
import com.veltabex.lib.imsmacklib.message.body.NoticeBody;
import com.veltabex.lib.imsmacklib.message.body.TextBody;
import com.veltabex.lib.imsmacklib.manager.UserSession;
import com.veltabex.lib.imsmacklib.model2.UserAccount;
import com.zenvirix.jiankangguanli.MainActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.DiseaseListRequest;
import com.zenvirix.jiankangguanli.api.FriendApi;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.api.TopicApi;
import com.zenvirix.jiankangguanli.base.smack.ConversationActivity;
import com.zenvirix.jiankangguanli.base.smack.model.OperationItem;
import com.zenvirix.jiankangguanli.start.AppDriver;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** The chat, online-ask and friend jobs (J42-J46) through the app's screens, the backend stand-in and Prosody. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)   // the offline sync first: a later login can find the previous user's chat connection still up
public class ChatJobsTest {
    /**
     * Shared by every test. It is started before the first test and stopped after the last one.
     */
    private static XmppServer xmpp;
    private AppDriver driver;
    /**
     * Synchronized because the partner's stanza listener adds to it from the connection's thread
     * while the test thread reads it.
     */
    private final List<HMMessage> partnerGot = Collections.synchronizedList(new ArrayList<HMMessage>());

    @BeforeClass
    public static void startChatServer() throws Exception {
        xmpp = XmppServer.start();
        // the backend makes chat accounts in this server's folder
        System.setProperty("xmpp.dir", new File(System.getProperty("javax.net.ssl.trustStore")).getParent());
    }

    @AfterClass
    public static void stopChatServer() throws Exception {
        xmpp.stop();
    }

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver().startBackend();
    }

    @After
    public void tearDown() throws Exception {
        driver.stop();
        // Waits up to 100 settles of 100 ms, ten seconds of app time, for the app's chat client to
        // reach DISCONNECTED after the backend stops.
        for (int i = 0; i < 100 && ImClient.getInstance().getState() != ImClient.ConnectionStatus.ConnectionState.DISCONNECTED; i++) {
            driver.settle(100);
        }
        // ImClient.getInstance is one client for the whole process, so a connection still open
        // here would carry over into the next test.
        if (ImClient.getInstance().getConnection().isConnected()) {
            ImClient.getInstance().getConnection().disconnect();   // the next test logs in afresh
        }
    }

    @Test
    @Config(qualifiers = "h1200dp")                             // the rows in view
    public void chatSyncsOfflineMessagesSendsTextAndImageAndResendsAsTheSender() throws Exception {
        String me = driver.register("13800000001", "secret1");
        TargetInfo partner = new TargetInfo(driver.register("13800000002", "secret2"), "用户0002", "13800000002", "", "1");
        // The chat password is the hex MD5 of the hex MD5 of the app password.
        XmppIMService other = logInOther("13800000002", md5(md5("secret2")));   // as the backend made it
        // These are sent before the app user logs in, so they wait on the server and must arrive
        // at login as offline messages.
        send(other, partner, new TargetInfo(me, "用户0001", "13800000001", "", "1"), "在吗", "最近血压偏高");

        driver.open(MainActivity.class, new Intent());
        driver.logIn("13800000001", "secret1");      // connects chat and selects the chat tab
        until(() -> driver.texts().contains("\"最近血压偏高\""));
        shows("2", "用户0002", "最近血压偏高");          // synced at login: the row, two unread
        clickItem("用户0002");
        shows("在吗", "最近血压偏高");

        driver.type("et_msg", "多喝水");
        driver.tap("tv_send_msg");
        driver.tap("tv_text_more");
        // The first visible GridView in the window is the tools panel opened by tv_text_more. Item
        // 0 starts the photo pick.
        GridView tools = find(driver.current().getWindow().getDecorView(), GridView.class);
        tools.performItemClick(tools.getChildAt(0), 0, 0);
        pickImage(photo());
        // Two messages arrive in this order: the text, then the image.
        until(() -> partnerGot.size() == 2);
        assertEquals("多喝水", partnerGot.get(0).getContentText());
        assertEquals(me, partnerGot.get(0).getTargetId());          // filed under the sender
        // Reading from the image URL shows that the upload reached the backend and is served from
        // it.
        try (InputStream in = new URL(((ImageBody) partnerGot.get(1).getBody()).getBig_img_url()).openStream()) {
            assertTrue(in.read(new byte[1024]) > 0);                 // the backend holds the upload
        }

        // The 7000 ms settle below gives the send time to fail and mark its row before CONT
        // resumes the server.
        xmpp.signal("STOP");                                       // no ack: the send fails
        driver.type("et_msg", "收到请回复");
        driver.tap("tv_send_msg");
        driver.settle(7000);
        xmpp.signal("CONT");
        // The failure marker is found inside the row that shows the failed text. Its confirm
        // dialog is then accepted.
        row("收到请回复").findViewById(R.id.tv_chat_send_faild).performClick();
        driver.tap("确定");
        until(() -> partnerGot.size() == 4);                        // the late original and the resent copy
        // Both copies must carry the sender's id and name as target, since the partner files a
        // message under its sender.
        for (HMMessage copy : partnerGot.subList(2, 4)) {
            assertEquals("收到请回复", copy.getContentText());
            assertEquals(me, copy.getTargetId());
            assertEquals("用户0001", copy.getTargetInfo().getName());
        }

        // Long-pressing the first sent message opens its menu. Revoking it sends the partner a
        // notice.
        textView(driver.current().getWindow().getDecorView(), "多喝水").performLongClick();
        driver.settle(300);
        clickItem("撤回");
        until(() -> partnerGot.size() == 5);
        // The notice's msg_id must equal the id of the revoked message, the first one the partner
        // received.
        assertEquals(partnerGot.get(0).getMsgId(), ((NoticeBody) partnerGot.get(4).getBody()).getMsg_id());
        shows("你撤回了一条消息");
        assertTrue(!driver.texts().contains("\"多喝水\""));
        other.disconnect(null);
    }

    @Test
    public void onlineAskSavesTheDiseasesAndOpensTheAdvisersChatWithItsReply() throws Exception {
        String me = driver.register("13800000011", "secret1");
        // The adviser logs in with its own chat name and password, not through a backend
        // registration.
        XmppIMService adviser = logInOther("guwen01", "guwen01pass");
        driver.open(MainActivity.class, new Intent());
        driver.logIn("13800000011", "secret1");
        driver.tap("在线咨询");
        driver.tap("高血压");
        driver.tap("一周内");
        driver.tap("糖尿病");
        driver.tap("半年以上");
        driver.tap("确定");

        assertTrue(driver.current() instanceof ConversationActivity);
        // The adviser's greeting must be on screen before anything is sent.
        shows("李医生", "您好，我是您的健康顾问李医生，已看到您填写的健康信息，请描述一下最近的身体状况。");
        String stored = DiseaseListRequest.getUserDiseaseList(me);
        // Each selected disease must be stored with is_select 1 and the years_num its duration tap
        // gave: 1 for the first, 4 for the second.
        assertTrue(stored, stored.contains("\"disease_id\":\"1\",\"disease_name\":\"高血压\",\"is_select\":\"1\",\"years_num\":\"1\""));
        assertTrue(stored, stored.contains("\"disease_id\":\"4\",\"disease_name\":\"糖尿病\",\"is_select\":\"1\",\"years_num\":\"4\""));
        driver.type("et_msg", "最近头晕");
        driver.tap("tv_send_msg");
        until(() -> partnerGot.size() == 1);
        assertEquals("最近头晕", partnerGot.get(0).getContentText());
        assertEquals(me, partnerGot.get(0).getTargetId());
        adviser.disconnect(null);
    }

    @Test
    public void friendsAreFoundBySearchByScanningTheirCodeAndAmongContacts() throws Exception {
        String me = driver.register("13800000021", "secret1");
        String found = driver.register("13800000022", "secret2");
        String scanned = driver.register("13800000023", "secret3");
        String contact = driver.register("13800000024", "secret4");
        driver.logIn("13800000021", "secret1");
        // Both permissions are granted up front, so the scan and contacts screens open without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS);
        // Registers Contacts under the contacts authority, so the app's contact query reads its
        // two rows.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);

        driver.open(AddFriendActivity.class, new Intent());
        driver.type("et_add_friend_search", "13800000022");
        driver.tap("img_add_friend_search");
        shows("用户0022", "添加");
        driver.tap("添加");
        shows("用户0022", "用户0022 : 13800000022");
        driver.tap("tv_friend_info_sure");
        driver.type("et_add_friend_send_apply", "我是小王");
        driver.tap("tv_add_friend_send_apply_sure");
        assertEquals("好友请求已发送", AppDriver.toast());

        driver.back();
        driver.tap("tv_add_friend_code");
        // The code screen must show the recommend_code the backend returns for this user.
        String code = ResponseParser.getJsonValue(FriendApi.getUserCode(me), "result", "recommend_code");
        shows("我的邀请码：" + code, "用户0021");
        driver.back();
        driver.tap("tv_add_friend_scan");
        driver.tap("相册");
        // The other user's QR image is downloaded from its qr_code URL and handed over as the
        // album's pick. Reading it sends a friend request.
        pickImage(download(ResponseParser.getJsonValue(FriendApi.getUserCode(scanned), "result", "qr_code")));
        assertEquals("好友请求已发送", AppDriver.toast());
        driver.tap("tv_add_friend_scan");
        driver.tap("相册");
        pickImage(qrCode("http://example.com/news"));                // a link without a referral code is only shown
        shows("http://example.com/news");
        driver.back();
        driver.tap("tv_add_friend_phone_list");
        // The contacts list loads asynchronously, so the test waits until the loading text is
        // gone.
        until(() -> !driver.texts().contains("正在加载"));
        shows("老同学", "手机号：13800000024", "关注");               // the one app user among the contacts
        // The landline contact matches no user and is left out of the list.
        assertTrue(!driver.texts().contains("物业"));
        // Follow in the contact's row leads to the friend info screen and then to the apply
        // screen.
        inRow("老同学", "关注");
        driver.tap("tv_friend_info_sure");
        driver.tap("tv_add_friend_send_apply_sure");
        assertEquals("好友请求已发送", AppDriver.toast());

        // All three users must hold a request from this user: by search, by scan and by contacts.
        // Only the search request carried a remark.
        assertTrue(FriendApi.getFriendRequests(found, 1).contains("\"auser_id\":\"" + me + "\""));
        assertTrue(FriendApi.getFriendRequests(found, 1).contains("\"remarks\":\"我是小王\""));
        assertTrue(FriendApi.getFriendRequests(scanned, 1).contains("\"auser_id\":\"" + me + "\""));
        assertTrue(FriendApi.getFriendRequests(contact, 1).contains("\"auser_id\":\"" + me + "\""));
    }

    @Test
    @Config(qualifiers = "h1200dp")                             // the three rows in view
    public void theFriendRankingTakesARemarkAFollowAPraiseAndADelete() throws Exception {
        String me = driver.register("13800000031", "secret1");
        String first = befriend(me, driver.register("13800000032", "secret2"));
        String second = befriend(me, driver.register("13800000033", "secret3"));
        driver.logIn("13800000031", "secret1");
        driver.open(FriendListMainActivity.class, new Intent());
        shows("用户0031");
        shows("用户0032");
        shows("用户0033");

        // Tapping a friend opens the remark editor. After saving, the row shows the remark in
        // place of the name.
        driver.tap("用户0032");
        driver.type("et_edit_remark", "老张");
        driver.tap("确定");
        until(() -> driver.texts().contains("\"老张\""));
        inRow("用户0033", "关注");
        until(() -> rowShows("用户0033", "已关注"));
        // Tapping the count "0" in the row praises the friend and must raise the count to 1.
        inRow("老张", "0");                                         // the praise count
        until(() -> rowShows("老张", "1"));
        // A long press asks to delete the friend. Confirming removes the row.
        longPressRow("用户0033");
        driver.tap("确定");
        until(() -> !driver.texts().contains("\"用户0033\""));

        // The backend list must agree with the screen: the remark and one praise on the first
        // friend, the second friend gone, and the follow recorded as is_focus 1.
        String list = FriendApi.getFriendList("1", me, 1);
        assertTrue(list, list.contains("\"puser_id\":\"" + first + "\""));
        assertTrue(list, list.contains("\"praise_count\":\"1\""));
        assertTrue(list, list.contains("\"remarks\":\"老张\""));
        assertTrue(list, !list.contains("\"puser_id\":\"" + second + "\""));
        assertTrue(TopicApi.getUserMainInfo(second, me, 1).contains("\"is_focus\":\"1\""));
    }

    @Test
    public void friendRequestsAreAcceptedRefusedAndDeletedOnTheirScreen() throws Exception {
        String me = driver.register("13800000041", "secret1");
        String accepted = driver.register("13800000042", "secret2");
        String refused = driver.register("13800000043", "secret3");
        // Two requests to this user are made through the API, so the screen lists both as pending.
        FriendApi.addFriend("我是老李", me, accepted);
        FriendApi.addFriend("我是老赵", me, refused);
        driver.logIn("13800000041", "secret1");

        driver.open(RequestListActivity.class, new Intent());
        // The order checked here puts the later request, from 0043, above 0042.
        shows("用户0043", "拒绝", "同意");
        shows("用户0042", "拒绝", "同意");
        inRow("用户0042", "同意");
        inRow("用户0043", "拒绝");
        // Both buttons act asynchronously. The wait ends once both rows show their new state.
        until(() -> rowShows("用户0042", "已同意") && rowShows("用户0043", "已拒绝"));

        String requests = FriendApi.getFriendRequests(me, 1);
        // deal_state is 1 for the accepted request and 2 for the refused one, and each keeps its
        // remark.
        assertTrue(requests, requests.contains("\"auser_id\":\"" + accepted + "\",\"user_phone\":\"13800000042\",\"remarks\":\"我是老李\",\"deal_state\":\"1\""));
        assertTrue(requests, requests.contains("\"auser_id\":\"" + refused + "\",\"user_phone\":\"13800000043\",\"remarks\":\"我是老赵\",\"deal_state\":\"2\""));
        // Only the accepted user becomes a friend.
        String friends = FriendApi.getFriendList("3", me, 1);
        assertTrue(friends.contains("\"puser_id\":\"" + accepted + "\""));
        assertTrue(!friends.contains("\"puser_id\":\"" + refused + "\""));

        // Deleting the refused request removes it from the screen and from the backend, while the
        // accepted row stays.
        longPressRow("用户0043");
        driver.tap("确定");
        until(() -> !driver.texts().contains("\"用户0043\""));
        assertTrue(!FriendApi.getFriendRequests(me, 1).contains("\"auser_id\":\"" + refused + "\""));
        shows("用户0042", "已同意");
    }

    @Test
    public void onlyOwnMessagesUnderTwoMinutesOldOfferRevoke() throws Exception {
        String me = driver.register("13800000051", "secret1");
        TargetInfo partner = new TargetInfo(driver.register("13800000052", "secret2"), "用户0052", "13800000052", "", "1");
        driver.logIn("13800000051", "secret1");
        UserSession.getInstance().setLoginName(me);                  // as MainActivity's chat login does
        long now = System.currentTimeMillis();
        // The ages fall either side of the two-minute limit: 110 s old may be revoked, 130 s old
        // may not.
        save(HMMessage.createText("一分五十秒前"), partner, now - 110000);
        save(HMMessage.createText("两分十秒前"), partner, now - 130000);
        // A received message ten seconds old; save gives it its own id and the text that menuOf
        // looks up.
        save(HMMessage.createReceive(0), partner, now - 10000);
        driver.open(ConversationActivity.class, new Intent().putExtra("model", partner));

        // Menu keys are listed in adapter order. Only the user's own message under two minutes old
        // offers 撤回.
        assertEquals("复制 撤回 重新发送 多选", menuOf("一分五十秒前"));
        assertEquals("复制 重新发送 多选", menuOf("两分十秒前"));
        assertEquals("复制 重新发送 多选", menuOf("对方十秒前"));
    }

    @Test
    public void emptyFieldsAreRefusedWithAHint() throws Exception {
        String me = driver.register("13800000061", "secret1");
        driver.logIn("13800000061", "secret1");
        driver.open(AddFriendActivity.class, new Intent());
        driver.tap("img_add_friend_search");
        assertEquals("请输入手机号", AppDriver.toast());
        driver.open(EditRemarkActivity.class, new Intent().putExtra("id", me));
        driver.tap("确定");
        assertEquals("请输入备注", AppDriver.toast());
        driver.open(ConversationActivity.class, new Intent().putExtra("model", new TargetInfo("2", "李医生", "guwen01", "", "1")));
        driver.tap("tv_send_msg");
        assertEquals("请输入内容", AppDriver.toast());
        driver.open(CustomDeseaseDescActivity.class, new Intent());
        driver.tap("确定");
        assertEquals("请选择疾病", AppDriver.toast());
        driver.tap("高血压");
        driver.tap("确定");
        assertEquals("请选择患病时长", AppDriver.toast());             // a disease needs its duration
        assertTrue(driver.current() instanceof CustomDeseaseDescActivity);
    }

    // ---- helpers ----

    /** The phone's contacts as the contacts provider hands them over: an app user and a landline. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the selection and returns both rows. Each row has two values, and MatrixCursor
         * rejects rows of another length, so the query must ask for exactly two columns.
         */
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{"老同学", "138 0000 0024"});
            cursor.addRow(new Object[]{"物业", "0571-88880000"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The other side of a chat: a second chat client, recording what reaches it. */
    private XmppIMService logInOther(String chatName, String chatPassword) throws Exception {
        UserAccount account = new UserAccount();
        account.setUserName(chatName);
        account.setPassword(chatPassword);
        XmppIMService service = new XmppIMService();
        // Authentication is checked as soon as login returns, so a wrong name or password fails
        // the test here.
        service.login(account, null);
        assertTrue(service.getConnection().isAuthenticated());
        // Each message stanza is turned into an HMMessage. Stanzas for which fromXmpp returns null
        // are dropped.
        service.getConnection().addAsyncStanzaListener(stanza -> {
            HMMessage got = HMMessage.fromXmpp((Message) stanza);
            if (got != null) {
                partnerGot.add(got);
            }
        }, StanzaTypeFilter.MESSAGE);
        return service;
    }

    private static void send(XmppIMService service, TargetInfo from, TargetInfo to, String... texts) throws Exception {
        // Collects the read receipts. The loop below waits up to 150 polls of 100 ms for one
        // receipt per text, and the assertion fails if any is missing.
        final List<HMMessage> acked = Collections.synchronizedList(new ArrayList<HMMessage>());
        for (String text : texts) {
            HMMessage message = HMMessage.createText(text);
            message.setUserInfo(from);
            message.setTargetInfo(to);
            service.sendMessage(message, new MessageHandler() {
                @Override public void onAcked(HMMessage m) { }
                @Override public void onAckedWithCode(HMMessage m, int code) { }
                @Override public void onDelivered(HMMessage m) { }
                @Override public void onRead(HMMessage m) { acked.add(m); }
            });
            Thread.sleep(5);                           // the server's version stamps keep the order
        }
        for (int i = 0; i < 150 && acked.size() < texts.length; i++) {
            Thread.sleep(100);
        }
        assertEquals(texts.length, acked.size());
    }

    private static void save(HMMessage message, TargetInfo partner, long time) {
        // A received message gets the id "r" plus its time and the fixed text that the revoke test
        // looks up.
        if (message.getDirection() == HMMessage.Direction.RECEIVE) {
            message.setMsgId("r" + time);
            message.setBody(new TextBody("对方十秒前"));
        }
        message.setMsgTime(String.valueOf(time));
        message.setTargetInfo(partner);
        // Written straight into the chat database with the given time, so the conversation shows
        // the message with that age when it opens.
        ChatDatabaseManager.getInstance().saveMessage(message);
    }

    /** Long-presses the chat text and reads the menu that opens, then closes it. */
    private String menuOf(String text) throws Exception {
        textView(driver.current().getWindow().getDecorView(), text).performLongClick();
        driver.settle(300);
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The last dialog shown is the menu the long press just opened.
        Dialog menu = dialogs.get(dialogs.size() - 1);
        ListView list = find(menu.getWindow().getDecorView(), ListView.class);
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Keys are joined with spaces. For example, four items give "复制 撤回 重新发送 多选".
            items.append(' ').append(((OperationItem) list.getAdapter().getItem(i)).getKey());
        }
        // Dismissed so the conversation is free for the next long press.
        menu.dismiss();
        return items.toString().trim();
    }

    /** A friend request from the other user, accepted by me, through the API. */
    private static String befriend(String me, String other) {
        FriendApi.addFriend("", me, other);
        // "1" accepts the request, as the comment on this method says.
        FriendApi.handleFriendRequest("1", me, other);
        return other;
    }

    private static File download(String url) throws Exception {
        File file = File.createTempFile("code", ".png");
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Each byte is masked to 0-255 and written as two lower-case hex digits, giving a
        // 32-character string.
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** A PNG of a QR code holding that text. */
    private static File qrCode(String text) throws Exception {
        // Encodes a 300x300 matrix. Set bits become black pixels and all others white.
        BitMatrix bits = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                image.setRGB(x, y, bits.get(x, y) ? 0 : 0xffffff);
            }
        }
        File file = File.createTempFile("code", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /** A photo file, as the album hands it over. */
    private static File photo() throws Exception {
        File file = File.createTempFile("photo", ".png");
        // A 40x30 single-colour PNG, small but a real decodable image.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps "from the album" in the photo window and answers the album's pick with the file. */
    private void pickImage(File file) throws Exception {
        Activity screen = driver.current();
        driver.find("从相册选择").performClick();
        // The album intent the app started is taken from the shadow and answered with the file's
        // URI, as the picker would answer.
        Intent album = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        driver.settle(1000);
    }

    /** Clicks the list row (or dialog item) showing that text, as the list itself does. */
    private void clickItem(String text) throws Exception {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The latest dialog is used when it is still showing, so menu items are found there rather
        // than on the screen behind.
        Dialog top = dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
        View row = textView(top != null && top.isShowing() ? top.getWindow().getDecorView()
                : driver.current().getWindow().getDecorView(), text);
        // Walks up to the direct child of the AdapterView, the row view the list can give a
        // position for.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        // performItemClick calls the list's item-click listener with the row's position and id, as
        // a real tap on the row would.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        driver.settle(500);
    }

    /** The list row (of the top screen) that shows the text. */
    private View row(String text) {
        View row = textView(driver.current().getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    private boolean rowShows(String rowText, String text) {
        // The row text is looked up first, because row walks up from the view it finds.
        return textView(driver.current().getWindow().getDecorView(), rowText) != null && textView(row(rowText), text) != null;
    }

    /** Taps the view showing text inside the row that shows rowText. */
    private void inRow(String rowText, String text) throws Exception {
        textView(row(rowText), text).performClick();
        driver.settle(500);
    }

    private void longPressRow(String text) throws Exception {
        View row = row(text);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        // Calls the list's long-click listener directly with the row's position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        driver.settle(500);
    }

    private static View textView(View view, String text) {
        // Depth-first and the first match wins. contentEquals needs the whole text to match, so
        // "abc" does not match "abcd".
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Only visible views count, so a hidden view of the same type is skipped.
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The top screen shows each text (in this order). */
    private void shows(String... texts) {
        String shown = driver.texts();
        int at = 0;
        for (String text : texts) {
            // Each search starts where the previous match began, so the texts must appear in the
            // given order. The quotes make each match a whole text as texts() prints it.
            at = shown.indexOf("\"" + text + "\"", at);
            assertTrue(text + " not in " + shown, at >= 0);
        }
    }

    private void until(Callable<Boolean> condition) throws Exception {
        // Polls up to 60 times, settling 250 ms of app time each, about 15 seconds in all. It then
        // asserts once more, so a timeout reports the screen's texts.
        for (int i = 0; i < 60 && !condition.call(); i++) {
            driver.settle(250);
        }
        assertTrue("timed out on " + driver.texts(), condition.call());
    }
}
