/*
 * Bottom input bar of a chat screen, built from one inflated layout that holds a text row, a
 * voice-recording row and a paged panel below them. Clicks switch between the text and voice rows
 * and open or close the panel, which is shared by the emotion grid and the extra-tools grid.
 * Whichever adapter is currently installed in the pager decides whether a second tap closes the
 * panel, and whether the page indicator moves. Sent text, finished recordings, panel closes and
 * chosen tools are all passed to the ChatMenuListener, and every callback is skipped while no
 * listener is set.
 */
package com.zenvirix.jiankangguanli.base.smack.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huahan.hhbaseutils.SoftKeyboardUtils;
import com.huahan.hhbaseutils.view.HHRecordButton;
import com.huahan.hhbaseutils.view.HHSelectCircleView;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.base.comment.EmotionPagerAdapter;
import com.zenvirix.jiankangguanli.base.comment.EmotionUtils;
import com.zenvirix.jiankangguanli.base.smack.adapter.MessageMoreAdapter;
import com.zenvirix.jiankangguanli.utils.AppHelper;
import com.huahan.hhbaseutils.HHDensityUtils;
import com.huahan.hhbaseutils.LogUtils;

/**
 * 信息输入工作区对话选项
 */
public class BaseChatMenuView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View bottomView;//输入框一体布局

    private LinearLayout textLayout;//发送文本信息布局
    private ImageView voiceButton;//发送文本的语音切换按钮
    private EditText inputEditText;//文本编辑器
    private ImageView emotionButton;//表情按钮
    private ImageView moreButton;//更多工具布局按钮
    private TextView sendButton;//发送文本实际按钮

    private LinearLayout voiceLayout;//录音布局
    private TextView keyboardButton;//录音布局的键盘按钮
    private HHRecordButton recordButton;//录音按钮
    private TextView voiceMoreButton;//录音操作的更多工具栏按钮

    private LinearLayout viewPagerLayout;//更多按钮相关的工具布局
    private ViewPager viewPager;//表情或者更多功能选项卡
    private HHSelectCircleView selectCircleView;//表情选项卡的指示控件

    /**
     * Read only when the more panel opens and when a tool item is clicked, so setConversation must
     * run before the panel is opened; it defaults to 0.
     */
    private int conversationType;//会话类型
    /**
     * Stays null until setChatMenuViewClickListener is called, and each callback site checks it
     * for null first.
     */
    private ChatMenuListener chatMenuListener;

    /**
     * All three constructors run the same three steps in this order: the views must be found
     * before the indicator is reset and listeners attached, since both dereference those fields.
     */
    public BaseChatMenuView(Context context) {
        super(context);
        initViews();
        initCircleView();
        setListeners();
    }

    public BaseChatMenuView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
        initCircleView();
        setListeners();
    }

    public BaseChatMenuView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        initCircleView();
        setListeners();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        // With attachToRoot true the layout is added directly to this LinearLayout and the
        // returned view is this view itself, so lookups through it search the whole bar.
        bottomView = LayoutInflater.from(getContext()).inflate(R.layout.smack_include_conversation_bottom, this, true);
        //发送文本信息
        textLayout = bottomView.findViewById(R.id.ll_text);
        voiceButton = bottomView.findViewById(R.id.tv_voice);
        inputEditText = bottomView.findViewById(R.id.et_msg);
        emotionButton = bottomView.findViewById(R.id.tv_emotion);
        moreButton = bottomView.findViewById(R.id.tv_text_more);
        sendButton = bottomView.findViewById(R.id.tv_send_msg);
        //发送语音
        voiceLayout = bottomView.findViewById(R.id.ll_voice);
        keyboardButton = bottomView.findViewById(R.id.tv_key);
        recordButton = findViewById(R.id.tv_say_voice);
        voiceMoreButton = bottomView.findViewById(R.id.tv_voice_more);
        //表情或者更多功能布局
        viewPagerLayout = bottomView.findViewById(R.id.ll_viewpager);
        viewPager = bottomView.findViewById(R.id.viewpager);
        selectCircleView = bottomView.findViewById(R.id.scv_viewpager);

    }

    /**
     * Clears and refills the page indicator; it is called only from the constructors, so switching
     * adapters later reuses the same indicator.
     */
    private void initCircleView() {
        selectCircleView.removeAllViews();
        selectCircleView.addChild(5);
    }

    private void setListeners() {
        //文本与语音切换
        voiceButton.setOnClickListener(this);
        //表情处理
        emotionButton.setOnClickListener(this);
        //更多
        moreButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        //键盘回复
        keyboardButton.setOnClickListener(this);
        //录音处理
        voiceMoreButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        recordButton.setOnFinishedRecordListener(new HHRecordButton.OnFinishedRecordListener() {

            @Override
            public void onFinishedRecord(String recordPath, int recordTime) {
                if(chatMenuListener != null) {
                    chatMenuListener.onVoiceRecorded(recordPath, recordTime);
                }
            }
        });
        //表情或者更多功能选项卡
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The indicator follows the page only while the emotion adapter is installed; with
                // the tools grid it is hidden and left unchanged.
                if (viewPager.getAdapter() instanceof EmotionPagerAdapter) {
                    selectCircleView.setSelectPosition(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //文本输入框处理
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Send is reachable only while the field holds at least one character; clearing
                // the field after sending swaps back to the more button.
                if (s.length() > 0) {
                    moreButton.setVisibility(GONE);
                    sendButton.setVisibility(VISIBLE);
                } else {
                    moreButton.setVisibility(VISIBLE);
                    sendButton.setVisibility(GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //编辑器触屏监听
        inputEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On touch-down the keyboard is raised and any open panel is closed with the
                // emotion icon reset; returning false lets the EditText still handle the touch for
                // focus and cursor placement.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    SoftKeyboardUtils.showSoftKeyboard(getContext(), inputEditText);
                    emotionButton.setImageResource(R.drawable.chat_emotion);
                    viewPagerLayout.setVisibility(GONE);
                }
                return false;
            }
        });

    }

    /***
     * 点击事件：文本、语音切换，表情、更多的排他性，文本发送
     *
     ***/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_voice://文本编辑器与语音切换
                // Voice mode hides the keyboard, the text row and the panel together, so only the
                // recording row remains.
                SoftKeyboardUtils.hideSoftKeyboard(getContext(), inputEditText);
                textLayout.setVisibility(GONE);
                voiceLayout.setVisibility(VISIBLE);
                viewPagerLayout.setVisibility(GONE);
                break;
            case R.id.tv_emotion://表情
                // A second tap closes the panel only if it is visible and currently holds
                // emotions; if it shows the tools grid, the tap switches it to emotions instead.
                // Closing toggles the keyboard back.
                if (viewPagerLayout.getVisibility() == VISIBLE && (viewPager.getAdapter() instanceof EmotionPagerAdapter)) {
                    if(chatMenuListener != null) {
                        chatMenuListener.onEmotionToggled(false);
                    }
                    SoftKeyboardUtils.toggleSoftKeyboard(getContext());
                    emotionButton.setImageResource(R.drawable.chat_emotion);
                    viewPagerLayout.setVisibility(GONE);
                } else {//不可见或者不是表情
                    SoftKeyboardUtils.hideSoftKeyboard(getContext(), inputEditText);
                    emotionButton.setImageResource(R.drawable.chat_normal);
                    viewPagerLayout.setVisibility(VISIBLE);
                    // A fresh EmotionPagerAdapter is built on every open and is handed this view,
                    // which is the item-click listener.
                    viewPager.setAdapter(new EmotionPagerAdapter(this));
                    selectCircleView.setVisibility(VISIBLE);
                }
                break;
            // Both more buttons land here; from the voice row the tap also returns the bar to text
            // mode before the panel is shown.
            case R.id.tv_text_more://更多
            case R.id.tv_voice_more:
                textLayout.setVisibility(VISIBLE);
                voiceLayout.setVisibility(GONE);
                //原本显示着更多布局
                if (viewPagerLayout.getVisibility() == VISIBLE && viewPager.getAdapter() instanceof MessageMoreAdapter) {
                    if(chatMenuListener != null) {
                        chatMenuListener.onMoreToggled(false);
                    }
                    SoftKeyboardUtils.toggleSoftKeyboard(getContext());
                    viewPagerLayout.setVisibility(GONE);
                } else {
                    SoftKeyboardUtils.hideSoftKeyboard(getContext(), inputEditText);
                    emotionButton.setImageResource(R.drawable.chat_emotion);
                    viewPagerLayout.setVisibility(VISIBLE);
                    // conversationType is read at this moment, so the tools shown follow whatever
                    // value was set last.
                    viewPager.setAdapter(new MessageMoreAdapter(this, conversationType));
                    // INVISIBLE hides the dots but keeps their space in the layout, unlike GONE.
                    selectCircleView.setVisibility(INVISIBLE);
                }
                break;
            case R.id.tv_send_msg://发送信息
                // The text is cleared only after a listener has received it; with no listener the
                // typed text stays in the field.
                String msg = inputEditText.getText().toString();
                if(chatMenuListener != null) {
                    chatMenuListener.onSendText(msg);
                    inputEditText.setText("");
                }
                break;
            case R.id.tv_key://切换文本编辑器
                // Returns to text mode: keyboard toggled, focus moved to the field, and both the
                // voice row and the panel hidden.
                SoftKeyboardUtils.toggleSoftKeyboard(getContext());
                inputEditText.setFocusable(true);
                inputEditText.requestFocus();
                textLayout.setVisibility(VISIBLE);
                voiceLayout.setVisibility(GONE);
                viewPagerLayout.setVisibility(GONE);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items without a tag are emotion cells; tool items carry an Integer tag that becomes the
        // flag for notifyMoreItem.
        if (view.getTag() == null) {
            // Position 20 on each emotion page acts as backspace; every other position indexes
            // into the current page's emotion table.
            if (position != 20) {
                // The pager page picks the row of EmotionUtils.emotions and emotionNames and the
                // grid position picks the entry, so page 1 position 3 inserts emotions[1][3]
                // labelled by the fourth name of that page's string array.
                int curPosition = viewPager.getCurrentItem();
                Drawable drawable = getResources().
                        getDrawable(EmotionUtils.emotions[curPosition][position]);
                // The icon is fixed at a 22dp square regardless of the drawable's own size.
                drawable.setBounds(0, 0,
                        HHDensityUtils.dip2px(getContext(), 22),
                        HHDensityUtils.dip2px(getContext(), 22));
                ImageSpan imageSpan = new ImageSpan(drawable,
                        DynamicDrawableSpan.ALIGN_BOTTOM);
                String[] names = getResources().
                        getStringArray(EmotionUtils.emotionNames[curPosition]);
                SpannableString spannableString = new SpannableString(names[position]);
                int end = names[position].length();
                // The span covers the whole name, so the field's text holds the emotion name while
                // it displays the image.
                spannableString.setSpan(imageSpan, 0, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                AppHelper.insertText(inputEditText, spannableString);
            } else {
                KeyEvent event = new KeyEvent(0, KeyEvent.KEYCODE_DEL);
                // Passing a DEL key event to onKeyDown makes the field delete as a backspace key
                // press would.
                inputEditText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
            }
        } else {
            // The panel or keyboard is closed before the chosen tool is reported.
            resetInputState();
            notifyMoreItem((Integer) view.getTag());
        }
    }

    /**MoreAdapterItem点击事件处理*/
    private void notifyMoreItem(int flag) {
        // Both conversation types map flag 0 to an image pick; any other flag or type produces no
        // callback.
        if (conversationType == 0) {
            switch (flag) {
                case 0:
                    if(chatMenuListener != null) {
                        chatMenuListener.onMediaSelected(MediaType.IMAGE);
                    }
                    break;
                default:
                    break;
            }
        } else if (1 == conversationType) {
            switch (flag) {
                case 0:
                    if(chatMenuListener != null) {
                        chatMenuListener.onMediaSelected(MediaType.IMAGE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void setChatMenuViewClickListener(ChatMenuListener listener) {
        chatMenuListener = listener;
    }

    public void setConversation(int chatType) {
        this.conversationType = chatType;
    }

    public void setVoiceCacheDirName(String voiceCacheDir) {
        LogUtils.info("chatlog", "setVoiceCacheDirName==" + recordButton + "==" + voiceCacheDir);
        // Hands the directory name to the record button, after logging both the button and the
        // name.
        recordButton.setCacheDirName(voiceCacheDir);
    }

    /**收起表情或更多面板，未显示时隐藏软键盘*/
    public void resetInputState() {
        // Only one of the two is closed: an open panel takes priority, and the keyboard is hidden
        // only when no panel was showing.
        if (viewPagerLayout.getVisibility() == VISIBLE) {
            viewPagerLayout.setVisibility(GONE);
            emotionButton.setImageResource(R.drawable.chat_emotion);
        } else {
            SoftKeyboardUtils.hideSoftKeyboard(getContext(), inputEditText);
        }
    }

    public void hideAllPanels() {
        // 隐藏所有输入面板
        textLayout.setVisibility(GONE);
        voiceLayout.setVisibility(GONE);
        viewPagerLayout.setVisibility(GONE);
    }

    // 显示文本输入面板
    public void showTextInput() {
        textLayout.setVisibility(VISIBLE);
        voiceLayout.setVisibility(GONE);
        viewPagerLayout.setVisibility(GONE);
    }

    // 获取输入编辑器
    public EditText getInputEditText() {
        return inputEditText;
    }

    /**监听工作区的信息处理*/
    public interface ChatMenuListener {
        void onEmotionToggled(boolean visible);
        void onMoreToggled(boolean visible);

        void onSendText(String msg);
        void onVoiceRecorded(String voiceFile, int voiceLength);
        void onMediaSelected(MediaType imageId);
    }

    /**
     * Kinds of media a tools item can request; IMAGE is its only constant.
     */
    public enum MediaType {
        IMAGE;
    }

}
