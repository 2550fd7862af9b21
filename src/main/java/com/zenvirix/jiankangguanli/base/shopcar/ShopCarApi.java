package com.zenvirix.jiankangguanli.base.shopcar;

import com.zenvirix.jiankangguanli.api.ApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 购物车相关接口
 */

public class ShopCarApi {

    /**
     * 获取购物车数据
     *
     * @param userId 用户id
     */
    public static String getCartList(String userId) {
        // Each method here returns the raw response text of ApiClient.request. Callers run them on a
        // worker thread and read the result code themselves.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        return ApiClient.request("shopcart/shopcartlist", params);
    }

    /**
     * 收藏商品
     *
     * @param shopCartIds 购物车id
     */
    public static String collectCartGoods(String shopCartIds) {
        Map<String, String> params = new HashMap<>();
        // Several cart ids travel in this single parameter. The caller decides how they are
        // joined.
        params.put("shop_cart_id_str", shopCartIds);
        return ApiClient.request("shopcart/collectshopcartgoodsinfo", params);
    }

    /**
     * 删除商品
     *
     * @param shopCartIds 购物车id
     */
    public static String deleteCartGoods(String shopCartIds) {
        Map<String, String> params = new HashMap<>();
        params.put("shop_cart_id_str", shopCartIds);
        return ApiClient.request("shopcart/delshopcartinfo", params);
    }

    /**
     * 编辑购物车商品
     *
     * @param shopCartId 购物车id
     * @param buyNum     购买数量
     */
    public static String editCartNum(String shopCartId, String buyNum) {
        Map<String, String> params = new HashMap<>();
        params.put("shop_cart_id", shopCartId);
        params.put("buy_num", buyNum);
        return ApiClient.request("shopcart/editshopcartinfo", params);
    }
}
