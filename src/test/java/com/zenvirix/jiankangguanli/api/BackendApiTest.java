package com.zenvirix.jiankangguanli.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.zenvirix.jiankangguanli.utils.MessageSender;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app's API classes against the backend stand-in, on the rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class BackendApiTest {
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("api.base.url", "http://127.0.0.1:" + server.getPort() + "/");
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private String register(String phone, String password) {
        assertEquals(100, ResponseParser.getResponseCode(DiseaseListRequest.getVerifyCode(phone, "1")));
        String json = DiseaseListRequest.register(phone, server.getSmsCode(phone), password, "cid");
        assertEquals(100, ResponseParser.getResponseCode(json));
        return ResponseParser.getJsonValue(json, "result", "user_id");
    }

    private static JSONArray result(String json) throws Exception {
        return new JSONObject(json).getJSONArray("result");
    }

    @Test
    public void registerThenLoginAndWrongPasswordRefused() {
        String userId = register("13800000001", "secret1");
        String json = DiseaseListRequest.login("13800000001", "secret1", "cid");
        assertEquals(100, ResponseParser.getResponseCode(json));
        assertEquals(userId, ResponseParser.getJsonValue(json, "result", "user_id"));

        json = DiseaseListRequest.login("13800000001", "wrong", "cid");
        assertNotEquals(100, ResponseParser.getResponseCode(json));
        assertFalse(MessageSender.getResponseMessage(json).isEmpty());
        // a second registration of the phone is refused at the SMS step
        assertNotEquals(100, ResponseParser.getResponseCode(DiseaseListRequest.getVerifyCode("13800000001", "1")));
    }

    @Test
    public void listPagedAndEmptyIsNoData() throws Exception {
        String userId = register("13800000002", "secret2");
        String classId = result(ApiUrl.getNewsClassList()).getJSONObject(0).getString("news_class_id");
        String newsId = result(ApiUrl.getNewsList(classId, 1)).getJSONObject(0).getString("news_id");
        for (int i = 0; i < 31; i++) {
            assertEquals(100, ResponseParser.getResponseCode(
                    ApiUrl.addNewsComment(newsId, "评论" + i, "0", "0", "0", userId)));
        }
        assertEquals(30, result(ApiUrl.getNewsCommentList(newsId, userId, 1)).length());
        assertEquals(1, result(ApiUrl.getNewsCommentList(newsId, userId, 2)).length());
        assertEquals(101, ResponseParser.getResponseCode(ApiUrl.getNewsCommentList(newsId, userId, 3)));
        assertEquals(101, ResponseParser.getResponseCode(ApiUrl.getCollectNewsList(userId, 1)));
    }

    @Test
    public void writeSeenByNextRead() throws Exception {
        String userId = register("13800000003", "secret3");
        assertEquals(100, ResponseParser.getResponseCode(AccountRequest.editUserInfo(userId, "2", "新昵称", "")));
        assertEquals("新昵称", ResponseParser.getJsonValue(AccountRequest.getUserInfo(userId), "result", "nick_name"));

        String classId = result(ApiUrl.getNewsClassList()).getJSONObject(0).getString("news_class_id");
        String newsId = result(ApiUrl.getNewsList(classId, 1)).getJSONObject(0).getString("news_id");
        assertEquals(100, ResponseParser.getResponseCode(ApiUrl.collectNews("1", newsId, userId)));
        assertEquals(newsId, result(ApiUrl.getCollectNewsList(userId, 1)).getJSONObject(0).getString("news_id"));
    }

    @Test
    public void sleepOfSecondHistoryPacketSetIsCounted() throws Exception {
        String userId = register("13800000004", "secret4");
        List<byte[]> first = new ArrayList<>();
        List<byte[]> second = new ArrayList<>();
        for (int i = 0; i < 96; i++) {
            first.add(new byte[16]);
            second.add(new byte[16]);
        }
        // today's 00:00-12:00 and yesterday's 12:00-24:00: the night; yesterday's morning is not counted
        second.get(0)[6] = (byte) 0xff;
        Arrays.fill(second.get(0), 7, 16, (byte) 80);
        byte[] sleep = second.get(95);
        sleep[6] = (byte) 0xff;
        Arrays.fill(sleep, 7, 16, (byte) 30);
        assertEquals(100, ResponseParser.getResponseCode(HealthApi.editUserSleepInfo(userId, "2026-12-15", first, second)));
        // 8 deep samples count 2 each, the packet's last counts 1: 17 minutes
        JSONObject day = new JSONObject(HealthApi.getUserSleepList(userId)).getJSONObject("result")
                .getJSONArray("sleep_list").getJSONObject(0);
        assertEquals("1020", day.getString("deep_sleep_times"));
    }

    @Test
    public void noAnswerIsNetworkError() {
        server.stop();
        server = null;
        assertEquals(-1, ResponseParser.getResponseCode(AccountRequest.getUserInfo("1")));
    }
}
