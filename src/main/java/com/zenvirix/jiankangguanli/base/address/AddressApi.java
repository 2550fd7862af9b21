package com.zenvirix.jiankangguanli.base.address;

import com.zenvirix.jiankangguanli.api.ApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 收货地址的接口
 */
public class AddressApi {

    /**
     * 收货地址列表
     */
    public static String getAddressList(String userId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        return ApiClient.request("address/addresslist", params);
    }

    /**
     * 设为默认地址
     */
    public static String setDefaultAddress(String userId, String addressId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("address_id", addressId);
        return ApiClient.request("address/setdefault", params);
    }

    /**
     * 删除地址
     */
    public static String deleteAddress(String addressId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("address_id", addressId);
        return ApiClient.request("address/deladdress", params);
    }
}
