/*
 * Sends the push client id for a user and returns ApiClient.request's answer for
 * user/updateclientid as is.
 */
package com.zenvirix.jiankangguanli.base.setting;

import com.zenvirix.jiankangguanli.api.ApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置相关的数据请求
 */
public class SettingDataManager {

    /**
     * 上传推送的clientid；退出登录时userId为"0"，使clientid失效
     */
    public static String updateClientId(String userId, String clientId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("client_id", clientId);
        return ApiClient.request("user/updateclientid", params);
    }
}
