/*
 * Runs each cart operation's ShopCarApi request on its own new thread, then delivers the raw
 * response text back on the main thread. A response whose parsed code is 100 goes to onSuccess,
 * and any other code goes to onFailure, so the four operations differ only in the request they
 * send. The item list is created once and returned by reference from getItems, so any changes made
 * through that reference show up in later getItems calls.
 */
package com.zenvirix.jiankangguanli.base.shopcar.model.impl;

import android.os.Handler;
import android.os.Looper;

import com.huahan.hhbaseutils.imp.Ignore;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.base.shopcar.ShopCarActivity;
import com.zenvirix.jiankangguanli.base.shopcar.ShopCarApi;
import com.zenvirix.jiankangguanli.base.shopcar.callback.ResultCallback;
import com.zenvirix.jiankangguanli.base.shopcar.model.ShopCarModel;
import com.zenvirix.jiankangguanli.base.shopcar.model.bean.ShopCarItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取接口数据的实体类
 */

public class ShopCarModelImpl implements ShopCarModel {

    /**
     * Starts empty and is never reassigned in this class, so getItems never returns null.
     */
    @Ignore
    private List<ShopCarItem> items = new ArrayList<>();

    @Override
    public List<ShopCarItem> getItems() {
        return items;
    }

    @Override
    public void loadCart(final String userId, final ResultCallback<ShopCarActivity> callback) {
        // Bound to the main looper rather than the caller's thread, so callbacks run on the UI
        // thread whichever thread called loadCart.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The blocking request runs on the worker thread; result is final so the posted
                // Runnable can read it.
                final String result = ShopCarApi.getCartList(userId);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 100 is the only success code. The whole response text is passed either
                        // way, so callers must parse it themselves.
                        if (ResponseParser.getResponseCode(result) == 100) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure(result);
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public void collectGoods(final String cartIds, final ResultCallback<ShopCarActivity> callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                super.run();
                // cartIds is sent unchanged as shop_cart_id_str, and its format is up to the
                // caller.
                final String result = ShopCarApi.collectCartGoods(cartIds);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ResponseParser.getResponseCode(result) == 100) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure(result);
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public void deleteGoods(final String cartIds, final ResultCallback<ShopCarActivity> callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Same flow as collectGoods but with the delete request; the ids string is passed
                // through unchanged.
                final String result = ShopCarApi.deleteCartGoods(cartIds);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ResponseParser.getResponseCode(result) == 100) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure(result);
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public void editCart(final String cartId, final String buyNum, final ResultCallback<ShopCarActivity> callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                super.run();
                // buyNum is sent as a string for a single cart id, and no range check happens
                // here.
                final String result = ShopCarApi.editCartNum(cartId, buyNum);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ResponseParser.getResponseCode(result) == 100) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure(result);
                        }
                    }
                });
            }
        }.start();
    }
}
