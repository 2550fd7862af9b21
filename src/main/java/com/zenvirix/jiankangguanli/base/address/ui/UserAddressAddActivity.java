/*
 * Works in two steps. onPageLoad either shows the form at once for a new address, or fetches the
 * address on a worker thread. The save button checks the form and then posts it on another worker
 * thread. Both threads report only through handler messages, which processHandlerMsg handles on
 * the page: a load result picks FAILED, SUCCESS or NODATA, a saved message closes the page, and
 * code 100 messages show a toast. The "isEdit" extra is read in initOnCreate, onPageLoad and
 * onClick alike, so the title, the loading and the save target always agree.
 */
package com.zenvirix.jiankangguanli.base.address.ui;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.huahan.hhbaseutils.JsonParser;
import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.ui.HHBaseDataActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.base.address.AddressApi;
import com.zenvirix.jiankangguanli.base.address.model.UserAddressListModel;
import com.zenvirix.jiankangguanli.utils.MessageSender;
import com.zenvirix.jiankangguanli.utils.UserPrefs;

/**
 * 添加或修改收货地址. With "isEdit" the address "id" is loaded first and saved in place;
 * otherwise a new address is added. A successful save returns RESULT_OK.
 */
public class UserAddressAddActivity extends HHBaseDataActivity implements View.OnClickListener {

    private static final int MSG_LOADED = 0;
    private static final int MSG_SAVED = 1;

    private EditText consigneeEdit;
    private EditText telephoneEdit;
    private EditText addressEdit;
    private CheckBox defaultCheck;
    private TextView saveView;
    private UserAddressListModel model;

    @Override
    public boolean initOnCreate() {
        setPageTitle(getIntent().getBooleanExtra("isEdit", false) ? R.string.ua_edit_address : R.string.ua_add_address);
        // A tap on the no-data view only switches the state back to LOADING.
        getLoadViewManager().setLoadStateClickListener(HHLoadState.NODATA, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLoadState(HHLoadState.LOADING);
            }
        }, false);
        return false;
    }

    @Override
    public void onPageLoad() {
        // A new address has nothing to load, so the page is marked ready at once.
        if (!getIntent().getBooleanExtra("isEdit", false)) {
            changeLoadState(HHLoadState.SUCCESS);
            return;
        }
        final String id = getIntent().getStringExtra("id");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = AddressApi.getAddressInfo(id);
                // model is assigned before the message is sent, so the handler and initValues see
                // the parsed address. It may be null when parsing yields nothing.
                model = JsonParser.parseModel(UserAddressListModel.class, result);
                Message msg = getNewHandlerMessage();
                msg.what = MSG_LOADED;
                // The response code travels in arg1: 100 counts as success and -1 as a failed
                // request, which is how processHandlerMsg reads it.
                msg.arg1 = ResponseParser.getResponseCode(result);
                sendHandlerMessage(msg);
            }
        }).start();
    }

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_user_address_add, null);
        consigneeEdit = getViewByID(view, R.id.et_address_add_consignee);
        telephoneEdit = getViewByID(view, R.id.et_address_add_telephone);
        addressEdit = getViewByID(view, R.id.et_address_add_address);
        defaultCheck = getViewByID(view, R.id.cb_address_add_default);
        saveView = getViewByID(view, R.id.tv_address_add_save);
        return view;
    }

    @Override
    public void initValues() {
        // For a new address model stays null and the form is left empty.
        if (model != null) {
            consigneeEdit.setText(model.getConsignee());
            telephoneEdit.setText(model.getTelephone());
            addressEdit.setText(model.getAddress());
            // The checkbox follows the same "1" rule as the address list.
            defaultCheck.setChecked("1".equals(model.getIs_default()));
        }
    }

    @Override
    public void initListeners() {
        saveView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final String consignee = consigneeEdit.getText().toString().trim();
        final String telephone = telephoneEdit.getText().toString().trim();
        final String address = addressEdit.getText().toString().trim();
        // Checks stop at the first failure, in form order, with one toast each. The phone only
        // needs at least 11 characters after trimming, so ten characters are refused and twelve
        // pass.
        if (TextUtils.isEmpty(consignee)) {
            ToastHelper.getInstance().showToastById(getPageContext(), R.string.ua_input_consignee);
        } else if (telephone.length() < 11) {
            ToastHelper.getInstance().showToastById(getPageContext(), R.string.input_true_phone);
        } else if (TextUtils.isEmpty(address)) {
            ToastHelper.getInstance().showToastById(getPageContext(), R.string.ua_input_address);
        } else {
            final String userId = UserPrefs.getUserId(getPageContext());
            // A null id here makes saveAddress add a new address instead of editing one.
            final String addressId = getIntent().getBooleanExtra("isEdit", false) ? getIntent().getStringExtra("id") : null;
            final String isDefault = defaultCheck.isChecked() ? "1" : "0";
            // The dialog cannot be cancelled. Every handler message dismisses it, so both the
            // success and the error paths close it.
            ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.hh_loading, false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = AddressApi.saveAddress(userId, addressId, consignee, telephone, address, isDefault);
                    int code = ResponseParser.getResponseCode(result);
                    String msg = MessageSender.getResponseMessage(result);
                    // Only 100 counts as success. Any other code, including -1, goes to
                    // MessageSender.sendErrorMessage with the server message.
                    if (100 == code) {
                        Message message = getNewHandlerMessage();
                        message.what = MSG_SAVED;
                        message.obj = msg;
                        sendHandlerMessage(message);
                    } else {
                        MessageSender.sendErrorMessage(getHandler(), code, msg);
                    }
                }
            }).start();
        }
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // It is dismissed for every message, including load results that arrive when no dialog is
        // shown.
        ToastHelper.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case MSG_LOADED:
                if (msg.arg1 == -1) {
                    changeLoadState(HHLoadState.FAILED);
                } else if (msg.arg1 == 100 && model != null) {
                    changeLoadState(HHLoadState.SUCCESS);
                } else {
                    changeLoadState(HHLoadState.NODATA);
                }
                break;
            case MSG_SAVED:
                ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
                setResult(Activity.RESULT_OK);
                finish();
                break;
            // For what 100, arg1 -1 shows the fixed network error text; any other arg1 shows obj
            // as text.
            case 100:
                if (msg.arg1 == -1) {
                    ToastHelper.getInstance().showToastById(getPageContext(), R.string.net_error);
                } else {
                    ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
                }
                break;
            default:
                break;
        }
    }
}
