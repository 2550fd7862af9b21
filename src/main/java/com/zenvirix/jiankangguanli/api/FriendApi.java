/*
 * Builds the friend, ranking, contact-matching, QR-code and health-adviser requests. Most calls
 * fill a new map directly. friendParams gives the puser_id/user_id pair shared by praise, delete,
 * remark and add, and each of those callers then adds its own field. getPhoneList alone builds a
 * JSON array and sends it as one form field. Every method returns ApiClient's text unchanged,
 * where "" means a network failure.
 */
package com.zenvirix.jiankangguanli.api;

import com.zenvirix.jiankangguanli.model.chat.AddressBookModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 好友、排行和健康顾问的接口：每个方法组织表单参数，通过ApiClient.request请求并返回应答文本
 */
public class FriendApi {
    /**
     * Sent with every paged call in this class, so each page holds at most 30 rows.
     */
    private static final String PAGE_SIZE = "30";

    /**
     * Returns a new map on each call, so adding "type" or "remarks" for one request never leaks
     * into another.
     */
    private static Map<String, String> friendParams(String puserId, String userId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("puser_id", puserId);
        params.put("user_id", userId);
        return params;
    }

    /**
     * 好友步数排行：type "1"今日，"2"本周，"3"总排行
     */
    public static String getFriendList(String type, String userId, int page) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put("user_id", userId);
        // The int page becomes decimal text, for example 1 becomes "1".
        params.put("page", page + "");
        params.put("page_size", PAGE_SIZE);
        return ApiClient.request("friend/friendranklist", params);
    }

    /**
     * 点赞：type "1"步数排行，"2"健康值排行
     */
    public static String praiseUser(String type, String puserId, String userId) {
        Map<String, String> params = friendParams(puserId, userId);
        // type selects the ranking the praise counts for, on top of the two user ids from
        // friendParams.
        params.put("type", type);
        return ApiClient.request("user/praise", params);
    }

    /**
     * 删除好友
     */
    public static String deleteFriend(String puserId, String userId) {
        return ApiClient.request("friend/delfriend", friendParams(puserId, userId));
    }

    /**
     * 修改好友备注
     */
    public static String editFriendRemark(String remarks, String puserId, String userId) {
        Map<String, String> params = friendParams(puserId, userId);
        params.put("remarks", remarks);
        return ApiClient.request("friend/editremark", params);
    }

    /**
     * 搜索用户
     */
    public static String searchFriends(String keyWords, String userId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("key_words", keyWords);
        params.put("user_id", userId);
        return ApiClient.request("friend/searchfriend", params);
    }

    /**
     * 用户信息
     */
    public static String getFriendInfo(String puserId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("puser_id", puserId);
        return ApiClient.request("friend/friendinfo", params);
    }

    /**
     * 申请添加好友，remarks是申请时填写的文字
     */
    public static String addFriend(String remarks, String puserId, String userId) {
        Map<String, String> params = friendParams(puserId, userId);
        // Here remarks is the text of the friend request. editFriendRemark sends the same field
        // name to a different endpoint.
        params.put("remarks", remarks);
        return ApiClient.request("friend/addfriend", params);
    }

    /**
     * 好友申请列表
     */
    public static String getFriendRequests(String userId, int page) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("page", page + "");
        params.put("page_size", PAGE_SIZE);
        return ApiClient.request("friend/friendrequestlist", params);
    }

    /**
     * 处理好友申请：type "1"同意，"2"拒绝，"3"删除
     */
    public static String handleFriendRequest(String type, String userId, String auserId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put("user_id", userId);
        // auser_id is passed as given; type picks the action, and one endpoint handles all three
        // actions.
        params.put("auser_id", auserId);
        return ApiClient.request("friend/dealfriendrequest", params);
    }

    /**
     * 通讯录中已注册的用户，联系人以JSON数组[{"contacts","phone"}]发送
     */
    public static String getPhoneList(String userId, List<AddressBookModel> contacts) {
        JSONArray array = new JSONArray();
        try {
            // A null contacts list throws NullPointerException here, before any request is made.
            // An empty list sends "[]".
            for (AddressBookModel model : contacts) {
                JSONObject object = new JSONObject();
                object.put("contacts", model.getContacts());
                object.put("phone", model.getPhone());
                array.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        // The whole array travels as one form value. ApiClient URL-encodes it, so brackets, quotes
        // and commas arrive intact after decoding. Two contacts give a two-element array, each
        // element with a contacts key and a phone key.
        params.put("phone_json", array.toString());
        return ApiClient.request("friend/phonelist", params);
    }

    /**
     * 我的二维码
     */
    public static String getUserCode(String userId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        return ApiClient.request("user/usercode", params);
    }

    /**
     * 扫码添加好友，recommendCode是二维码中的推荐码
     */
    public static String submitScanResult(String qrCode, String recommendCode, String userId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("qr_code", qrCode);
        params.put("recommend_code", recommendCode);
        params.put("user_id", userId);
        return ApiClient.request("friend/scanaddfriend", params);
    }

    /**
     * 提交病情并分配健康顾问：diseaseStr为"疾病id,年限|..."，没有疾病时为"0"
     */
    public static String setUserDisease(String diseaseStr, String userId) {
        Map<String, String> params = new HashMap<String, String>();
        // For example, disease 3 held for 2 years and disease 5 held for 10 years give "3,2|5,10".
        // The string is sent exactly as the caller built it.
        params.put("disease_str", diseaseStr);
        params.put("user_id", userId);
        return ApiClient.request("user/setuserdisease", params);
    }
}
