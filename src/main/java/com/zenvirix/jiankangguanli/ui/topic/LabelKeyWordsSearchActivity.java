/*
 * Lets the user pick a topic label or type keywords, and hands the choice back to the calling
 * screen through setResult. Setup runs as a chain. initValues starts a thread that reads the saved
 * search history for the intent's "type" extra, and its handler message 0 starts a second thread
 * that fetches recommended labels. Message 4 then builds the list from both sources. Typing fills
 * a single suggestion row; tapping that row or a list row records the label in history and returns
 * it as "label", while Enter returns the typed text as "key_words".
 */
package com.zenvirix.jiankangguanli.ui.topic;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.huahan.hhbaseutils.JsonParser;
import com.huahan.hhbaseutils.LogUtils;
import com.huahan.hhbaseutils.SoftKeyboardUtils;
import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.ui.HHBaseActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.adapter.community.RecommendLabelAdapter;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.api.TopicApi;
import com.zenvirix.jiankangguanli.db.DatabaseManager;
import com.zenvirix.jiankangguanli.imp.AdapterViewClickListener;
import com.zenvirix.jiankangguanli.model.comunity.LabelListModel;
import com.zenvirix.jiankangguanli.utils.MessageSender;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import com.huahan.hhbaseutils.HHViewHelper;

/**
 * Receives button clicks through View.OnClickListener and taps inside list rows through
 * AdapterViewClickListener, which passes the row position to adapterViewClick.
 */
public class LabelKeyWordsSearchActivity extends HHBaseActivity implements
        View.OnClickListener,AdapterViewClickListener {
    private EditText keyWordEdit;
    private TextView resultTextView,searchButton;
    private ListView resultListView;
    /**
     * Assigned on the loader thread. showLabelList reverses it in place, so the click handlers
     * later see the reversed order.
     */
    private List<String> historyList;
    /**
     * Rows behind the adapter: up to five history entries followed by every recommended label.
     * adapterViewClick indexes this list by row position.
     */
    private List<LabelListModel> labelList = new ArrayList<>();
    /**
     * Starts as an empty list, so the text watcher and showLabelList also work when no fetch has
     * succeeded.
     */
    private List<LabelListModel> recommendLabels = new ArrayList<>();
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
        View view = View.inflate(getPageContext(), R.layout.label_activity_key_words_search, null);
        resultListView= HHViewHelper.getViewByID(view,R.id.lv_label_search);
        return view;
    }
    @Override
    public void initValues() {
        // Started first so the history-then-recommendations chain runs while the search bar is
        // built; results arrive later through processHandlerMsg.
        loadSearchHistory();
        // The default title bar is replaced by the search bar layout, so the edit field and both
        // text views come from that layout, not from initView.
        getBaseTopLayout().removeAllViews();
        View keyWorkView=View.inflate(getPageContext(),R.layout.view_label_search_top,null);
        getBaseTopLayout().addView(keyWorkView);
        keyWordEdit=HHViewHelper.getViewByID(keyWorkView,R.id.et_key_word);
        searchButton=HHViewHelper.getViewByID(keyWorkView,R.id.tv_key_search);
        resultTextView=HHViewHelper.getViewByID(keyWorkView,R.id.tv_label_searach_resu);
        SoftKeyboardUtils.showSoftKeyboard(getPageContext(), keyWordEdit);
    }
    @Override
    public void initListeners() {
        resultTextView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        keyWordEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts once per Enter press: only on key release and not on auto-repeat, so
                // holding the key does not submit repeatedly.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_UP
                        && event.getRepeatCount() == 0) {
                    String keyWords;
                    // Trims and then removes every space, so " a b " becomes "ab" before it is
                    // checked, saved and returned.
                    keyWords = keyWordEdit.getText().toString().trim().replace(" ", "");
                    if (TextUtils.isEmpty(keyWords)) {
                        ToastHelper.getInstance().showToastById(getPageContext(), R.string.bkws_hint_key);
                        return false;
                    }else{
                        // Saved under the same "type" extra the history was loaded with; returned
                        // as "key_words" rather than "label". Both branches return false, leaving
                        // the key event unconsumed.
                        DatabaseManager.getInstance(getPageContext()).saveSearchHistory(keyWords,getIntent().getStringExtra("type"));
                        Intent intent = new Intent();
                        intent.putExtra("key_words", keyWords);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
                return false;
            }
        });
        keyWordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Blank input hides the suggestion row and shows the history and recommendation
                // list again.
                if (TextUtils.isEmpty(s.toString().trim())){
                    resultTextView.setText("");
                    resultTextView.setVisibility(View.GONE);
                    resultListView.setVisibility(View.VISIBLE);
                }else{
                    resultTextView.setVisibility(View.VISIBLE);
                    // The loop keeps the first recommended name that contains the input and hides
                    // the list; each non-matching label before it writes "#input#". Example:
                    // labels "running" and "diet" with input "die" give "#die#" at i=0, then
                    // "diet" at i=1, and the loop stops. String.contains makes the match
                    // case-sensitive.
                    if (recommendLabels!=null&&recommendLabels.size()>0){
                        for (int i = 0; i < recommendLabels.size(); i++) {
                            if (recommendLabels.get(i).getTopic_label_name().contains(s.toString().trim())){
                                resultTextView.setText(recommendLabels.get(i).getTopic_label_name());
                                resultListView.setVisibility(View.GONE);
                                break;
                            }else{
                                resultListView.setVisibility(View.VISIBLE);
                                resultTextView.setText("#" + s.toString().trim() + "#");
                            }
                        }
                    }else{
                        resultListView.setVisibility(View.VISIBLE);
                        resultTextView.setText("#" + s.toString().trim() + "#");
                    }

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_key_search:
                // Closes without setResult, so the caller receives RESULT_CANCELED and no data.
                finish();
                break;
            case R.id.tv_label_searach_resu:
                String type=getIntent().getStringExtra("type");
                // Takes whatever the suggestion row shows: a full recommended label name or the
                // typed text wrapped in # marks.
                String topicLabel=resultTextView.getText().toString().trim();
                boolean isFlag=true;
                // An exact match anywhere in the in-memory history means the label is already
                // saved, so nothing is written.
                for (int i = 0; i <historyList.size() ; i++) {
                    if (historyList.get(i).equals(topicLabel)){
                        isFlag=false;
                    }
                }
                if (isFlag){
                    // Counts stored rows with a fresh database read. At five or more, the last
                    // entry of historyList is deleted before saving, so the count stays at five.
                    // Because showLabelList reversed historyList, that entry is the one
                    // loadSearchHistory returned first.
                    if (DatabaseManager.getInstance(getPageContext()).loadSearchHistory(type).size()>=5){
                        DatabaseManager.getInstance(getPageContext()).deleteSearchHistory(historyList.get(historyList.size()-1),getIntent().getStringExtra("type"));
                    }
                    DatabaseManager.getInstance(getPageContext()).saveSearchHistory(resultTextView.getText().toString().trim(),getIntent().getStringExtra("type"));
                }
                // The label is returned under "label" with RESULT_OK whether or not history
                // changed.
                Intent intent = new Intent();
                intent.putExtra("label", topicLabel);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }
    private void loadSearchHistory() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread. Message 0 below triggers loadRecommendLabels, so
                // recommendations are fetched only after history is read.
                String type=getIntent().getStringExtra("type");
                historyList=DatabaseManager.getInstance(getPageContext()).loadSearchHistory(type);
                sendEmptyHandlerMessage(0);
                Log.i("mno","list.size =="+historyList.size());
            }
        }).start();
    }
    /**
     * Appends to labelList without clearing it; it runs on message 4, once per loadRecommendLabels
     * run.
     */
    private void showLabelList() {
        if (null!=historyList&&historyList.size()>0){
            // Reverses the shared historyList in place, then keeps indices 0 to 4. Example: seven
            // stored entries A to G become G to A, and rows G, F, E, D and C are added.
            Collections.reverse(historyList);
            for(int i=0;i<historyList.size();i++){
                if (i<5){
                    LabelListModel model=new LabelListModel();
                    model.setTopic_label_name(historyList.get(i));
                    // The first history row gets type 1 and the first recommended row type 2;
                    // every other row gets 3.
                    if (i==0){
                        model.setType(1);
                    }else{
                        model.setType(3);
                    }
                    labelList.add(model);
                }
            }
        }
        if (null!=recommendLabels&&recommendLabels.size()>0){
            for(int i=0;i<recommendLabels.size();i++){
                LabelListModel model=new LabelListModel();
                // The fresh instance is discarded and the recommended model itself is added, so
                // setType also changes the entry held in recommendLabels.
                model=recommendLabels.get(i);
                if (i==0){
                    model.setType(2);
                }else{
                    model.setType(3);
                }
                labelList.add(model);
            }
        }
        RecommendLabelAdapter adapter=new RecommendLabelAdapter(getPageContext(),labelList,this);
        resultListView.setAdapter(adapter);
        resultListView.setDividerHeight(0);
    }
    @Override
    public void processHandlerMsg(Message msg) {
        // Every message first dismisses any progress dialog.
        ToastHelper.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case 0:
                // Message 0 comes from loadSearchHistory and message 4 from loadRecommendLabels.
                // Case 4 ignores the server code in arg1, so history still shows when the fetch
                // fails.
                loadRecommendLabels();
                break;
            case 4:
                showLabelList();
                break;
            default:
        }
    }

    @Override
    public void adapterViewClick(int position, View v) {
        int viewId=v.getId();
        switch (viewId){
            case R.id.tv_label_search_name:
                String type=getIntent().getStringExtra("type");
                String topicLabel=labelList.get(position).getTopic_label_name();
                // Uses the same duplicate check and five-entry cap as the suggestion-row click in
                // onClick, applied to the tapped row's name.
                boolean isFlag=true;
                for (int i = 0; i <historyList.size() ; i++) {
                    if (historyList.get(i).equals(topicLabel)){
                        isFlag=false;
                    }
                }
                if (isFlag){
                    if (DatabaseManager.getInstance(getPageContext()).loadSearchHistory(type).size()>=5){
                        DatabaseManager.getInstance(getPageContext()).deleteSearchHistory(historyList.get(historyList.size()-1),getIntent().getStringExtra("type"));
                    }
                    DatabaseManager.getInstance(getPageContext()).saveSearchHistory(topicLabel,getIntent().getStringExtra("type"));
                }
                Intent intent = new Intent();
                intent.putExtra("label", topicLabel);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    private void loadRecommendLabels() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = TopicApi.getRecommendLabelList();
                int code = ResponseParser.getResponseCode(json);
                // Only code 100 replaces recommendLabels; any other code keeps the previous list
                // and is passed on as arg1 of message 4.
                if (100 == code) {
                    recommendLabels=JsonParser.getModelList(LabelListModel.class,json);
                }
                LogUtils.info("pqr","tempModels=="+recommendLabels.size());
                MessageSender.sendHandlerMessage(getHandler(), 4, code, "");
            }
        }).start();
    }
}
