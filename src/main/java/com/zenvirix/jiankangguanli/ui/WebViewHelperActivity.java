/*
 * Shows a web page in a WebView, taking its title and address from the launching intent extras
 * "title" and "url". When the extra helper_id is "4", it fetches a customer-service account and
 * shows a redeem bar whose click opens a chat with that account. For any other helper_id it
 * fetches a helper detail and may replace url with the returned detail_url. Both fetches run on
 * worker threads and report their response code through the handler, and the WebView stays
 * invisible until a page finishes loading, then fades in.
 */
package com.zenvirix.jiankangguanli.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huahan.hhbaseutils.LogUtils;
import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.ui.HHBaseDataActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.base.setting.HelperApi;
import com.zenvirix.jiankangguanli.base.smack.ConversationActivity;
import com.zenvirix.jiankangguanli.model.chat.DeseaseUserInfoModel;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.umeng.analytics.MobclickAgent;
import com.huahan.hhbaseutils.JsonParser;

public class WebViewHelperActivity extends HHBaseDataActivity {

    private WebView webView;

    /**
     * Starts as the intent's url; loadHelperDetail overwrites it with detail_url when the server
     * returns code 100.
     */
    private String url;
    private LinearLayout redeemLayout;
    /**
     * Filled on a worker thread by loadUserInfo and read by the redeem click listener; it stays
     * null if that fetch fails.
     */
    private DeseaseUserInfoModel userInfo;
    private TextView redeemText;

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

        String title = getIntent().getStringExtra("title");
        // Titles longer than 10 characters are cut to their first 10 plus "...", so a 14-character
        // title shows 10 characters and an ellipsis.
        setPageTitleText(title.length() > 10 ? title.substring(0, 10) + "..." : title);
        url = getIntent().getStringExtra("url");
        // An empty url makes setup return false; otherwise the page is marked loaded at once.
        if (!TextUtils.isEmpty(url)) {
            changeLoadState(HHLoadState.SUCCESS);
            return true;
        }
        return false;
    }

    @Override
    public void onPageLoad() {
        // The same helper_id check in initValues decides whether the redeem bar is visible.
        if ("4".equals(getIntent().getStringExtra("helper_id"))) {
            loadUserInfo();
        } else {
            loadHelperDetail();
        }
    }

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_webview_help, null);
        webView = (WebView) getViewByID(view, R.id.wv_helper);
        redeemLayout = (LinearLayout) getViewByID(view, R.id.ll_redeem_points_now);
        redeemText = (TextView) getViewByID(view, R.id.tv_redeem_points_now);
        return view;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void initValues() {
        initWebView();
        if ("4".equals(getIntent().getStringExtra("helper_id"))) {
            redeemLayout.setVisibility(View.VISIBLE);
        } else {
            redeemLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void initListeners() {
        redeemText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A chat needs both a user id and a login name, so a missing or incomplete account
                // only shows the busy toast.
                if (userInfo == null || TextUtils.isEmpty(userInfo.getUser_id()) || TextUtils.isEmpty(userInfo.getLogin_name())) {
                    ToastHelper.getInstance().showToastById(getPageContext(), R.string.custom_service_busy);
                    return;
                }
                DeseaseUserInfoModel modelInfo = new DeseaseUserInfoModel();
                modelInfo.setUser_id(userInfo.getUser_id());
                modelInfo.setNick_name(userInfo.getNick_name());
                modelInfo.setLogin_name(userInfo.getLogin_name());
                modelInfo.setHead_img(userInfo.getHead_img());
                modelInfo.setSex(userInfo.getSex());
                LogUtils.info("jdoe", "modelInfo==" + modelInfo.getUser_id() + "==" + modelInfo.getLogin_name());
                Intent intent = new Intent(getPageContext(), ConversationActivity.class);
                // The chat screen receives userInfo.obtain() under the "model" key, and this
                // screen then closes.
                intent.putExtra("model", userInfo.obtain());
                startActivity(intent);
                finish();
            }
        });
    }

    private void initWebView() {
        // Fade-in from transparent to opaque over 800 ms, kept at full opacity after it ends.
        final AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(800);
        animation.setFillAfter(true);
        //设置能够解析Javascript
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl(url);
        // Hidden so that a half-rendered page is not shown; onPageFinished makes it visible and
        // runs the fade.
        webView.setVisibility(View.INVISIBLE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                changeLoadState(HHLoadState.SUCCESS);
                webView.setVisibility(View.VISIBLE);
                webView.setAnimation(animation);
                animation.start();
            }
        });
    }

    private void loadHelperDetail() {
        final String helperId = getIntent().getStringExtra("helper_id");
        new Thread(new Runnable() {

            @Override
            public void run() {
                int code = 0;
                String result = HelperApi.getHelperDetail(helperId);
                code = ResponseParser.getResponseCode(result);
                if (code == 100) {
                    // The detail address is read from result.detail_url, and only on success.
                    url = ResponseParser.getJsonValue(result, "result", "detail_url");
                }
                Message msg = getNewHandlerMessage();
                msg.what = 0;
                msg.arg1 = code;
                sendHandlerMessage(msg);
            }
        }).start();
    }

    private void loadUserInfo() {
        final String userId = UserPrefs.getUserId(getPageContext());
        new Thread(new Runnable() {

            @Override
            public void run() {
                int code = 0;
                String result = HelperApi.getCustomServiceInfo(userId);
                code = ResponseParser.getResponseCode(result);
                if (code == 100) {
                    // The whole response is parsed into the account model only when the code is
                    // 100.
                    userInfo = JsonParser.parseModel(DeseaseUserInfoModel.class, result);
                }
                Message msg = getNewHandlerMessage();
                msg.what = 0;
                msg.arg1 = code;
                sendHandlerMessage(msg);
            }
        }).start();
    }

    @Override
    public void processHandlerMsg(Message msg) {
        switch (msg.what) {
            case 0:
                // Only code 100 counts as success; -1 and every other code mark the page failed.
                switch (msg.arg1) {
                    case -1:
                        changeLoadState(HHLoadState.FAILED);
                        break;
                    case 100:
                        changeLoadState(HHLoadState.SUCCESS);
                        break;
                    default:
                        changeLoadState(HHLoadState.FAILED);
                        break;
                }
                break;
        }
    }
}
