/*
 * Lets the user mark diseases from a server-supplied list, give each a duration of one to four
 * through a radio group, and submit the choice, after which a chat screen opens. A worker thread
 * fetches the list and posts what 0 to processHandlerMsg, which clears every selection and draws
 * one tag per item. Tag taps and radio changes then edit the shared diseaseList, with
 * selectedIndex naming the disease whose duration the radios currently edit, and item 0 acting as
 * a no-disease option that excludes all others. Submitting serialises the selection and posts it
 * on another worker thread; on success (what 1) a reply message is stored locally and
 * ConversationActivity opens.
 */
package com.zenvirix.jiankangguanli.ui.chat;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.veltabex.lib.imsmacklib.util.AccountInfo;
import com.veltabex.lib.imsmacklib.imlib.ImClient;
import com.veltabex.lib.imsmacklib.manager.ChatListenerDispatcher;
import com.veltabex.lib.imsmacklib.message.HMMessage;
import com.veltabex.lib.imsmacklib.message.body.TextBody;
import com.huahan.hhbaseutils.JsonParser;
import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.imp.HHDialogListener;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.ui.HHBaseDataActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.DiseaseListRequest;
import com.zenvirix.jiankangguanli.api.FriendApi;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.base.smack.ConversationActivity;
import com.zenvirix.jiankangguanli.model.chat.DeseaseUserInfoModel;
import com.zenvirix.jiankangguanli.model.user.UserDiseaseListModel;
import com.zenvirix.jiankangguanli.utils.DialogHelper;
import com.zenvirix.jiankangguanli.utils.MessageSender;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import com.huahan.hhbaseutils.HHDensityUtils;

/**
 * 设置用户病史
 */

public class CustomDeseaseDescActivity extends HHBaseDataActivity implements View.OnClickListener {

    /**
     * Server response to the submit; written on the worker thread before what 1 is posted, and
     * checked in processHandlerMsg before the chat is opened.
     */
    private DeseaseUserInfoModel userInfo;
    /**
     * Index of the disease whose duration the radio group edits; 0 means none, since index 0 is
     * the no-disease item and never takes a duration. The radio listener writes years_num only
     * while this is nonzero.
     */
    private int selectedIndex = 0;//当前选择的index
    /**
     * Items from the server; each carries is_select ("1" chosen, otherwise "0") and years_num ("1"
     * to "4" or empty). Assigned on the load thread and read on the UI thread after the load
     * message arrives.
     */
    private List<UserDiseaseListModel> diseaseList;

    private FlexboxLayout flexLayout;
    private RadioGroup timeRadioGroup;
    private RadioButton time1Radio;
    private RadioButton time2Radio;
    private RadioButton time3Radio;
    private RadioButton time4Radio;
    private TextView sureButton;

    /**
     * Payload built by submitDiseases and read by the submit thread: "0" for no disease, otherwise
     * id,years pairs joined by "|".
     */
    private String selectedDiseases = "";//选择的疾病字符串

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
    public boolean initOnCreate() {
        setPageTitle(R.string.health_status);
        initData();
        return false;
    }

    @Override
    public void onPageLoad() {
        loadDiseaseList();
    }

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_custom_disease_desc, null);
        flexLayout = (FlexboxLayout) getViewByID(view, R.id.flex_custom_disease_desc);
        timeRadioGroup = (RadioGroup) getViewByID(view, R.id.rg_custom_disease_desc);
        time1Radio = (RadioButton) getViewByID(view, R.id.rb_custom_disease_desc_time1);
        time2Radio = (RadioButton) getViewByID(view, R.id.rb_custom_disease_desc_time2);
        time3Radio = (RadioButton) getViewByID(view, R.id.rb_custom_disease_desc_time3);
        time4Radio = (RadioButton) getViewByID(view, R.id.rb_custom_disease_desc_time4);
        sureButton = (TextView) getViewByID(view, R.id.tv_custom_disease_desc_sure);
        return view;
    }

    @Override
    public void initValues() {
    }

    @Override
    public void initListeners() {
        // Copies the checked radio into the edited disease as years_num "1" to "4". clearCheck
        // reports checkedId -1, which matches no case, so emptying the radios never wipes a stored
        // duration. When a chosen tag is tapped again, selectedIndex is set before check() runs,
        // so the listener writes back the value that disease already holds.
        timeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (selectedIndex != 0) {
                    switch (checkedId) {
                        case R.id.rb_custom_disease_desc_time1:
                            diseaseList.get(selectedIndex).setYears_num("1");
                            timeRadioGroup.check(R.id.rb_custom_disease_desc_time1);
                            break;
                        case R.id.rb_custom_disease_desc_time2:
                            diseaseList.get(selectedIndex).setYears_num("2");
                            timeRadioGroup.check(R.id.rb_custom_disease_desc_time2);
                            break;
                        case R.id.rb_custom_disease_desc_time3:
                            diseaseList.get(selectedIndex).setYears_num("3");
                            timeRadioGroup.check(R.id.rb_custom_disease_desc_time3);
                            break;
                        case R.id.rb_custom_disease_desc_time4:
                            diseaseList.get(selectedIndex).setYears_num("4");
                            timeRadioGroup.check(R.id.rb_custom_disease_desc_time4);
                            break;
                    }
                }
            }
        });
        sureButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_custom_disease_desc_sure:
                submitDiseases();
                break;
        }
    }

    private void initData() {
    }

    private void loadDiseaseList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request runs off the UI thread; diseaseList is replaced whatever the
                // response code, but selections are reset and tags drawn only on code 100.
                String json = DiseaseListRequest.getUserDiseaseList(UserPrefs.getUserId(getPageContext()));
                diseaseList = JsonParser.getModelList(UserDiseaseListModel.class, json);
                int code = ResponseParser.getResponseCode(json);
                // what 0 marks a load result; arg1 carries the response code that
                // processHandlerMsg maps to FAILED (-1), SUCCESS (100) or NODATA.
                Message msg = getNewHandlerMessage();
                msg.what = 0;
                msg.arg1 = code;
                sendHandlerMessage(msg);
            }
        }).start();
    }

    /**
     * Validates the selection, serialises it and posts it from a worker thread. When a disease is
     * being edited only that one is checked for a missing duration here, as the tag handler
     * refuses to start another disease while the current one has none; when none is (it was just
     * removed), every chosen disease is checked.
     */
    private void submitDiseases() {
        // Reset so a string from an earlier attempt is not appended to.
        selectedDiseases = "";
        if (selectedIndex != 0) {
            if (diseaseList != null && diseaseList.size() > 0 && (TextUtils.isEmpty(diseaseList.get(selectedIndex).getYears_num()))) {
                ToastHelper.getInstance().showToastById(getPageContext(), R.string.hint_keep_time);
                return;
            }
            // 格式：疾病id,年数|疾病id,年数
            for (int i = 0; i < diseaseList.size(); i++) {
                // Tapping any tag other than item 0 deselects item 0, so while selectedIndex is
                // nonzero item 0 never enters the string. Example: ids 5 (years 3) and 9 (years 1)
                // chosen give "5,3|9,1".
                if ("1".equals(diseaseList.get(i).getIs_select())) {
                    if (TextUtils.isEmpty(selectedDiseases)) {
                        selectedDiseases = diseaseList.get(i).getDisease_id() + "," + diseaseList.get(i).getYears_num();
                    } else {
                        selectedDiseases += "|" + diseaseList.get(i).getDisease_id() + "," + diseaseList.get(i).getYears_num();
                    }
                }
            }
        } else {
            // 第一项表示无疾病
            if (!"1".equals(diseaseList.get(0).getIs_select())) {
                // Each chosen disease must have a duration; the first one missing stops the submit
                // with a hint.
                for (int i = 0; i < diseaseList.size(); i++) {
                    if ("1".equals(diseaseList.get(i).getIs_select())) {
                        if (TextUtils.isEmpty(diseaseList.get(i).getYears_num())) {
                            ToastHelper.getInstance().showToastById(getPageContext(), R.string.hint_keep_time);
                            return;
                        }
                        if (TextUtils.isEmpty(selectedDiseases)) {
                            selectedDiseases = diseaseList.get(i).getDisease_id() + "," + diseaseList.get(i).getYears_num();
                        } else {
                            selectedDiseases += "|" + diseaseList.get(i).getDisease_id() + "," + diseaseList.get(i).getYears_num();
                        }
                    }
                }
                // Nothing chosen at all, not even the no-disease item, asks the user to pick one.
                if (TextUtils.isEmpty(selectedDiseases)) {
                    ToastHelper.getInstance().showToastById(getPageContext(), R.string.hint_select_desease);
                    return;
                }
            } else {
                // The no-disease item excludes the others, so the server gets "0" alone.
                selectedDiseases = "0";
            }
        }
        // The progress dialog is dismissed at the top of processHandlerMsg for every message.
        ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting, false);
        new Thread() {
            @Override
            public void run() {
                super.run();
                String json = FriendApi.setUserDisease(selectedDiseases, UserPrefs.getUserId(getPageContext()));
                int code = ResponseParser.getResponseCode(json);
                String hint = MessageSender.getResponseMessage(json);
                // Only code 100 parses the model; the bundle carries the server hint and the model
                // to the what 1 branch. Other codes pass the hint to sendErrorMessage.
                if (100 == code) {
                    userInfo = JsonParser.parseModel(DeseaseUserInfoModel.class, json);
                    Bundle bundle = new Bundle();
                    bundle.putString("hint", hint);
                    bundle.putSerializable("model", userInfo);
                    MessageSender.sendHandlerMessage(getHandler(), 1, code, bundle);
                } else {
                    MessageSender.sendErrorMessage(getHandler(), code, hint);
                }
            }
        }.start();
    }

    /**
     * Clears every is_select after a successful load, so the page opens with nothing chosen, then
     * draws the tags.
     */
    private void resetSelections() {
        for (int i = 0; i < diseaseList.size(); i++) {
            diseaseList.get(i).setIs_select("0");
        }
        refreshDiseaseTags();
    }

    /**
     * Rebuilds all tags from diseaseList, so it must run after any change to is_select to keep
     * them in step. Sizes: 12 dp margin left, right and bottom; 12 dp horizontal and 3 dp vertical
     * padding (12 / 4). One LayoutParams instance is shared by every tag.
     */
    private void refreshDiseaseTags() {
        flexLayout.removeAllViews();
        int padding = HHDensityUtils.dip2px(getPageContext(), 12.0f);
        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(padding, 0, padding, padding);
        for (int index = 0; index < diseaseList.size(); index++) {
            UserDiseaseListModel diseaseModel = diseaseList.get(index);
            TextView diseaseTag = new TextView(getPageContext());
            diseaseTag.setPadding(padding, padding / 4, padding, padding / 4);
            diseaseTag.setTextSize(14.0f);
            // Chosen items get the blue outline and main colour, the rest the grey shape and black
            // text.
            if ("1".equals(diseaseModel.getIs_select())) {
                diseaseTag.setBackgroundResource(R.drawable.shape_bg_blue_stroke_90);
                diseaseTag.setTextColor(ContextCompat.getColor(getPageContext(), R.color.main_color));
            } else {
                diseaseTag.setBackgroundResource(R.drawable.shape_gray_round_90);
                diseaseTag.setTextColor(ContextCompat.getColor(getPageContext(), R.color.black_text));
            }
            diseaseTag.setText(diseaseModel.getDisease_name());
            // Each listener keeps its tag's index, which stays valid because tags are rebuilt in
            // list order on each refresh.
            diseaseTag.setOnClickListener(new DiseaseItemClickListener(index));
            flexLayout.addView(diseaseTag, layoutParams);
        }
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // Runs for every message kind, including the load result, which showed no dialog.
        ToastHelper.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case 0:
                switch (msg.arg1) {
                    case -1:
                        changeLoadState(HHLoadState.FAILED);
                        break;
                    case 100:
                        changeLoadState(HHLoadState.SUCCESS);
                        resetSelections();
                        break;
                    default:
                        changeLoadState(HHLoadState.NODATA);
                        break;
                }
                break;
            // -1 shows the network-error text; any other code shows the string carried in obj.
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
            // Submit succeeded. Without a login name on the response the chat cannot be opened, so
            // the user sees a busy notice and stays on this page.
            case 1:
                if (userInfo == null || TextUtils.isEmpty(userInfo.getLogin_name())) {
                    ToastHelper.getInstance().showToastById(getPageContext(), R.string.custom_service_busy);
                    return;
                }
                // Builds an incoming text message holding the server's reply_content, saves it,
                // and once the store returns a Long id sets that as the key id and dispatches the
                // message to chat listeners; a save error is ignored.
                final HMMessage message1 = HMMessage.createReceive(0);
                message1.setMsgId(AccountInfo.uniqueId());
                message1.setMsgTime(AccountInfo.currentTimeString());
                TextBody body = new TextBody(userInfo.getReply_content());
                message1.setBody(body);
                message1.setTargetInfo(userInfo.obtain());
                ImClient.getInstance().saveMessage(message1, new ImClient.Callback() {
                    @Override
                    public void onSuccess(Object o) {
                        Long aLong = (Long) o;
                        message1.setKeyId(aLong.intValue());
                        ChatListenerDispatcher.getInstance().dispatchMessage(message1);
                    }

                    @Override
                    public void onError(ImClient.ErrorCode errorCode) {

                    }
                });
                // The hint and model come from the bundle; this local userInfo shadows the field
                // and is what the conversation screen receives.
                Bundle bundle = (Bundle) msg.obj;
                ToastHelper.getInstance().showToastMessage(getPageContext(), bundle.getString("hint"));
                DeseaseUserInfoModel userInfo = (DeseaseUserInfoModel) bundle.getSerializable("model");
                Intent intent = new Intent(getPageContext(), ConversationActivity.class);
                intent.putExtra("model", userInfo.obtain());
                startActivity(intent);
                // Removes this page once the chat has been started.
                finish();
                break;
        }
    }

    /**
     * Click handler for one tag; position is that tag's index in diseaseList.
     */
    private class DiseaseItemClickListener implements View.OnClickListener {
        int position;

        private DiseaseItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // No-disease item: clears and disables the duration radios and toggles itself;
            // choosing it deselects every other item and clears their durations.
            if (position == 0) {
                time1Radio.setChecked(false);
                time2Radio.setChecked(false);
                time3Radio.setChecked(false);
                time4Radio.setChecked(false);
                time1Radio.setBackgroundResource(R.drawable.shape_topic_add_et_gray_5_bg);
                time1Radio.setTextColor(ContextCompat.getColor(getPageContext(), R.color.gray_text_light));
                time2Radio.setBackgroundResource(R.drawable.shape_topic_add_et_gray_5_bg);
                time2Radio.setTextColor(ContextCompat.getColor(getPageContext(), R.color.gray_text_light));
                time3Radio.setBackgroundResource(R.drawable.shape_topic_add_et_gray_5_bg);
                time3Radio.setTextColor(ContextCompat.getColor(getPageContext(), R.color.gray_text_light));
                time4Radio.setBackgroundResource(R.drawable.shape_topic_add_et_gray_5_bg);
                time4Radio.setTextColor(ContextCompat.getColor(getPageContext(), R.color.gray_text_light));

                // Deselecting it leaves nothing chosen, because choosing it had deselected all
                // others and choosing any other deselects it.
                if ("1".equals(diseaseList.get(position).getIs_select())) {
                    diseaseList.get(position).setIs_select("0");
                } else {
                    for (int i = 0; i < diseaseList.size(); i++) {
                        if (i == 0) {
                            diseaseList.get(i).setIs_select("1");
                        } else {
                            diseaseList.get(i).setYears_num("");
                            diseaseList.get(i).setIs_select("0");
                        }
                    }
                }
                timeRadioGroup.clearCheck();
                time1Radio.setEnabled(false);
                time2Radio.setEnabled(false);
                time3Radio.setEnabled(false);
                time4Radio.setEnabled(false);
            } else {
                // Any other item rules out the no-disease item, and the radios get their active
                // styling.
                diseaseList.get(0).setIs_select("0");
                time1Radio.setBackgroundResource(R.drawable.selector_rb_custom_disease_desc);
                time1Radio.setTextColor(ContextCompat.getColor(getPageContext(), R.color.selector_main_text));
                time2Radio.setBackgroundResource(R.drawable.selector_rb_custom_disease_desc);
                time2Radio.setTextColor(ContextCompat.getColor(getPageContext(), R.color.selector_main_text));
                time3Radio.setBackgroundResource(R.drawable.selector_rb_custom_disease_desc);
                time3Radio.setTextColor(ContextCompat.getColor(getPageContext(), R.color.selector_main_text));
                time4Radio.setBackgroundResource(R.drawable.selector_rb_custom_disease_desc);
                time4Radio.setTextColor(ContextCompat.getColor(getPageContext(), R.color.selector_main_text));
                // Tapping a chosen disease makes it the edited one and shows its stored duration:
                // years_num "1" to "4" map to radios 1 to 4; any other value leaves num at -1 and
                // checks none.
                if ("1".equals(diseaseList.get(position).getIs_select())) {
                    String yearNum = diseaseList.get(position).getYears_num();
                    int num = -1;
                    switch (yearNum) {
                        case "1":
                            num = 0;
                            break;
                        case "2":
                            num = 1;
                            break;
                        case "3":
                            num = 2;
                            break;
                        case "4":
                            num = 3;
                            break;
                    }
                    selectedIndex = position;
                    switch (num) {
                        case 0:
                            timeRadioGroup.check(R.id.rb_custom_disease_desc_time1);
                            break;
                        case 1:
                            timeRadioGroup.check(R.id.rb_custom_disease_desc_time2);
                            break;
                        case 2:
                            timeRadioGroup.check(R.id.rb_custom_disease_desc_time3);
                            break;
                        case 3:
                            timeRadioGroup.check(R.id.rb_custom_disease_desc_time4);
                            break;
                    }
                    // The dialog offers to drop this disease: confirming clears its flag and
                    // duration, sets selectedIndex back to 0 and empties the radios. That callback
                    // runs only on the user's click, so the code after this call first enables the
                    // radios and sets selectedIndex to this position.
                    DialogHelper.showConfirmDialog(getPageContext(), getString(R.string.is_cancel_select), new HHDialogListener() {
                        @Override
                        public void onClick(Dialog dialog, View v) {
                            diseaseList.get(position).setIs_select("0");
                            diseaseList.get(position).setYears_num("");
                            selectedIndex = 0;
                            refreshDiseaseTags();
                            time1Radio.setChecked(false);
                            time2Radio.setChecked(false);
                            time3Radio.setChecked(false);
                            time4Radio.setChecked(false);
                            timeRadioGroup.clearCheck();
                            dialog.dismiss();
                        }
                    }, new HHDialogListener() {
                        @Override
                        public void onClick(Dialog dialog, View v) {
                            dialog.dismiss();
                        }
                    }, true);
                } else {
                    // A new disease cannot be chosen while the one being edited has no duration,
                    // which keeps each chosen disease paired with a duration before the user moves
                    // on.
                    if (selectedIndex != 0 && (TextUtils.isEmpty(diseaseList.get(selectedIndex).getYears_num()))) {
                        ToastHelper.getInstance().showToastById(getPageContext(), R.string.hint_keep_time);
                        return;
                    }
                    // Empties the radios for the newly chosen disease; clearCheck reports -1, so
                    // no duration is written.
                    timeRadioGroup.clearCheck();
                    time1Radio.setChecked(false);
                    time2Radio.setChecked(false);
                    time3Radio.setChecked(false);
                    time4Radio.setChecked(false);
                    diseaseList.get(position).setIs_select("1");
                }
                time1Radio.setEnabled(true);
                time2Radio.setEnabled(true);
                time3Radio.setEnabled(true);
                time4Radio.setEnabled(true);
            }

            // Both branches end here: the tapped item becomes the edited one (0 for the no-disease
            // item) and the tags are redrawn to show the new flags.
            selectedIndex = position;
            refreshDiseaseTags();
        }
    }
}
