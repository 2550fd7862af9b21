/*
 * Edits the remark for one user: the user id and current remark come from intent extras, the title
 * bar's text button submits the trimmed input on a worker thread, and processHandlerMsg reports
 * the outcome, returning RESULT_OK and closing the page on success.
 */
package com.zenvirix.jiankangguanli.ui.chat;

import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.titlebar.TitleBarHelper;
import com.huahan.hhbaseutils.ui.HHBaseActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.FriendApi;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.utils.MessageSender;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.umeng.analytics.MobclickAgent;

public class EditRemarkActivity extends HHBaseActivity {
    /**
     * Id of the user whose remark is edited, read from the "id" extra and sent along with the
     * signed-in user's id.
     */
    private String userId;
    private String remark;

    private EditText remarkEdit;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_edit_remark, null);
        remarkEdit = (EditText) getViewByID(view, R.id.et_edit_remark);
        return view;
    }

    @Override
    public void initValues() {
        setPageTitle(R.string.set_remark);
        userId = getIntent().getStringExtra("id");
        remark = getIntent().getStringExtra("remark");
        if (!TextUtils.isEmpty(remark)) {
            remarkEdit.setText(remark);
            // Puts the cursor after the prefilled text so typing continues from its end.
            remarkEdit.setSelection(remark.length());
        }
        // The title bar's right-hand text view serves as the confirm button.
        TitleBarHelper titleBar = (TitleBarHelper) getTitleBarManager().getCurrentTopBar();
        TextView sureView = titleBar.getMoreTextView();
        sureView.setText(R.string.sure);
        sureView.setTextColor(ContextCompat.getColor(getPageContext(), R.color.main_color));
        titleBar.getMoreTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRemark();
            }
        });
    }

    @Override
    public void initListeners() {

    }

    private void submitRemark() {
        // Blank or whitespace-only input is refused before any request; this local remark shadows
        // the field.
        final String remark = remarkEdit.getText().toString().trim();
        if (TextUtils.isEmpty(remark)) {
            ToastHelper.getInstance().showToastById(getPageContext(), R.string.input_set_remark);
            return;
        }
        ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);
        new Thread() {
            @Override
            public void run() {
                super.run();
                String json = FriendApi.editFriendRemark(remark, userId, UserPrefs.getUserId(getPageContext()));
                int code = ResponseParser.getResponseCode(json);
                String msg = MessageSender.getResponseMessage(json);
                // Code 100 posts what 0 with the server message; other codes go to
                // sendErrorMessage with that message.
                if (100 == code) {
                    MessageSender.sendHandlerMessage(getHandler(), 0, code, msg);
                } else {
                    MessageSender.sendErrorMessage(getHandler(), code, msg);
                }
            }
        }.start();
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // Dismisses the progress dialog shown by submitRemark, whatever the result.
        ToastHelper.getInstance().dismissProgressDialog();
        switch (msg.what) {
            // arg1 of -1 shows the network-error text; other codes show the server message in obj.
            case 100:
                switch (msg.arg1) {
                    case -1:
                        ToastHelper.getInstance().showToastById(getPageContext(), R.string.net_error);
                        break;
                    default:
                        ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
                        break;
                }
                break;
            case 0:
                ToastHelper.getInstance().showToastMessage(getPageContext(), (String) msg.obj);
                // RESULT_OK tells the caller, through onActivityResult, that the remark was saved.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }
}
