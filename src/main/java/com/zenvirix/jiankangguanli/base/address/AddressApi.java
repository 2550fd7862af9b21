/*
 * Request builders for the address endpoints. Each method puts its arguments into a new parameter
 * map under the server keys and returns ApiClient.request's raw response string unparsed, so
 * callers read the code and data themselves. The address page calls them from worker threads and
 * hands results back through its handler.
 */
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

    /**
     * 地址详情（修改地址时加载）
     */
    public static String getAddressInfo(String addressId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("address_id", addressId);
        return ApiClient.request("address/addressinfo", params);
    }

    /**
     * 添加地址；addressId为空时新增，否则修改该地址
     */
    public static String saveAddress(String userId, String addressId, String consignee, String telephone,
                                     String address, String isDefault) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        // address_id is always sent, as an empty string for a new address.
        params.put("address_id", addressId == null ? "" : addressId);
        params.put("consignee", consignee);
        params.put("telephone", telephone);
        params.put("address", address);
        params.put("is_default", isDefault);
        // Only a null addressId picks addaddress; an empty string still goes to editaddress.
        return ApiClient.request(addressId == null ? "address/addaddress" : "address/editaddress", params);
    }
}
