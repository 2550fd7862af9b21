package com.zenvirix.huahansoftqrcodeutils.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.ui.HHBaseActivity;
import com.zenvirix.huahansoftqrcodeutils.R;

/**
 * 扫描结果: shows a scanned text that carries no referral code (extra "result"), with a copy button.
 */
public class CaptureResultActivity extends HHBaseActivity {

    private TextView resultView;
    private TextView copyView;

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_capture_result, null);
        resultView = getViewByID(view, R.id.tv_capture_result);
        copyView = getViewByID(view, R.id.tv_capture_result_copy);
        return view;
    }

    @Override
    public void initValues() {
        setPageTitle(R.string.capture_result_title);
        resultView.setText(getIntent().getStringExtra("result"));
    }

    @Override
    public void initListeners() {
        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("result", resultView.getText()));
                ToastHelper.getInstance().showToastById(getPageContext(), R.string.capture_result_copied);
            }
        });
    }

    @Override
    public void processHandlerMsg(Message msg) {
    }
}
