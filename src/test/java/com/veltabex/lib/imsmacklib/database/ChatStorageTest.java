package com.veltabex.lib.imsmacklib.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veltabex.lib.imsmacklib.dao.ConversationDao;
import com.veltabex.lib.imsmacklib.manager.UserSession;
import com.veltabex.lib.imsmacklib.message.HMConversation;
import com.veltabex.lib.imsmacklib.message.HMMessage;
import com.veltabex.lib.imsmacklib.message.TargetInfo;
import com.veltabex.lib.imsmacklib.message.body.NoticeBody;
import com.veltabex.lib.imsmacklib.message.body.TextBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The chat library's per-user storage (set up by the app's SmackIM.init), as ChatDatabaseManager joins the two DAOs. */
@RunWith(RobolectricTestRunner.class)
public class ChatStorageTest {
    private static final TargetInfo PEER = new TargetInfo("1001", "A", "13800000001", "", "1");

    @Before
    public void logIn() {
        UserSession.getInstance().setLoginName("1002");
    }

    @After
    public void logOut() {
        UserSession.getInstance().logout();
    }

    private static HMMessage received(String msgId, String text) {
        HMMessage message = HMMessage.createReceive(0);
        message.setMsgId(msgId);
        message.setMsgTime("1700000000" + msgId.length());
        message.setBody(new TextBody(text));
        message.setTargetInfo(PEER);
        return message;
    }

    private static List<String> page(String targetId) {
        List<String> ids = new ArrayList<>();
        for (HMMessage m : ChatDatabaseManager.getInstance().getMessages(0, targetId, Integer.MAX_VALUE, 15)) {
            ids.add(m.getMsgId());
        }
        return ids;
    }

    @Test
    public void messagesComeBackInOrderAndTheConversationFollowsTheLastOne() {
        ChatDatabaseManager db = ChatDatabaseManager.getInstance();
        assertTrue(db.saveRecord(received("m1", "hi")) > 0);
        assertTrue(db.saveRecord(received("m22", "there")) > 0);
        assertEquals(-1, db.saveRecord(received("m1", "hi")));          // one row per msgID
        HMMessage reply = HMMessage.createText("ok");
        reply.setTargetInfo(PEER);
        assertTrue(db.saveMessage(reply) > 0);

        assertEquals(Arrays.asList(reply.getMsgId(), "m22", "m1"), page("1001"));   // newest first
        HMMessage first = db.getMessages(0, "1001", Integer.MAX_VALUE, 15).get(2);
        assertEquals("hi", ((TextBody) first.getBody()).getText());
        assertEquals("13800000001", first.getTargetInfo().getLoginName());
        // a row left SENDING (the app died mid-send) reads back as failed
        assertEquals(HMMessage.SendState.FAILED, db.getMessages(0, "1001", Integer.MAX_VALUE, 1).get(0).getSendState());

        List<HMConversation> conversations = ConversationDao.getInstance().loadConversations();
        assertEquals(1, conversations.size());
        assertEquals("ok", ((TextBody) conversations.get(0).getContent()).getText());
        assertEquals(reply.getMsgTime(), conversations.get(0).getMsgTime());
        assertEquals(2, conversations.get(0).getUnreadCount());
        assertTrue(db.deleteChat(0, "1001"));                            // opened: all read
        assertEquals(0, ConversationDao.getInstance().queryConversation(0, "1001").getUnreadCount());

        UserSession.getInstance().logout();                              // another user, another file
        UserSession.getInstance().setLoginName("1003");
        assertTrue(page("1001").isEmpty());
    }

    @Test
    public void aRevokeNoticeReplacesTheMessageItNames() {
        ChatDatabaseManager db = ChatDatabaseManager.getInstance();
        db.saveRecord(received("m1", "hi"));
        NoticeBody revoke = new NoticeBody(1);
        revoke.setMsg_id("m1");
        revoke.setContent("A recalled a message");
        HMMessage notice = HMMessage.createReceive(0);
        notice.setMsgId("n1");
        notice.setBody(revoke);
        notice.setTargetInfo(PEER);
        db.saveRecord(notice);

        assertEquals(Arrays.asList("n1"), page("1001"));
        assertEquals(11, ConversationDao.getInstance().queryConversation(0, "1001").getMsgType());
    }
}
