package com.zenvirix.jiankangguanli.base.shopcar.model;

import com.zenvirix.jiankangguanli.base.shopcar.ShopCarActivity;
import com.zenvirix.jiankangguanli.base.shopcar.callback.ResultCallback;
import com.zenvirix.jiankangguanli.base.shopcar.model.bean.ShopCarItem;

import java.util.List;

/**
 * 购物车数据操作接口
 */
public interface ShopCarModel {

    /**
     * In ShopCarModelImpl this is the model's own list, not a copy. Each async call answers on the
     * main thread, with onSuccess only for result code 100.
     */
    List<ShopCarItem> getItems();

    /**
     * 获取购物车数据
     *
     * @param userId   用户id
     * @param callback 结果回调
     */
    void loadCart(String userId, ResultCallback<ShopCarActivity> callback);

    /**
     * 修改购物车商品数量
     *
     * @param cartId   购物车id
     * @param buyNum   购买数量
     * @param callback 结果回调
     */
    void editCart(String cartId, String buyNum, ResultCallback<ShopCarActivity> callback);

    /**
     * 收藏商品
     *
     * @param cartIds  购物车id
     * @param callback 结果回调
     */
    void collectGoods(String cartIds, ResultCallback<ShopCarActivity> callback);


    /**
     * 删除商品
     *
     * @param cartIds  购物车id
     * @param callback 结果回调
     */
    void deleteGoods(String cartIds, ResultCallback<ShopCarActivity> callback);

}
