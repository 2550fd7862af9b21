/*
 * Builds the requests for startup data (splash image, cities and diseases), SMS verification
 * codes, registration, login and the first profile submission. Every method makes a new map and
 * returns ApiClient's text unchanged. Only addUserInfo may switch to a multipart upload, depending
 * on whether the avatar is a local file.
 */
package com.zenvirix.jiankangguanli.api;

import com.zenvirix.jiankangguanli.model.user.login.UserBaseInfoModel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 启动页、城市、疾病、验证码、注册和登录的接口
 */
public class DiseaseListRequest {

    /**
     * 启动页图片
     */
    public static String getStartPage() {
        // No parameters are sent; the body is empty.
        return ApiClient.request("system/startpage", new HashMap<String, String>());
    }

    /**
     * 城市列表
     */
    public static String getCityList() {
        return ApiClient.request("system/citylist", new HashMap<String, String>());
    }

    /**
     * 疾病列表，第一项是"无"
     */
    public static String getDiseaseList(String userId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        return ApiClient.request("user/diseaselist", params);
    }

    /**
     * 用户的疾病和患病年限
     */
    public static String getUserDiseaseList(String userId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        return ApiClient.request("user/userdiseaselist", params);
    }

    /**
     * 提交注册后填写的基本信息；头像为本地图片时一起上传
     */
    public static String addUserInfo(UserBaseInfoModel userInfo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userInfo.getUser_id());
        params.put("nick_name", userInfo.getNick_name());
        params.put("sex", userInfo.getSex());
        params.put("birthday", userInfo.getBirthday());
        params.put("weight", userInfo.getWeight());
        params.put("disease_id_str", userInfo.getDisease_id_str());
        String headImg = userInfo.getHead_img();
        // isFile is true only for an existing regular file. A local picture path takes the upload
        // branch, while a remote URL, a missing path or null falls through to a plain text field.
        if (headImg != null && new File(headImg).isFile()) {
            Map<String, String> files = new HashMap<String, String>();
            // In this branch the avatar travels only as a file part, so head_img is not also put
            // into the text parameters. The other six fields become text parts.
            files.put("head_img", headImg);
            return ApiClient.uploadFiles("user/adduserinfo", params, files);
        }
        // A null head image is sent as an empty value, because ApiClient writes null values as "".
        params.put("head_img", headImg);
        return ApiClient.request("user/adduserinfo", params);
    }

    /**
     * 获取短信验证码：type "1"注册，"2"找回密码，"3"绑定或更换手机号
     */
    public static String getVerifyCode(String phone, String type) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("login_name", phone);
        // type is passed through as given, so the caller chooses which of the three flows the code
        // is for.
        params.put("type", type);
        return ApiClient.request("user/getverifycode", params);
    }

    /**
     * 注册
     */
    public static String register(String phone, String verifyCode, String password, String clientId) {
        Map<String, String> params = new HashMap<String, String>();
        // login_name carries the phone number here and in login and getVerifyCode.
        params.put("login_name", phone);
        params.put("verify_code", verifyCode);
        params.put("login_pwd", password);
        params.put("client_id", clientId);
        return ApiClient.request("user/register", params);
    }

    /**
     * 手机号登录
     */
    public static String login(String phone, String password, String clientId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("login_name", phone);
        params.put("login_pwd", password);
        params.put("client_id", clientId);
        return ApiClient.request("user/login", params);
    }

    /**
     * 微信登录
     */
    public static String loginWithWechat(String openId, String nickName, String headImg, String clientId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("open_id", openId);
        params.put("nick_name", nickName);
        params.put("head_img", headImg);
        params.put("client_id", clientId);
        return ApiClient.request("user/wxlogin", params);
    }
}
