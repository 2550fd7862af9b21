package com.zenvirix.jiankangguanli.base.shopcar.view;

import android.support.annotation.StringRes;

import com.huahan.hhbaseutils.model.HHLoadState;
import com.zenvirix.jiankangguanli.base.shopcar.model.bean.ShopCarItem;

import java.util.List;

/**
 * 功能：购物车的 View 接口
 */
public interface ShopCarView {
    /**
     * 功能：页面切换到指定状态
     * 参数：[state]
     */
    void showLoadState(HHLoadState state);

    /**
     * 功能：显示购物车列表
     * 参数：[items]
     */
    void showCartList(List<ShopCarItem> items);

    /**
     * 功能：显示计算完的商品总数和价格
     * 参数：[money]
     */
    void showTotal(String[] money);
    /**
     * 功能：显示提示文本
     * 参数：[msg]
     */
    void showMessage(String msg);
    /**
     * 功能：隐藏正在请求提示状态
     * 参数：[]
     */
    void hideLoading();

    /**
     * Takes a string resource id. It is used when an action needs a selection and none exists.
     */
    void showToastRes(@StringRes int textRes);

    /**
     * Shown before each request and paired with hideLoading in both callbacks.
     */
    void showLoadingRes(@StringRes int textRes);

    /**
     * 功能：通知列表某一项发生改变
     * 参数：[position]
     */
    void notifyItemChanged(int position);

    /**
     * 功能：列表全选框设置勾选状态
     * 参数：[state 当前状态 0：全选中 1：未全选中]
     */
    void setAllCheckedState(int state);

    /**
     * 功能：列表数据发生改变
     * 参数：[]
     */
    void notifyDataSetChanged();
}
