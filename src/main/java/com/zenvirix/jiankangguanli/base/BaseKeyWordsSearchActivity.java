/*
 * Search-history screen: it shows past keywords for the intent's "type" extra as tappable chips
 * and starts searches from typed or chosen text. Database reads, deletes and clears run on worker
 * threads, and each posts a handler message (0 load, 2 clear, 3 delete). processHandlerMsg then
 * updates the shared keywords list and the chip layout on the main thread. A search starts three
 * ways: the button and a chip tap open UserTopicListActivity, and the Enter key returns the key to
 * the caller.
 */
package com.zenvirix.jiankangguanli.base;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.imp.HHDialogListener;
import com.huahan.hhbaseutils.ui.HHBaseActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.db.DatabaseManager;
import com.zenvirix.jiankangguanli.ui.topic.UserTopicListActivity;
import com.zenvirix.jiankangguanli.utils.DialogHelper;

import java.util.List;
import com.huahan.hhbaseutils.SoftKeyboardUtils;
import com.huahan.hhbaseutils.HHDensityUtils;
import com.huahan.hhbaseutils.HHViewHelper;

public class BaseKeyWordsSearchActivity extends HHBaseActivity {

    private EditText searchEdit;
    private TextView searchButton;
    private FlexboxLayout keywordLayout;
    private TextView cleanButton;

    /**
     * Written by the loader thread, then read and changed on the main thread by the handler and
     * the chip listeners. Chip tags index into this list.
     */
    private List<String> keywords;

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.base_activity_key_words_search, null);
        searchEdit = (EditText) HHViewHelper.getViewByID(view, R.id.et_key_word);
        searchButton = (TextView) HHViewHelper.getViewByID(view, R.id.tv_key_search);
        keywordLayout = (FlexboxLayout) HHViewHelper.getViewByID(view, R.id.flex_key);
        cleanButton = (TextView) HHViewHelper.getViewByID(view, R.id.tv_base_key_clean);
        return view;
    }

    @Override
    public void initValues() {
        // Empties the base top bar, so the inflated layout's own search row is the only header.
        getBaseTopLayout().removeAllViews();
        SoftKeyboardUtils.showSoftKeyboard(getPageContext(), searchEdit);
        // Both extras are optional. A missing or empty value keeps the layout's default hint and
        // leaves the box empty.
        String editHint = getIntent().getStringExtra("hint");
        String keywords = getIntent().getStringExtra("key_words");
        // The history arrives later through handler message 0, so the field can be prefilled
        // before the chips exist.
        loadKeywords();
        if (!TextUtils.isEmpty(keywords)) {
            searchEdit.setText(keywords);
            // Puts the caret after the prefilled text, for example at 3 for "abc".
            searchEdit.setSelection(keywords.length());
        }
        if (!TextUtils.isEmpty(editHint)) {
            searchEdit.setHint(editHint);
        }
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trims and removes every space character inside the text, so " a b " becomes
                // "ab". Text of only spaces becomes empty.
                String key = searchEdit.getText().toString().trim().replace(" ", "");
                if (!TextUtils.isEmpty(key)) {
                    // 先存
                    DatabaseManager.getInstance(getPageContext()).saveSearchHistory(
                            key, getIntent().getStringExtra("type"));
                    // 再跳
                    Intent intent = new Intent(getPageContext(), UserTopicListActivity.class);
                    intent.putExtra("key_words", key);
                    intent.putExtra("mark", "0");
                    startActivity(intent);
                }else {
                    finish();
                }
            }
        });
    }

    @Override
    public void initListeners() {
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // onKey fires for both key down and key up. Accepting only the first release runs
                // the search once per press and ignores auto-repeat.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_UP
                        && event.getRepeatCount() == 0) {
                    String key = searchEdit.getText().toString().trim().replace(" ", "");

                    if (TextUtils.isEmpty(key)) {
                        ToastHelper.getInstance().showToastById(getPageContext(), R.string.bkws_hint_key);
                    } else {
                        DatabaseManager.getInstance(getPageContext()).saveSearchHistory(
                                key, getIntent().getStringExtra("type"));
                        // Unlike the button, Enter hands the key back to the calling activity with
                        // RESULT_OK and closes, rather than opening the topic list.
                        Intent intent = new Intent();
                        intent.putExtra("key_words", key);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
                // Returns false so the EditText still gets its normal handling of the key.
                return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The label follows the trimmed text: cancel when empty, sure otherwise. This
                // matches the button's own empty check.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    searchButton.setText(R.string.cancel);
                } else {
                    searchButton.setText(R.string.sure);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    // 删除关键词
    private void deleteKeyword(final int position) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getInstance(getPageContext())
                        .deleteSearchHistory(keywords.get(position), getIntent().getStringExtra("type"));
                Message message = getNewHandlerMessage();
                message.what = 3;
                message.arg1 = position;
                sendHandlerMessage(message);
            }
        }).start();
    }

    /**
     * Clears all history for the current type off the main thread, then posts what 2 so the
     * handler empties the in-memory list and hides the views.
     */
    private void clearHistory(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getInstance(getPageContext()).clearSearchHistory(getIntent().getStringExtra("type"));
                Message message = getNewHandlerMessage();
                message.what = 2;
                sendHandlerMessage(message);
            }
        }).start();

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // 再次进入页面时更新数据
        loadKeywords();
    }

    // 加载数据
    private void loadKeywords() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String type = getIntent().getStringExtra("type");
                keywords = DatabaseManager.getInstance(getPageContext()).loadSearchHistory(type);
                sendEmptyHandlerMessage(0);
                Log.i("qyt", "list.size ==" + keywords.size());
            }
        }).start();

    }

    // 显示或更新关键词
    private void showKeywords() {
        keywordLayout.removeAllViews();
        // An 8dp value in pixels, used for chip margins and horizontal padding. Half of it is used
        // as vertical padding.
        final int keywordMargin = HHDensityUtils.dip2px(getPageContext(), 8);

        // 清除按钮事件
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showConfirmDialog(getPageContext(), getString(R.string.bkws_clean_history_hint), new HHDialogListener() {
                    @Override
                    public void onClick(Dialog dialog, View v) {
                        dialog.dismiss();
                        clearHistory();
                    }
                }, new HHDialogListener() {
                    @Override
                    public void onClick(Dialog dialog, View v) {
                        dialog.dismiss();
                    }
                },true);
            }
        });

        // A null list (nothing loaded yet) or an empty one hides both the chip area and the clear
        // button.
        if (keywords != null && keywords.size() > 0) {
            keywordLayout.setVisibility(View.VISIBLE);
            cleanButton.setVisibility(View.VISIBLE);
            // 设置属性
            FlexboxLayout.LayoutParams params;
            // One params object serves every chip: margins of 8dp on the left, right and bottom,
            // and none on top.
            params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(keywordMargin, 0, keywordMargin, keywordMargin);
            for (int i = 0; i < keywords.size(); i++) {
                TextView view = new TextView(getPageContext());
                // A single listener instance handles both the tap and the long-press of this chip.
                KeywordItemListener listener = new KeywordItemListener();
                view.setTextSize(14);
                view.setTextColor(ContextCompat.getColor(getPageContext(), R.color.black_text));
                view.setPadding(keywordMargin, keywordMargin / 2,
                        keywordMargin, keywordMargin / 2);
                view.setBackgroundResource(R.drawable.base_bkws_shape_search_bg);
                view.setGravity(Gravity.CENTER);
                view.setOnClickListener(listener);
                view.setOnLongClickListener(listener);
                view.setText(keywords.get(i).trim());
                // The index stored here is read back by KeywordItemListener to find the keyword
                // and the position to delete.
                view.setTag(i);
                keywordLayout.addView(view, params);
            }
        } else {
            keywordLayout.setVisibility(View.GONE);
            cleanButton.setVisibility(View.GONE);
        }
    }


    @Override
    public void processHandlerMsg(Message msg) {
        // Every message dismisses the progress dialog before its own case runs.
        ToastHelper.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case 0:
                showKeywords();
                break;

            case 2://清除操作
                // Empties the in-memory list to match the cleared database without reloading it.
                keywords.clear();
                keywordLayout.removeAllViews();
                cleanButton.setVisibility(View.GONE);
                keywordLayout.setVisibility(View.GONE);
                break;
            case 3://删除单个关键词
                // arg1 is an int, so this removes by index. For example, [a,b,c] with arg1 1
                // becomes [a,c], and the rebuild retags the chips 0 and 1.
                keywords.remove(msg.arg1);
                if (keywords.size() == 0) {//删除后如若无记录，移除所有 隐藏清空按钮 隐藏历史
                    keywordLayout.removeAllViews();
                    cleanButton.setVisibility(View.GONE);
                    keywordLayout.setVisibility(View.GONE);
                } else {//否则更新UI
                    showKeywords();
                }
                break;

        }
    }

    /**
     * A tap runs a search with the chip's keyword; a long-press asks whether to delete it.
     */
    private class KeywordItemListener implements View.OnClickListener, View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            // The tag is the chip's list index set in showKeywords; it is unboxed from Integer
            // here.
            final int position = (int) v.getTag();
            // deleteKeyword runs only if the user confirms; cancel just closes the dialog.
            DialogHelper.showConfirmDialog(getPageContext(), getString(R.string.bkws_sure_del_hint), new HHDialogListener() {
                @Override
                public void onClick(Dialog dialog, View v) {
                    deleteKeyword(position);
                    dialog.dismiss();
                }
            }, new HHDialogListener() {
                @Override
                public void onClick(Dialog dialog, View v) {
                    dialog.dismiss();
                }
            },true);
            // Returning true consumes the long-press, so a tap is not also delivered.
            return true;
        }

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            // Uses the stored string, not the trimmed chip text, for the empty check, the save and
            // the search.
            String search = keywords.get(position);
            if (TextUtils.isEmpty(search)) {
                ToastHelper.getInstance().showToastById(getPageContext(), R.string.bkws_hint_key);
            } else {
                // 保存关键词
                DatabaseManager.getInstance(getPageContext()).saveSearchHistory(
                        search, getIntent().getStringExtra("type"));
                // 跳到搜索结果页面
                Intent intent = new Intent(getPageContext(), UserTopicListActivity.class);
                intent.putExtra("key_words", search);
                intent.putExtra("mark", "0");
                startActivity(intent);
            }
        }
    }
}
