package com.veltabex.lib.imsmacklib.imlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.veltabex.lib.imsmacklib.imlib.callback.ChatListener;
import com.veltabex.lib.imsmacklib.imlib.callback.MessageHandler;
import com.veltabex.lib.imsmacklib.manager.ChatListenerDispatcher;
import com.veltabex.lib.imsmacklib.manager.UserSession;
import com.veltabex.lib.imsmacklib.message.HMConversation;
import com.veltabex.lib.imsmacklib.message.HMMessage;
import com.veltabex.lib.imsmacklib.message.TargetInfo;
import com.veltabex.lib.imsmacklib.message.body.ImageBody;
import com.veltabex.lib.imsmacklib.message.body.TextBody;
import com.veltabex.lib.imsmacklib.model2.ImPackets;
import com.veltabex.lib.imsmacklib.model2.UserAccount;
import com.zenvirix.jiankangguanli.start.AppDriver;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Two app users on the chat server stand-in: B is this process's user (ImClient, SmackService,
 *  its database); A sends through a second XmppIMService, the library's own send path. */
@RunWith(RobolectricTestRunner.class)
public class ChatFlowTest {
    private static final TargetInfo A = new TargetInfo("1001", "A", "13800000001", "http://127.0.0.1/a.png", "1");
    private static final TargetInfo B = new TargetInfo("1002", "B", "13800000002", "http://127.0.0.1/b.png", "1");
    private static XmppServer server;
    private final List<HMMessage> live = new ArrayList<>();
    private final List<Map<String, List<HMMessage>>> synced = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = XmppServer.start();
        server.register(A.getLoginName(), "pwA");
        server.register(B.getLoginName(), "pwB");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Before
    public void listen() {          // the app's HuahanApplication has run SmackIM.init
        ChatListenerDispatcher.getInstance().addListener(new Recorder());
    }

    @After
    public void logOutB() throws Exception {
        ImClient.getInstance().stop();
        await(() -> ImClient.getInstance().getState() == ImClient.ConnectionStatus.ConnectionState.DISCONNECTED);
        AppDriver.endReconnectLoops();
    }

    private static UserAccount account(TargetInfo user, String password) {
        UserAccount account = new UserAccount();
        account.setUserName(user.getLoginName());
        account.setPassword(password);
        return account;
    }

    /** What MainActivity does at login, then the system starting SmackService. */
    private void logInB() {
        UserSession.getInstance().setLoginName(B.getId());
        final AtomicReference<Boolean> ok = new AtomicReference<>();
        ImClient.connect(account(B, "pwB"), new ImClient.BooleanCallback() {
            @Override public void onDisconnected() { }
            @Override public void onSuccess(Boolean result) { ok.set(true); }
            @Override public void onError(ImClient.ErrorCode error) { }
        });
        await(() -> ok.get() != null);
        ImClient.getInstance().startService();
        Robolectric.buildService(SmackService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
    }

    private static XmppIMService logInA() {
        XmppIMService a = new XmppIMService();
        a.login(account(A, "pwA"), null);
        assertTrue(a.getConnection().isAuthenticated());
        return a;
    }

    private static HMMessage fromAToB(HMMessage message) {
        message.setUserInfo(A);
        message.setTargetInfo(B);
        return message;
    }

    private static List<HMMessage> send(XmppIMService a, HMMessage... messages) {
        final List<HMMessage> acked = new ArrayList<>();
        for (HMMessage message : messages) {
            a.sendMessage(message, new Handler() {
                @Override public void onDelivered(HMMessage m) {   // the chat screen uploads here
                    ((ImageBody) m.getBody()).setBig_img_url("http://127.0.0.1/b.png");
                }
                @Override public void onRead(HMMessage m) { acked.add(m); }
            });
        }
        await(() -> acked.size() == messages.length);
        return acked;
    }

    @Test
    public void aTextAndAnImageFromAReachBsStoreAndConversationList() {
        logInB();
        XmppIMService a = logInA();
        send(a, fromAToB(HMMessage.createText("你好")), fromAToB(HMMessage.createFile("/sdcard/x.png", true)));
        await(() -> live.size() == 2);

        List<HMConversation> list = load(cb -> ImClient.getInstance().loadConversations(cb));
        assertEquals(1, list.size());
        HMConversation row = list.get(0);
        assertEquals("A", row.getName());
        assertEquals(2, row.getUnreadCount());
        assertEquals(1, row.getMsgType());

        List<HMMessage> stored = load(cb -> ImClient.getInstance().loadMessages(0, "1001", 0, 15, cb));
        assertEquals(2, stored.size());
        assertEquals("http://127.0.0.1/b.png", ((ImageBody) stored.get(0).getBody()).getBig_img_url());
        assertEquals("你好", ((TextBody) stored.get(1).getBody()).getText());
        // the time shown is the server's version stamp (epoch ms, increasing)
        assertTrue(stored.get(0).getMsgTimeMillis() > stored.get(1).getMsgTimeMillis());
        assertTrue(stored.get(1).getMsgTimeMillis() > 1500000000000L);
        a.disconnect(null);
    }

    @Test
    public void aMessageSentWhileBIsOfflineReachesBAtNextLogin() {
        XmppIMService a = logInA();
        HMMessage away = send(a, fromAToB(HMMessage.createText("在吗"))).get(0);   // acked, not bounced
        a.disconnect(null);

        logInB();
        await(() -> synced.size() == 1);
        List<HMMessage> group = synced.get(0).get("private1001");
        assertEquals(1, group.size());
        assertEquals(away.getMsgId(), group.get(0).getMsgId());
        assertEquals(1, load((ImClient.Callback<HMConversation> cb) -> ImClient.getInstance().loadConversation(0, "1001", cb)).getUnreadCount());
    }

    @Test
    public void aSendTheServerNeverAcksIsMarkedFailed() throws Exception {
        logInB();
        HMMessage message = HMMessage.createText("收到请回复");
        message.setUserInfo(B);
        message.setTargetInfo(A);
        final List<HMMessage> failed = new ArrayList<>();
        server.signal("STOP");
        try {
            ImClient.getInstance().sendMessageWithHandler(message, new Handler() {
                @Override public void onAckedWithCode(HMMessage m, int code) { failed.add(m); }
            });
            await(() -> !failed.isEmpty());
        } finally {
            server.signal("CONT");
        }
        assertEquals(HMMessage.SendState.FAILED, failed.get(0).getSendState());
        HMConversation row = load((ImClient.Callback<HMConversation> cb) -> ImClient.getInstance().loadConversation(0, "1001", cb));
        assertEquals(HMMessage.SendState.FAILED, row.getSendState());
    }

    private static <T> T load(Consumer<ImClient.Callback<T>> call) {
        final AtomicReference<T> result = new AtomicReference<>();
        call.accept(new ImClient.Callback<T>() {
            @Override public void onSuccess(T value) { result.set(value); }
            @Override public void onError(ImClient.ErrorCode error) { }
        });
        await(() -> result.get() != null);
        return result.get();
    }

    /** Runs the main looper, where the library posts results, until the condition holds. */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private abstract static class Handler implements MessageHandler {
        @Override public void onAcked(HMMessage message) { }
        @Override public void onAckedWithCode(HMMessage message, int code) { }
        @Override public void onDelivered(HMMessage message) { }
        @Override public void onRead(HMMessage message) { }
    }

    private class Recorder implements ChatListener {
        @Override public void onMessage(HMMessage message) { live.add(message); }
        @Override public void onMessagesGrouped(Map<String, List<HMMessage>> messages) { synced.add(messages); }
        @Override public void onAck(ImPackets.MessageAck ack) { }
        @Override public void onSync(ImPackets.SyncRequest sync) { }
        @Override public void onRosterUpdate(ImPackets.RosterUpdate update) { }
        @Override public void onPresenceUpdate(ImPackets.PresenceUpdate update) { }
        @Override public void onMessageSent(HMMessage message) { }
        @Override public void onMessageFailed(HMMessage message) { }
    }
}
