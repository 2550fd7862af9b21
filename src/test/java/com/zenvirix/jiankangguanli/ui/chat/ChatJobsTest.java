package com.zenvirix.jiankangguanli.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.veltabex.lib.imsmacklib.imlib.XmppIMService;
import com.veltabex.lib.imsmacklib.imlib.XmppServer;
import com.veltabex.lib.imsmacklib.imlib.callback.MessageHandler;
import com.veltabex.lib.imsmacklib.message.HMMessage;
import com.veltabex.lib.imsmacklib.message.TargetInfo;
import com.veltabex.lib.imsmacklib.message.body.ImageBody;
import com.veltabex.lib.imsmacklib.message.body.NoticeBody;
import com.veltabex.lib.imsmacklib.model2.UserAccount;
import com.zenvirix.jiankangguanli.MainActivity;
import com.zenvirix.jiankangguanli.base.smack.ConversationActivity;
import com.zenvirix.jiankangguanli.start.AppDriver;

import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** The chat, online-ask and friend jobs (J42-J46) through the app's screens, the backend stand-in and Prosody. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    private static XmppServer xmpp;
    private AppDriver driver;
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
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void chatSyncsOfflineMessagesAndSendsTextAndImageBothWays() throws Exception {
        long t0 = System.currentTimeMillis();
        String me = driver.register("13800000001", "secret1");
        System.out.println("T1 " + (System.currentTimeMillis() - t0));
        String partnerId = driver.register("13800000002", "secret2");
        System.out.println("T2 " + (System.currentTimeMillis() - t0));
        TargetInfo partner = new TargetInfo(partnerId, "用户0002", "13800000002", "", "1");
        System.out.println("T3 " + (System.currentTimeMillis() - t0));
        XmppIMService other = logInOther(partner, "secret2");
        System.out.println("T4 " + (System.currentTimeMillis() - t0));
        send(other, partner, new TargetInfo(me, "用户0001", "13800000001", "", "1"), "在吗", "最近血压偏高");
        System.out.println("T5 " + (System.currentTimeMillis() - t0));

        driver.open(MainActivity.class, new Intent());
        System.out.println("T6 " + (System.currentTimeMillis() - t0));
        driver.logIn("13800000001", "secret1");      // connects chat and selects the chat tab
        System.out.println("T7 " + (System.currentTimeMillis() - t0));
        System.out.println("T8 " + (System.currentTimeMillis() - t0));
        until(() -> driver.texts().contains("\"最近血压偏高\""));
        System.out.println("T9 " + (System.currentTimeMillis() - t0));
        shows("2", "用户0002", "最近血压偏高");          // the row, with two unread
        clickItem("用户0002");
        System.out.println("T10 " + (System.currentTimeMillis() - t0));
        assertTrue(driver.current() instanceof ConversationActivity);
        System.out.println("T11 " + (System.currentTimeMillis() - t0));
        shows("在吗", "最近血压偏高");
        System.out.println("T12 " + (System.currentTimeMillis() - t0));

        driver.type("et_msg", "多喝水");
        System.out.println("T13 " + (System.currentTimeMillis() - t0));
        driver.tap("tv_send_msg");
        System.out.println("T14 " + (System.currentTimeMillis() - t0));
        driver.tap("tv_text_more");
        System.out.println("T15 " + (System.currentTimeMillis() - t0));
        GridView tools = find(driver.current().getWindow().getDecorView(), GridView.class);
        System.out.println("T16 " + (System.currentTimeMillis() - t0));
        tools.performItemClick(tools.getChildAt(0), 0, 0);
        System.out.println("T17 " + (System.currentTimeMillis() - t0));
        pickImage(photo());
        System.out.println("T18 " + (System.currentTimeMillis() - t0));
        until(() -> partnerGot.size() == 2);
        System.out.println("T19 " + (System.currentTimeMillis() - t0));

        assertEquals("多喝水", partnerGot.get(0).getContentText());
        System.out.println("T20 " + (System.currentTimeMillis() - t0));
        assertEquals(me, partnerGot.get(0).getTargetId());          // filed under the sender
        String url = ((ImageBody) partnerGot.get(1).getBody()).getBig_img_url();
        System.out.println("T21 " + (System.currentTimeMillis() - t0));
        assertTrue(url.startsWith("http://127.0.0.1:"));
        System.out.println("T22 " + (System.currentTimeMillis() - t0));
        try (InputStream in = new URL(url).openStream()) {          // the backend stored the upload
            assertTrue(in.read(new byte[1024]) > 0);
        }
        System.out.println("SCREEN " + driver.texts());
        other.disconnect(null);
    }

    // ---- helpers ----

    private XmppIMService logInOther(TargetInfo user, String password) throws Exception {
        UserAccount account = new UserAccount();
        account.setUserName(user.getLoginName());
        account.setPassword(md5(md5(password)));      // as the backend makes the chat account
        XmppIMService service = new XmppIMService();
        service.login(account, null);
        assertTrue(service.getConnection().isAuthenticated());
        service.getConnection().addAsyncStanzaListener(stanza -> {
            HMMessage got = HMMessage.fromXmpp((Message) stanza);
            if (got != null) {
                partnerGot.add(got);
            }
        }, StanzaTypeFilter.MESSAGE);
        return service;
    }

    private static void send(XmppIMService service, TargetInfo from, TargetInfo to, String... texts) throws Exception {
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

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** A photo file, as the album hands it over. */
    private static File photo() throws Exception {
        File file = File.createTempFile("photo", ".png");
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
        Intent album = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        driver.settle(1000);
    }

    /** Clicks the list row (or dialog item) showing that text, as the list itself does. */
    private void clickItem(String text) throws Exception {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        Dialog top = dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
        View row = textView(top != null && top.isShowing() ? top.getWindow().getDecorView()
                : driver.current().getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        driver.settle(500);
    }

    private static View textView(View view, String text) {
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
            at = shown.indexOf("\"" + text + "\"", at);
            assertTrue(text + " not in " + shown, at >= 0);
        }
    }

    private void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 60 && !condition.call(); i++) {
            driver.settle(250);
        }
        assertTrue("timed out on " + driver.texts(), condition.call());
    }
}
