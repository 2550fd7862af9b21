/*
 * Shows the signed-in user's health-journey summary and lets it be shared as one tall image.
 * loadData fetches the record on a background thread, stores it in model and posts a what-0
 * message whose arg1 is the response code. processHandlerMsg turns that code into a load state.
 * showData then reads model to fill every text view, so it needs the fetch to have filled model
 * first. Sharing runs from onClick through requestShare and a what-10 message into
 * shareScreenshot, which renders the whole ScrollView content with createBitmap and hands the
 * bitmap to the share window.
 */
package com.zenvirix.jiankangguanli.ui.user;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.huahan.hhbaseutils.DateUtil;
import com.huahan.hhbaseutils.JsonParser;
import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.model.HHShareModel;
import com.huahan.hhbaseutils.ui.HHShareActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.AccountRequest;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.model.user.UserHealthyJourneyModel;
import com.zenvirix.jiankangguanli.utils.AppHelper;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.zenvirix.jiankangguanli.utils.image.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import com.huahan.hhbaseutils.HHDensityUtils;
import com.huahan.hhbaseutils.HHScreenUtils;

/**
 * 个人中心-健康历程页面
 *
 */
public class UserHealthyJourneyActivity extends HHShareActivity implements OnClickListener {

    /**
     * Parsed server record; it is written by the loader thread and read on the UI thread by
     * showData and shareScreenshot.
     */
    private UserHealthyJourneyModel model;

    private LinearLayout page_ll;
    private RelativeLayout top_rl;
    private ImageView back_iv;
    private ImageView share_iv;
    private ScrollView investigate_sv;

    private ImageView head_img_iv;// 头像
    private TextView nick_name_tv;// 昵称
    private TextView regist_time_tv;// 注册时间
    private TextView regist_day_tv;// 健康天数
    private TextView count_complete_tv;// 任务全部完成天数
    private TextView sum_motion_distance_tv;// 总运动距离
    private TextView sum_step_number_tv;// 总步数
    private TextView max_step_number_tv;// 最高步数
    private TextView sum_calorie_tv;// 总消耗
    private ImageView qr_code_iv;// 二维码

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
        setPageTitle(R.string.healthy_journey);
        return false;
    }

    @Override
    public void onPageLoad() {
        loadData();
    }

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_user_healthy_journey, null);
        page_ll = getViewByID(view, R.id.ll_user_healthy_journey_page);
        top_rl = getViewByID(view, R.id.rl_user_healthy_journey_top);
        back_iv = getViewByID(view, R.id.iv_user_healthy_journey_back);
        share_iv = getViewByID(view, R.id.iv_user_healthy_journey_share);
        investigate_sv = getViewByID(view, R.id.sv_user_healthy_journey);
        head_img_iv = getViewByID(view, R.id.iv_user_healthy_journey_head_img);
        nick_name_tv = getViewByID(view, R.id.tv_user_healthy_journey_nickname);
        regist_time_tv = getViewByID(view, R.id.tv_user_healthy_journey_register_time);
        regist_day_tv = getViewByID(view, R.id.tv_user_healthy_journey_register_day);
        count_complete_tv = getViewByID(view, R.id.tv_user_healthy_journey_count_complete);
        sum_motion_distance_tv = getViewByID(view, R.id.tv_user_healthy_journey_sum_motion_distance);
        sum_step_number_tv = getViewByID(view, R.id.tv_user_healthy_journey_sum_step_number);
        max_step_number_tv = getViewByID(view, R.id.tv_user_healthy_journey_max_step_number);
        sum_calorie_tv = getViewByID(view, R.id.tv_user_healthy_journey_sum_calorie);
        qr_code_iv = getViewByID(view, R.id.iv_user_healthy_journey_qr_code);
        return view;
    }

    @Override
    public void initValues() {
        // Clears the framework's default top area so the page shows only the layout's own top bar,
        // top_rl.
        getBaseTopLayout().removeAllViews();
        // Above API level 19 the status bar is made transparent, so content would draw underneath
        // it. Fixing top_rl at 48 dp and pushing it down by the status-bar height keeps its icons
        // below the system icons. At 19 and below the layout params are left untouched.
        if (Build.VERSION.SDK_INT > 19) {
            AppHelper.setStatusBarTransparent(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, HHDensityUtils.dip2px(getPageContext(), 48));
            layoutParams.topMargin = HHScreenUtils.getStatusBarHeight(getPageContext());
            top_rl.setLayoutParams(layoutParams);
        }
        showData();
    }

    @Override
    public void initListeners() {
        back_iv.setOnClickListener(this);
        share_iv.setOnClickListener(this);
    }

    /**
     * 加载健康历程数据
     */
    private void loadData() {
        final String userId = UserPrefs.getUserId(getPageContext());
        // The request blocks, so it runs off the UI thread; the result reaches the page only
        // through the handler message and never by touching views here.
        new Thread(new Runnable() {

            @Override
            public void run() {
                String json = AccountRequest.getHealthyJourney(userId);
                // model is parsed before the code is checked, so on a non-100 response it holds
                // whatever JsonParser returns for that body.
                model = JsonParser.parseModel(UserHealthyJourneyModel.class, json);
                int code = ResponseParser.getResponseCode(json);
                Message msg = getNewHandlerMessage();
                // what 0 marks a load result in processHandlerMsg, and arg1 carries the raw
                // response code.
                msg.what = 0;
                msg.arg1 = code;
                sendHandlerMessage(msg);
            }
        }).start();
    }

    /**
     * 显示数据
     */
    private void showData() {
        // 头像
        ImageLoader.getInstance().loadCircleImage(getPageContext(), R.drawable.default_head_circle, model.getHead_img(), head_img_iv);
        // 昵称
        nick_name_tv.setText(model.getNick_name());
        // 注册时间
        String create_time = model.getRegist_time().replace("/", "-");
        // The raw time is first changed from slashes to dashes so it matches the yyyy-MM-dd
        // HH:mm:ss pattern, then reformatted to the year-month-day form shown on the page.
        create_time = DateUtil.formatDate(DateUtil.parseDate(create_time, "yyyy-MM-dd HH:mm:ss"), "yyyy年MM月dd日");
        String target = create_time + "\n" + getString(R.string.register_time);
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.3f);
        SpannableString str = new SpannableString(target);
        // Only the date, from index 0 to its length, is enlarged 1.3 times; the label after the
        // newline keeps normal size.
        str.setSpan(relativeSizeSpan, 0, create_time.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        regist_time_tv.setText(str);
        // 健康天数
        target = getString(R.string.register_day) + "\n" + model.getRegist_day() + getString(R.string.gag_day);
        relativeSizeSpan = new RelativeSizeSpan(1.5f);
        str = new SpannableString(target);
        // The span starts one past the label, skipping the newline, and runs to the end, so it
        // enlarges the day count and its unit. For example, a 4-char label, a count of "12" and a
        // 1-char unit give "LLLL\n12D" of length 8, so characters 5 to 8 are scaled.
        str.setSpan(relativeSizeSpan, getString(R.string.register_day).length() + 1, target.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        regist_day_tv.setText(str);
        // 任务完成次数
        target = getString(R.string.count_complete) + "\n" + model.getCount_complete() + getString(R.string.gag_day);
        relativeSizeSpan = new RelativeSizeSpan(1.5f);
        str = new SpannableString(target);
        str.setSpan(relativeSizeSpan, getString(R.string.count_complete).length() + 1, target.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        count_complete_tv.setText(str);
        // 总运动距离
        String data;
        // An empty or null distance is shown as "0", so both the text and the span arithmetic
        // below always get a value.
        if (TextUtils.isEmpty(model.getSum_motion_distance())) {
            data = "0";
        } else {
            data = model.getSum_motion_distance();
        }
        target = getString(R.string.sum_motion_distance) + "\n" + data + getString(R.string.kilometer) + "\n" + model.getWords();
        relativeSizeSpan = new RelativeSizeSpan(1.6f);
        str = new SpannableString(target);
        // The end index is label length + data length + unit length + 1 for the first newline. The
        // span therefore covers the value and unit but stops before the second newline and the
        // words line. For example, a 5-char label, data "3.2" and a 2-char unit give a span from 6
        // to 11.
        str.setSpan(relativeSizeSpan, getString(R.string.sum_motion_distance).length() + 1, getString(R.string.sum_motion_distance).length() + data.length() + getString(R.string.kilometer).length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        sum_motion_distance_tv.setText(str);
        // 总步数
        if (TextUtils.isEmpty(model.getSum_step_number()))
            data = "0";
        else data = model.getSum_step_number();
        target = getString(R.string.sum_step_number) + "\n" + data + getString(R.string.step);
        relativeSizeSpan = new RelativeSizeSpan(1.5f);
        str = new SpannableString(target);
        // Unlike the day and distance rows, this span starts at the label length itself, so the
        // newline is included along with the value and unit.
        str.setSpan(relativeSizeSpan, getString(R.string.sum_step_number).length(), target.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        sum_step_number_tv.setText(str);
        // 最高步数
        if (TextUtils.isEmpty(model.getMax_step_number()))
            data = "0";
        else data = model.getMax_step_number();
        target = getString(R.string.max_step_number) + "\n" + data + getString(R.string.step);
        relativeSizeSpan = new RelativeSizeSpan(1.5f);
        str = new SpannableString(target);
        str.setSpan(relativeSizeSpan, getString(R.string.max_step_number).length(), target.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        max_step_number_tv.setText(str);
        // 总消耗
        if (TextUtils.isEmpty(model.getSum_calorie()))
            data = "0";
        else data = model.getSum_calorie();
        target = getString(R.string.sum_calorie) + "\n" + data + getString(R.string.big_calorie);
        relativeSizeSpan = new RelativeSizeSpan(1.5f);
        str = new SpannableString(target);
        str.setSpan(relativeSizeSpan, getString(R.string.sum_calorie).length(), target.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        sum_calorie_tv.setText(str);
        // 二维码
        qr_code_iv.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().loadImage(getPageContext(), R.drawable.default_img, model.getQr_code(), qr_code_iv);
        qr_code_iv.setVisibility(View.GONE);
    }

    /**
     * Posts message 10 from a new thread instead of calling shareScreenshot directly. The capture
     * therefore runs in processHandlerMsg on a later message, after onClick has already set the QR
     * code visible.
     */
    private void requestShare() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                getHandler().sendEmptyMessage(10);
            }
        }).start();
    }

    /**
     * 把ScrollView的全部内容绘制成图片
     */
    private Bitmap createBitmap(ScrollView scrollView) {
        // A ScrollView is only as tall as its visible window, so the bitmap height is the sum of
        // its children's heights, which covers the full scrolled content.
        int h = 0;
        Bitmap bitmap;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
            // Each child gets the journey background for the image; shareScreenshot clears these
            // backgrounds again after the share window opens.
            scrollView.getChildAt(i).setBackgroundResource(R.drawable.healthy_journey_bg);
        }
        // RGB_565 uses two bytes per pixel, so a view 1080 px wide with 3000 px of content needs
        // 1080 × 3000 × 2 = 6,480,000 bytes.
        bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        scrollView.draw(canvas);
        return bitmap;
    }

    private void shareScreenshot() {
        LinearLayout layout = page_ll;
        layout.setDrawingCacheEnabled(true);
        layout.buildDrawingCache();
        Bitmap bm = createBitmap(investigate_sv);
        // Hides the QR code again once it has been captured; onClick made it visible only for the
        // image.
        qr_code_iv.setVisibility(View.GONE);
        HHShareModel shareModel = new HHShareModel();
        shareModel.setTitle(model.getNick_name());
        shareModel.setWxShareType(1);
        shareModel.setThumpBitmap(bm);
        showShareWindow(shareModel, AppHelper.getShareItems(), null, false);
        // Resets to no background on every child that createBitmap painted, so the on-screen page
        // returns to its normal look.
        for (int i = 0; i < investigate_sv.getChildCount(); i++) {
            investigate_sv.getChildAt(i).setBackgroundResource(0);
        }
    }

    @Override
    protected void onImageSelected(ArrayList<String> permissionsNeeded) {

    }

    @Override
    protected void onShareFinish(int requestCode, int result) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_user_healthy_journey_back:
                finish();
                break;
            case R.id.iv_user_healthy_journey_share:
                // The QR code is made visible before the capture so it appears in the shared
                // image; shareScreenshot hides it afterwards.
                qr_code_iv.setVisibility(View.VISIBLE);
                requestShare();
                break;
        }
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // Every message dismisses the progress dialog first, both load results and the share
        // trigger.
        ToastHelper.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case 0:// 加载数据
                switch (msg.arg1) {
                    // Only code 100 counts as success; -1 is a failure, and every other code shows
                    // the no-data state.
                    case 100:
                        changeLoadState(HHLoadState.SUCCESS);
                        break;
                    case -1:
                        changeLoadState(HHLoadState.FAILED);
                        break;
                    default:
                        changeLoadState(HHLoadState.NODATA);
                        break;
                }
                break;
            case 10:
                shareScreenshot();
                break;
        }
    }
}
