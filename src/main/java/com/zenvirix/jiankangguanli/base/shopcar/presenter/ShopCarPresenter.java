/*
 * Keeps the shopping-cart item list in a ShopCarModel and drives a ShopCarView through a weak
 * reference that attachView sets and detachView clears. loadCartList fills the model's list, and
 * the toggle methods flip each item's check-state string between "1" and "0" before sending
 * recomputed totals to the view. collectChecked and deleteChecked join the checked item ids with
 * commas and hand them to the model. The count methods send a new buy number through updateCount,
 * and it is written locally only on success. Almost every path returns early when no view is
 * attached; deleteChecked's success callback is the exception, since it prunes the list before
 * that check.
 */
package com.zenvirix.jiankangguanli.base.shopcar.presenter;

import android.text.TextUtils;

import com.huahan.hhbaseutils.JsonParser;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.base.shopcar.ShopCarActivity;
import com.zenvirix.jiankangguanli.base.shopcar.callback.BaseActivityHolder;
import com.zenvirix.jiankangguanli.base.shopcar.callback.ResultCallback;
import com.zenvirix.jiankangguanli.base.shopcar.view.ShopCarView;
import com.zenvirix.jiankangguanli.base.shopcar.model.ShopCarModel;
import com.zenvirix.jiankangguanli.base.shopcar.model.bean.ShopCarItem;
import com.zenvirix.jiankangguanli.base.shopcar.model.impl.ShopCarModelImpl;
import com.zenvirix.jiankangguanli.utils.MessageSender;
import com.zenvirix.jiankangguanli.utils.NumberUtils;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

/**
 * 功能：购物车的 Presenter 类
 */
public class ShopCarPresenter extends BaseActivityHolder<ShopCarActivity> {
    /**
     * Weak so the presenter does not keep the view alive; each method and callback tests both the
     * reference and its referent, because either can be null.
     */
    protected WeakReference<ShopCarView> viewRef;
    /**
     * Owns the cart list that every method reads and changes in place, so a position argument
     * always indexes into model.getItems().
     */
    private ShopCarModel model;

    public ShopCarPresenter() {
        // Each presenter builds its own model, so cart state is not shared between presenters.
        model = new ShopCarModelImpl();
    }

    public void onStart() {

    }

    /**
     * 功能：给 P 层添加 V 层的弱引用
     * 参数：[view]
     */
    public void attachView(ShopCarView view) {
        // Must be called before the other methods do anything visible, because their guards return
        // early while viewRef is null.
        viewRef = new WeakReference<>(view);
    }

    /**
     * 功能：置空 V 层的引用
     * 参数：[]
     */
    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            // Nulling the field as well as clearing it makes late network callbacks fall into
            // their null check and drop their result.
            viewRef = null;
        }
    }

    public void loadCartList(final String userId) {
        model.loadCart(userId, new ResultCallback<ShopCarActivity>() {
            @Override
            public void onSuccess(String json) {
                // The response can arrive after detachView, so a missing view discards the fetched
                // items and leaves the model's list untouched.
                if (viewRef == null || viewRef.get() == null) {
                    return;
                }
                List<ShopCarItem> items = JsonParser.getModelList(ShopCarItem.class, json);
                // Replaces whatever the model already holds with the fetched items.
                model.getItems().clear();
                model.getItems().addAll(items);
                viewRef.get().showLoadState(HHLoadState.SUCCESS);
                viewRef.get().showCartList(model.getItems());
            }

            @Override
            public void onFailure(String json) {
                if (viewRef == null || viewRef.get() == null) {
                    return;
                }
                int codeType = ResponseParser.getResponseCode(json);
                // The response code picks the page state: -1 or 10001 gives FAILED, 100 gives
                // SUCCESS, and any other code (for example 103) gives NODATA.
                if (codeType == -1 || codeType == 10001) {
                    viewRef.get().showLoadState(HHLoadState.FAILED);
                } else {
                    if (codeType == 100) {
                        viewRef.get().showLoadState(HHLoadState.SUCCESS);
                    } else {
                        viewRef.get().showLoadState(HHLoadState.NODATA);
                    }
                }
            }
        });
    }

    public void toggleChecked(int position) {
        if (viewRef == null || viewRef.get() == null) {
            return;
        }
        // Any current value other than "1", including null, becomes "1", so an unknown state is
        // treated as unchecked.
        String state = "1";
        String curState = model.getItems().get(position).getCheckState();
        if ("1".equals(curState)) {
            state = "0";
        }
        ShopCarItem item = model.getItems().get(position);
        item.setCheckState(state);
        viewRef.get().notifyDataSetChanged();
        viewRef.get().showTotal(calculateTotal());
        // After checking an item, the select-all box is set to 0 (all checked) only if no item
        // holds "0". An item whose state is null does not block this. After unchecking, the box is
        // always set to 1.
        if ("1".equals(state)) {
            boolean isALl = true;
            for (int i = 0; i < model.getItems().size(); i++) {
                ShopCarItem goodsItem = model.getItems().get(i);
                if ("0".equals(goodsItem.getCheckState())) {
                    isALl = false;
                    break;
                }
            }
            if (isALl) {
                viewRef.get().setAllCheckedState(0);
            }
        } else {
            viewRef.get().setAllCheckedState(1);
        }
    }

    public void onItemClicked(int position) {
        if (viewRef == null || viewRef.get() == null) {
            return;
        }
        viewRef.get().notifyItemChanged(position);
    }

    /**
     * Returns {count, money} over the checked items. An unparsable buy number counts as 1 and an
     * unparsable price as 0. For example, checked items ("2", "3.5") and ("x", "10") give count 3
     * and money 2*3.5 + 1*10 = 17, which goes to formatDecimal with 2 places.
     */
    public String[] calculateTotal() {
        double money = 0;
        int count = 0;
        for (int i = 0; i < model.getItems().size(); i++) {
            ShopCarItem item = model.getItems().get(i);
            if ("1".equals(item.getCheckState())) {
                int num = NumberUtils.parseIntOrDefault(item.getBuyNum(), 1);
                count += num;
                money += num * NumberUtils.parseDoubleOrDefault(item.getPrice(), 0);
            }
        }
        return new String[]{"" + count, NumberUtils.formatDecimal(money, 2)};
    }

    public void toggleAll(int state) {
        if (viewRef == null || viewRef.get() == null) {
            return;
        }
        String checkState = "0";
        // State 0 marks every item "1", and any other value marks every item "0". The same state
        // is then mirrored to the select-all box.
        if (state == 0) {
            checkState = "1";
        }
        for (int i = 0; i < model.getItems().size(); i++) {
            ShopCarItem item = model.getItems().get(i);
            item.setCheckState(checkState);
        }
        viewRef.get().notifyDataSetChanged();
        viewRef.get().setAllCheckedState(state);
        viewRef.get().showTotal(calculateTotal());
    }

    public void collectChecked() {
        if (viewRef == null || viewRef.get() == null) {
            return;
        }
        // Builds a comma-joined id list, so checked ids 5 and 9 give "5,9". If nothing is checked,
        // the user gets a toast and no request is sent.
        String cartIds = "";
        for (int i = 0; i < model.getItems().size(); i++) {
            ShopCarItem item = model.getItems().get(i);
            if ("1".equals(item.getCheckState())) {
                if (TextUtils.isEmpty(cartIds)) {
                    cartIds = item.getId();
                } else {
                    cartIds += "," + item.getId();
                }
            }
        }
        if (TextUtils.isEmpty(cartIds)) {
            viewRef.get().showToastRes(R.string.sc_please_choose_goods);
            return;
        }
        viewRef.get().showLoadingRes(R.string.sc_collecting);
        // Success and failure are handled the same way: hide the loading state and show the
        // server's message. Check states are left as they were.
        model.collectGoods(cartIds, new ResultCallback<ShopCarActivity>() {
            @Override
            public void onSuccess(String json) {
                if (viewRef == null || viewRef.get() == null) {
                    return;
                }
                viewRef.get().hideLoading();
                String msg = MessageSender.getResponseMessage(json);
                viewRef.get().showMessage(msg);
            }

            @Override
            public void onFailure(String json) {
                if (viewRef == null || viewRef.get() == null) {
                    return;
                }
                viewRef.get().hideLoading();
                String msg = MessageSender.getResponseMessage(json);
                viewRef.get().showMessage(msg);
            }
        });
    }

    public void deleteChecked() {
        if (viewRef == null || viewRef.get() == null) {
            return;
        }
        String cartIds = "";
        for (int i = 0; i < model.getItems().size(); i++) {
            ShopCarItem item = model.getItems().get(i);
            if ("1".equals(item.getCheckState())) {
                if (TextUtils.isEmpty(cartIds)) {
                    cartIds = item.getId();
                } else {
                    cartIds += "," + item.getId();
                }
            }
        }
        if (TextUtils.isEmpty(cartIds)) {
            viewRef.get().showToastRes(R.string.sc_please_choose_goods);
            return;
        }
        viewRef.get().showLoadingRes(R.string.sc_deleteing);
        model.deleteGoods(cartIds, new ResultCallback<ShopCarActivity>() {
            @Override
            public void onSuccess(String json) {
                // Pruning happens before the view check, so the local list matches the server even
                // when no view is attached. It removes the items that are checked when the
                // response arrives.
                Iterator<ShopCarItem> iterator = model.getItems().iterator();
                while (iterator.hasNext()) {
                    ShopCarItem item = iterator.next();
                    if ("1".equals(item.getCheckState())) {
                        iterator.remove();
                    }
                }
                String msg = MessageSender.getResponseMessage(json);
                if (viewRef == null || viewRef.get() == null) {
                    return;
                }
                viewRef.get().hideLoading();
                viewRef.get().showMessage(msg);
                viewRef.get().notifyDataSetChanged();
                // No checked items remain, so the select-all box goes to 1 and the totals are set
                // to zero directly instead of calling calculateTotal.
                viewRef.get().setAllCheckedState(1);
                viewRef.get().showTotal(new String[]{"0", "0.00"});
                // An emptied cart switches the page to the no-data state.
                if (model.getItems().size() == 0) {
                    viewRef.get().showLoadState(HHLoadState.NODATA);
                }
            }

            @Override
            public void onFailure(String json) {
                String msg = MessageSender.getResponseMessage(json);
                if (viewRef == null || viewRef.get() == null) {
                    return;
                }
                viewRef.get().hideLoading();
                viewRef.get().showMessage(msg);
            }
        });
    }

    /**
     * Does the same local pruning and view reset as deleteChecked's success path, but sends no
     * request and needs an attached view.
     */
    public void removeCheckedLocally() {
        if (viewRef == null || viewRef.get() == null) {
            return;
        }
        Iterator<ShopCarItem> iterator = model.getItems().iterator();
        while (iterator.hasNext()) {
            ShopCarItem item = iterator.next();
            if ("1".equals(item.getCheckState())) {
                iterator.remove();
            }
        }
        viewRef.get().notifyDataSetChanged();
        viewRef.get().setAllCheckedState(1);
        viewRef.get().showTotal(new String[]{"0", "0.00"});
        if (model.getItems().size() == 0) {
            viewRef.get().showLoadState(HHLoadState.NODATA);
        }
    }

    public void increaseCount(int position) {
        ShopCarItem item = model.getItems().get(position);
        // An unparsable buy number counts as 1, so increasing it sends "2" to updateCount.
        int num = NumberUtils.parseIntOrDefault(item.getBuyNum(), 1);
        num++;
        String count = num + "";
        updateCount(position, count);
    }

    public void decreaseCount(int position) {
        ShopCarItem item = model.getItems().get(position);
        int num = NumberUtils.parseIntOrDefault(item.getBuyNum(), 1);
        // The lower bound is 1: decreasing from 1 sends no request and changes nothing.
        if (num > 1) {
            num--;
            String count = num + "";
            updateCount(position, count);
        }
    }

    /**
     * The new count goes to the server first. The item's buy number and the totals change only in
     * onSuccess, so a failure leaves the old number displayed.
     */
    public void updateCount(final int position, final String count) {
        if (viewRef == null || viewRef.get() == null) {
            return;
        }
        viewRef.get().showLoadingRes(R.string.sc_editting);
        final ShopCarItem item = model.getItems().get(position);
        String cartId = item.getId();
        model.editCart(cartId, count, new ResultCallback<ShopCarActivity>() {
            @Override
            public void onSuccess(String json) {
                if (viewRef == null || viewRef.get() == null) {
                    return;
                }
                String msg = MessageSender.getResponseMessage(json);
                // The item is looked up by the captured position when the response arrives.
                // calculateTotal then runs on the updated number.
                model.getItems().get(position).setBuyNum(count);
                viewRef.get().hideLoading();
                viewRef.get().showMessage(msg);
                viewRef.get().notifyDataSetChanged();
                viewRef.get().showTotal(calculateTotal());
            }

            @Override
            public void onFailure(String json) {
                if (viewRef == null || viewRef.get() == null) {
                    return;
                }
                viewRef.get().hideLoading();
                String msg = MessageSender.getResponseMessage(json);
                viewRef.get().showMessage(msg);
            }
        });
    }
}
