/*
 * Both calls put a single id into a parameter map and return whatever ApiClient.request gives for
 * their backend path, unchanged.
 */
package com.zenvirix.jiankangguanli.base.setting;

import com.zenvirix.jiankangguanli.api.ApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 帮助页面和客服的接口
 */
public class HelperApi {

    /**
     * 帮助页面：result.detail_url是页面地址
     */
    public static String getHelperDetail(String helperId) {
        // The backend expects the key helper_id, the same id SettingMainActivity passes on to the
        // help page.
        Map<String, String> params = new HashMap<String, String>();
        params.put("helper_id", helperId);
        return ApiClient.request("system/helperdetail", params);
    }

    /**
     * 分配给用户的客服
     */
    public static String getCustomServiceInfo(String userId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        return ApiClient.request("system/customserviceinfo", params);
    }
}
