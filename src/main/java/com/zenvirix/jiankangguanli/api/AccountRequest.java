package com.zenvirix.jiankangguanli.api;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户中心的接口：个人资料、签到、积分、系统消息、绑定微信和手机
 */
public class AccountRequest {
    private static final String PAGE_SIZE = "30";

    private static Map<String, String> userParams(String userId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        return params;
    }

    /**
     * 用户信息
     */
    public static String getUserInfo(String userId) {
        return ApiClient.request("user/userinfo", userParams(userId));
    }

    /**
     * 修改一项个人资料：mark "1"头像（path为本地图片），"2"昵称，"3"性别，"4"生日，"5"个性签名，
     * "6"体重，"7"城市，"8"紧急联系人，"9"紧急联系电话
     */
    public static String editUserInfo(String userId, String mark, String userInfo, String path) {
        Map<String, String> params = userParams(userId);
        params.put("mark", mark);
        params.put("user_info", userInfo);
        if (path != null && path.length() > 0) {
            Map<String, String> files = new HashMap<String, String>();
            files.put("head_img", path);
            return ApiClient.uploadFiles("user/edituserinfo", params, files);
        }
        return ApiClient.request("user/edituserinfo", params);
    }

    /**
     * 修改健康状况，diseaseIds为用逗号连接的疾病id
     */
    public static String updateSelectedDiseases(String userId, String diseaseIds) {
        Map<String, String> params = userParams(userId);
        params.put("disease_id_str", diseaseIds);
        return ApiClient.request("user/edituserdisease", params);
    }

    /**
     * 签到
     */
    public static String signIn(String userId) {
        return ApiClient.request("user/signin", userParams(userId));
    }

    /**
     * 健康币收支记录
     */
    public static String getPointChangeRecordList(String userId, int page) {
        Map<String, String> params = userParams(userId);
        params.put("page", page + "");
        params.put("page_size", PAGE_SIZE);
        return ApiClient.request("user/pointchangerecordlist", params);
    }

    /**
     * 健康历程
     */
    public static String getHealthyJourney(String userId) {
        return ApiClient.request("user/healthyjourney", userParams(userId));
    }

    /**
     * 分享的今日数据
     */
    public static String getShareUserInfo(String userId) {
        return ApiClient.request("user/shareuserinfo", userParams(userId));
    }

    /**
     * 系统消息
     */
    public static String getSystemNewsList(String userId, int page) {
        Map<String, String> params = userParams(userId);
        params.put("page", page + "");
        params.put("page_size", PAGE_SIZE);
        return ApiClient.request("user/systemnewslist", params);
    }

    /**
     * 系统消息设为已读
     */
    public static String setSystemNewsRead(String userId, String infoId) {
        Map<String, String> params = userParams(userId);
        params.put("info_id", infoId);
        return ApiClient.request("user/readsystemnews", params);
    }

    /**
     * 删除系统消息
     */
    public static String deleteSystemNews(String infoId, String userId) {
        Map<String, String> params = userParams(userId);
        params.put("info_id", infoId);
        return ApiClient.request("user/delsystemnews", params);
    }

    /**
     * 清空系统消息
     */
    public static String clearSystemNews(String userId) {
        return ApiClient.request("user/clearsystemnews", userParams(userId));
    }

    /**
     * 绑定微信
     */
    public static String bindWechat(String userId, String openId) {
        Map<String, String> params = userParams(userId);
        params.put("open_id", openId);
        return ApiClient.request("user/bindwx", params);
    }

    /**
     * 绑定或更换手机号
     */
    public static String bindPhone(String userId, String phone, String verifyCode) {
        Map<String, String> params = userParams(userId);
        params.put("login_name", phone);
        params.put("verify_code", verifyCode);
        return ApiClient.request("user/bindphone", params);
    }

    /**
     * 找回密码
     */
    public static String resetPassword(String phone, String verifyCode, String password) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("login_name", phone);
        params.put("verify_code", verifyCode);
        params.put("login_pwd", password);
        return ApiClient.request("user/forgetpwd", params);
    }
}
