/*
 * Shows the shopping cart list and its two bottom bars, and hands every user action to a
 * ShopCarPresenter that is attached in initOnCreate and detached in onDestroy. Loading starts in
 * onPageLoad with the stored user id, and the ShopCarView methods implemented here display what
 * the presenter reports: the list, the total, the select-all image and the edit or normal mode.
 * Row button taps arrive in adapterViewClick and bar taps arrive in onClick, and each becomes a
 * presenter call with a position or a 0/1 flag.
 */
package com.zenvirix.jiankangguanli.base.shopcar;

import android.content.Intent;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.titlebar.TitleBarHelper;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.ui.HHBaseDataActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.base.shopcar.model.bean.ShopCarItem;
import com.zenvirix.jiankangguanli.base.shopcar.presenter.ShopCarPresenter;
import com.zenvirix.jiankangguanli.base.shopcar.view.ShopCarView;
import com.zenvirix.jiankangguanli.imp.AdapterViewClickListener;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 购物车页面
 */
public class ShopCarActivity extends HHBaseDataActivity implements View.OnClickListener, ShopCarView, AdapterViewClickListener {

    private ListView cartListView;
    /**
     * Only one of these two bars is visible at a time, and notifyItemChanged swaps them.
     */
    private LinearLayout normalBottomLayout, editBottomLayout;
    private TextView totalText, editButton;
    /**
     * Its tag holds the current select-all state as an Integer, which onClick reads; initValues
     * and setAllCheckedState keep the tag in step with the image.
     */
    private ImageView checkAllImage;
    private TextView goSettleText, deleteText, collectText;

    private ShopCarPresenter shopCarModel;
    /**
     * Stays null until the first showCartList call, which is why notifyDataSetChanged checks it.
     */
    private ShopCarAdapter adapter;

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause so the analytics library can time each visit to this
        // page.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean initOnCreate() {
        setPageTitle(R.string.sc_shop_car);

        // The presenter is attached here, before onPageLoad sends it the first request.
        shopCarModel = new ShopCarPresenter();
        shopCarModel.attachView(this);

        return false;
    }

    @Override
    public void onPageLoad() {
        shopCarModel.loadCartList(UserPrefs.getUserId(getPageContext()));
    }

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.sc_activity_shop_car, null);
        cartListView = (ListView) getViewByID(view, R.id.lv_sc_shop_car);
        normalBottomLayout = (LinearLayout) getViewByID(view, R.id.ll_sc_bottom_normal);
        totalText = (TextView) getViewByID(view, R.id.tv_sc_num_and_money);
        editBottomLayout = (LinearLayout) getViewByID(view, R.id.ll_sc_bottom_edit);
        checkAllImage = (ImageView) getViewByID(view, R.id.img_sc_check_all);
        goSettleText = (TextView) getViewByID(view, R.id.tv_sc_go_settle);
        deleteText = (TextView) getViewByID(view, R.id.tv_sc_delete);
        collectText = (TextView) getViewByID(view, R.id.tv_sc_collect);
        return view;
    }

    @Override
    public void initValues() {
        // The cast assumes the default TitleBarHelper top bar; its right-hand text becomes the
        // edit/finished toggle.
        TitleBarHelper titleHelper = (TitleBarHelper) getTitleBarManager().getCurrentTopBar();
        titleHelper.getMoreTextView().setText(R.string.sc_edit);
        editButton = titleHelper.getMoreTextView();
        editButton.setTextColor(ContextCompat.getColor(getPageContext(), R.color.black_text));
        titleHelper.getMoreLayout().setOnClickListener(this);
        // Shows a count of 0 and a total of 0.00 until real values are reported.
        showTotal(new String[]{"0", "0.00"});
        // Status 0 starts the page in normal mode. This call must follow the editButton assignment
        // above, because notifyItemChanged writes to editButton.
        notifyItemChanged(0);
        // Tag 1 matches the unchecked image in setAllCheckedState, so the first tap on select-all
        // sends toggleAll(0).
        checkAllImage.setTag(1);
    }

    @Override
    public void initListeners() {
        checkAllImage.setOnClickListener(this);
        goSettleText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        collectText.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        shopCarModel.detachView();
    }

    @Override
    public void showMessage(String message) {
        ToastHelper.getInstance().showToastMessage(getPageContext(), message);
    }

    @Override
    public void showToastRes(int resId) {
        ToastHelper.getInstance().showToastById(getPageContext(), resId);
    }

    @Override
    public void showLoadingRes(int resId) {
        ToastHelper.getInstance().showProgressDialog(getPageContext(), resId);
    }

    @Override
    public void hideLoading() {
        ToastHelper.getInstance().dismissProgressDialog();
    }

    @Override
    public void showLoadState(HHLoadState state) {
        changeLoadState(state);
    }

    @Override
    public void showCartList(List<ShopCarItem> items) {
        // A new adapter is built for each list. Row taps reach adapterViewClick only if the page
        // context is this activity, since the adapter takes its listener from the context.
        adapter = new ShopCarAdapter(getPageContext(), items);
        cartListView.setAdapter(adapter);
    }

    @Override
    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemChanged(int status) {
        // Status 1 is edit mode, in which the label reads finished and the edit bar replaces the
        // normal bar. Status 0 reverses this, and any other value leaves the views as they are.
        if (1 == status) {
            editButton.setText(R.string.sc_finished);
            normalBottomLayout.setVisibility(View.GONE);
            editBottomLayout.setVisibility(View.VISIBLE);
        } else if (0 == status) {
            editButton.setText(R.string.sc_edit);
            normalBottomLayout.setVisibility(View.VISIBLE);
            editBottomLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showTotal(String[] values) {
        // values needs at least two entries, filling the format's placeholders in order; for
        // example, {"0", "0.00"} comes from initValues. Html.fromHtml renders any markup in the
        // format string.
        String text = String.format(getString(R.string.sc_format_num_and_money), values[0], values[1]);
        totalText.setText(Html.fromHtml(text));
    }

    @Override
    public void setAllCheckedState(int checked) {
        // The tag is stored even for values other than 0 or 1, and in that case the image stays as
        // it was. Note that 0 shows sc_check and 1 shows sc_uncheck.
        checkAllImage.setTag(checked);
        if (checked == 0) {
            checkAllImage.setImageResource(R.drawable.sc_check);
        } else if (checked == 1) {
            checkAllImage.setImageResource(R.drawable.sc_uncheck);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with RESULT_OK asks the presenter to remove the checked items
        // locally.
        if (resultCode == RESULT_OK && requestCode == 0) {
            shopCarModel.removeCheckedLocally();
        }
    }

    @Override
    public void adapterViewClick(int position, View view) {
        switch (view.getId()) {
            case R.id.img_isc_check_state:
                shopCarModel.toggleChecked(position);
                break;
            case R.id.img_isc_num_reduce:
                shopCarModel.decreaseCount(position);
                break;
            case R.id.img_isc_num_add:
                shopCarModel.increaseCount(position);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hh_ll_top_more:
                // The label text is the only record of the mode. If it reads edit, the tap
                // requests 1 to enter editing; if it reads finished, the tap requests 0.
                String text = editButton.getText().toString().trim();
                if (getString(R.string.sc_edit).equals(text)) {
                    shopCarModel.onItemClicked(1);
                } else if (getString(R.string.sc_finished).equals(text)) {
                    shopCarModel.onItemClicked(0);
                }
                break;
            case R.id.img_sc_check_all:
                // Sends the opposite of the stored state: tag 1 (the unchecked image) requests 0,
                // and any other tag requests 1.
                if ((int) checkAllImage.getTag() == 1) {
                    shopCarModel.toggleAll(0);
                } else {
                    shopCarModel.toggleAll(1);
                }
                break;
            case R.id.tv_sc_go_settle:
                shopCarModel.onStart();
                break;
            case R.id.tv_sc_delete:
                shopCarModel.deleteChecked();
                break;
            case R.id.tv_sc_collect:
                shopCarModel.collectChecked();
                break;
            default:
                break;
        }
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // Any handler message only closes the progress dialog that showLoadingRes opened.
        ToastHelper.getInstance().dismissProgressDialog();
    }
}
