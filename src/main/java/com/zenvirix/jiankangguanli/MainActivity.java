/*
 * Serves as the app's main screen: it builds a five-tab bottom bar from getTabIcons, getTabTitles
 * and createFragment, where each list is indexed by tab position. Tab 2, the conversation list,
 * opens only for a logged-in user. The same login check guards a floating image placed at the
 * bottom centre over that slot. When the user is logged in, connectIm reads the chat account,
 * connects the IM client and registers connectionListener. A StringHolder event with value "1"
 * triggers the same connection. A disconnect is posted as message 5, which processHandlerMsg
 * handles by logging a network or server hint. Pressing back twice within three seconds finishes
 * the page.
 */
package com.zenvirix.jiankangguanli;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.veltabex.lib.imsmacklib.imlib.ImClient;
import com.veltabex.lib.imsmacklib.manager.UserSession;
import com.veltabex.lib.imsmacklib.model2.UserAccount;
import com.veltabex.lib.imsmacklib.util.NetworkUtil;
import com.huahan.hhbaseutils.LogUtils;
import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.frag.HHBaseFragment;
import com.huahan.hhbaseutils.ui.HHBaseMainActivity;
import com.zenvirix.jiankangguanli.base.smack.ConversationListFragment;
import com.zenvirix.jiankangguanli.fragment.MainAdviserFragment;
import com.zenvirix.jiankangguanli.fragment.MainPageFragment;
import com.zenvirix.jiankangguanli.fragment.UserCenterFragment;
import com.zenvirix.jiankangguanli.fragment.community.CommunityHomeFragment;
import com.zenvirix.jiankangguanli.fragment.find.FindMainFragment;
import com.zenvirix.jiankangguanli.ui.user.DiaLogActivity;
import com.zenvirix.jiankangguanli.ui.user.login.UserLoginMainActivity;
import com.zenvirix.jiankangguanli.utils.StringHolder;
import com.zenvirix.jiankangguanli.utils.getui.PushModel;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.zenvirix.jiankangguanli.utils.version.VersionUpdateManager;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.huahan.hhbaseutils.HHDensityUtils;

public class MainActivity extends HHBaseMainActivity {
    private UserAccount userAccount;

    /**
     * onConnected does nothing. onDisconnected posts message 5 to the page handler so that the
     * hint is handled in processHandlerMsg.
     */
    ImClient.ConnectionListener connectionListener = new ImClient.ConnectionListener() {
        @Override
        public void onConnected() {

        }

        @Override
        public void onDisconnected() {
            LogUtils.info("chat", "onDisconnected==");
            sendEmptyHandlerMessage(5);
        }
    };

    /**
     * Starts at 0, so the first back press always shows the exit toast: the current time minus 0
     * far exceeds 3000 ms.
     */
    private long lastBackPressTime;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check covers the case where initValues never reached register, so unregister is only
        // called on a registered subscriber.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟的
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Delivered on the main thread. Only the value "1" starts the chat connection; any other value
     * is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(StringHolder hd) {
        if ("1".equals(hd.getValue())) {
            connectIm();
        }
    }

    @Override
    public void initValues() {
        super.initValues();
        // Empties the base top layout before the floating image is added to the parent layout.
        getBaseTopLayout().removeAllViews();
        RelativeLayout mLayout = getBaseParentLayout();
        ImageView image = new ImageView(getPageContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Places the image horizontally centred, 25 dp above the bottom edge of the parent layout,
        // which is where the middle tab sits.
        lp.setMargins(0, 0, 0, HHDensityUtils.dip2px(getPageContext(), 25));
        image.setLayoutParams(lp);
        mLayout.addView(image);
        image.setImageResource(R.drawable.main3);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Applies the same rule as canSelectTab: a guest is sent to the login page instead
                // of switching to tab 2.
                if (UserPrefs.isLoggedIn(getPageContext())) {
                    selectTab(2);
                } else {
                    Intent intent = new Intent(getPageContext(), UserLoginMainActivity.class);
                    startActivity(intent);
                }
            }
        });
        //版本更新
        VersionUpdateManager.getInstance().checkUpdate(getPageContext(), false);
        if (UserPrefs.isLoggedIn(getPageContext())) {
            connectIm();
        }
        EventBus.getDefault().register(this);
    }

    @Override
    protected int[] getTabIcons() {
        // Position 2 gets icon 0, so that tab shows no icon of its own. The order of this array
        // must match getTabTitles and the cases in createFragment.
        return new int[]{R.drawable.selector_rb_main1, R.drawable.selector_rb_main2, 0, R.drawable.selector_rb_main4, R.drawable.selector_rb_main5};
    }

    @Override
    protected String[] getTabTitles() {
        return getResources().getStringArray(R.array.main_array);
    }

    @Override
    protected RadioButton createTabButton() {
        RadioButton button = new RadioButton(this);
        button.setButtonDrawable(null);
        button.setBackgroundColor(ContextCompat.getColor(getPageContext(),R.color.white));
        int padding = HHDensityUtils.dip2px(this, 5);
        button.setPadding(0, padding, 0, padding);
        button.setTextColor(ContextCompat.getColorStateList(getPageContext(), R.color.selector_main_text));
        button.setTextSize(13);
        return button;
    }

    @Override
    protected Drawable getTabBackground() {
        return getResources().getDrawable(R.drawable.main_bottom_bg);
    }

    @Override
    protected boolean canSelectTab(int position) {
        // Returning false keeps the current tab selected while the login page opens.
        if (2 == position) {
            if (!UserPrefs.isLoggedIn(getPageContext())) {
                Intent intent = new Intent(getPageContext(), UserLoginMainActivity.class);
                startActivity(intent);
                return false;
            }
        }
        return super.canSelectTab(position);
    }

    @Override
    protected Fragment createFragment(int position) {
        HHBaseFragment fragment;
        switch (position) {
            case 0:
                fragment = new MainPageFragment();
                break;
            case 1:
                fragment = new FindMainFragment();
                break;
            case 2:
                fragment = new ConversationListFragment();
                break;
            case 3:
                fragment = new CommunityHomeFragment();
                break;
            case 4:
                fragment = new UserCenterFragment();
                break;
            default:
                // Any position outside 0 to 4 falls back to MainAdviserFragment.
                fragment = new MainAdviserFragment();
                break;
        }
        return fragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press is handled here. Auto-repeated presses and other
        // keys fall through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            handleBackPress();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 处理后退键点击
     */
    private void handleBackPress() {
        long currentTime = System.currentTimeMillis();
        long reduceTime = currentTime - lastBackPressTime;
        // For example: a press at 10000 ms with the last at 0 shows the toast and stores 10000. A
        // press at 12000 ms gives 2000, which is at most 3000, so the page finishes. A press at
        // 14000 ms would instead show the toast again.
        if (reduceTime > 3000) {
            ToastHelper.getInstance().showToastById(getPageContext(), R.string.exit_soft);
            lastBackPressTime = currentTime;
        } else {
            finish();
        }
    }

    @Override
    public void processHandlerMsg(Message msg) {
        ToastHelper.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case 5:
                showDisconnectedHint();
                break;
        }
    }

    /*
     * 连接聊天服务器
     */
    private void connectIm() {
        LogUtils.info("chat", "onPageLoad==");
        // The IM credentials come from stored preferences. If either the user name or the password
        // is empty, the connection is never attempted.
        userAccount = UserPrefs.getChatAccount(getPageContext());

        // Without a chat username or password, the dialog page opens in a new task with a notice
        // of type "-1" (log out and log in again) and this page finishes.
        if (TextUtils.isEmpty(userAccount.getUserName()) || TextUtils.isEmpty(userAccount.getPassword())) {
            Intent mIntent = new Intent(getPageContext(), DiaLogActivity.class);
            mIntent.putExtra("model", new PushModel(getString(R.string.dialog_hint_title), getString(R.string.chat_account_missing), "-1"));
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mIntent);
            finish();
        } else {
            LogUtils.info("chat", "onPageLoad====" + userAccount.getUserName());
            // The IM service is started on both success and error, so it runs whatever the outcome
            // of the first connection attempt.
            ImClient.connect(userAccount, new ImClient.BooleanCallback() {
                @Override
                public void onDisconnected() {

                }

                @Override
                public void onSuccess(Boolean success) {

                    ImClient.getInstance().startService();
                    LogUtils.info("chat", "onSuccess==");
                }

                @Override
                public void onError(ImClient.ErrorCode errorCode) {
                    ImClient.getInstance().startService();
                    LogUtils.info("chat", "onError==" + errorCode);
                }
            });

            // 标记为已登录
            UserSession.getInstance().setLoginName(UserPrefs.getUserId(getPageContext()));
            // The session fields are set right after connect is called, without waiting for its
            // callback.
            UserSession.getInstance().setUserAccount(userAccount);
            //添加连接监听
            ImClient.getInstance().addListener(connectionListener);
        }
    }

    /**
     * 显示服务器断开连接提示
     */
    private void showDisconnectedHint() {
        LogUtils.info("chat", "onConnectionDisconnected==");
        // Both branches only log a message; the user sees nothing for either outcome.
        if (NetworkUtil.isNetworkAvailable(getPageContext())) {
            LogUtils.info("chat", getString(R.string.hint_openfire_server_connect_no));
        } else {
            LogUtils.info("chat", getString(R.string.net_error));
        }
    }
}
