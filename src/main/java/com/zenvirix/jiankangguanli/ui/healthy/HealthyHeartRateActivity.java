/*
 * Shows one day's heart-rate readings for the stored user as minimum and maximum values, a
 * description text and a scrollable line chart, with arrows in a custom top bar that step the day
 * back or forward. requestData fetches the list for the current date field on a new thread, stores
 * the parsed model in info and posts a message with what 0 and the response code in arg1.
 * processHandlerMsg then fills the text views from info and rebuilds points and labels before
 * drawChart reads them. The measure button opens a measuring screen only when the saved ring
 * address reports connect status 2.
 */
package com.zenvirix.jiankangguanli.ui.healthy;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huahan.hhbaseutils.DateUtil;
import com.huahan.hhbaseutils.JsonParser;
import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.ui.HHBaseDataActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.HealthApi;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.model.healthy.HealthyHeartRateInfoModel;
import com.zenvirix.jiankangguanli.ui.user.UserMeasureActivity;
import com.zenvirix.jiankangguanli.utils.AppHelper;
import com.zenvirix.jiankangguanli.utils.NumberUtils;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.zenvirix.jiankangguanli.utils.bluetooth.BluetoothClientHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.formatter.SimpleLineChartValueFormatter;
import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;
import com.huahan.hhbaseutils.HHDensityUtils;

/**
 * 心率列表页面
 */
public class HealthyHeartRateActivity extends HHBaseDataActivity implements View.OnClickListener {

    /**
     * Custom top bar inflated in initOnCreate; it replaces whatever the base top layout held, so
     * the back, arrow and date views all come from this layout.
     */
    private View topView;

    private TextView backView;
    private TextView dateView;
    private TextView leftView, rightView;

    private TextView minView, maxView;
    private LineChartView chartView;

    private TextView descView;

    private TextView measureView;

    /**
     * Parsed response for the shown day; requestData writes it from its worker thread and sets it
     * to null when the code is not 100, so readers must handle null.
     */
    private HealthyHeartRateInfoModel info;

    /**
     * Day being shown, as yyyy-MM-dd text; it starts as today and is then recomputed from
     * dayOffset on each arrow tap.
     */
    private String date;
    /**
     * Days relative to today: the left arrow subtracts one and the right arrow adds one, so two
     * left taps give -2.
     */
    private int dayOffset = 0;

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
        // The date is set before the first request so requestData sends today's date on the
        // initial load.
        date = DateUtil.getCurrentDate("yyyy-MM-dd");
        // Existing top-bar views are removed so the custom bar is the only one shown; its height
        // is fixed at 48dp.
        getBaseTopLayout().removeAllViews();
        topView = View.inflate(getPageContext(), R.layout.top_healthy_heart_rate, null);

        backView = getViewByID(topView, R.id.tv_thhr_back);
        leftView = getViewByID(topView, R.id.tv_thhr_left);
        rightView = getViewByID(topView, R.id.tv_thhr_right);
        dateView = getViewByID(topView, R.id.tv_thhr_date);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, HHDensityUtils.dip2px(getPageContext(), 48.0F));
        getBaseTopLayout().addView(topView, lp);
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dateView.setText(date);
        return false;
    }

    @Override
    public void onPageLoad() {
        requestData();
    }

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_healthy_heart_rate, null);

        minView = getViewByID(view, R.id.tv_hhr_today_min);
        maxView = getViewByID(view, R.id.tv_hhr_today_max);
        chartView = getViewByID(view, R.id.chart_hhr);
        descView = getViewByID(view, R.id.tv_hhr_desc);

        measureView = getViewByID(view, R.id.tv_hhr_measure);

        return view;
    }

    @Override
    public void initValues() {
    }

    @Override
    public void initListeners() {
        measureView.setOnClickListener(this);
        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);
    }

    /**
     * Chart data shared by buildPoints and drawChart; x positions are list indexes, so point i and
     * label i describe the same reading.
     */
    private List<PointValue> points = new ArrayList<PointValue>();
    private List<AxisValue> labels = new ArrayList<AxisValue>();

    /**
     * Refills points and labels from info; both lists are cleared first, so a day with no readings
     * leaves them empty and an earlier day's points are not carried over.
     */
    private void buildPoints() {
        labels.clear();
        points.clear();
        if (info == null || info.getHeartrate_list() == null || info.getHeartrate_list().size() == 0) {
            return;
        }
        for (int i = 0; i < info.getHeartrate_list().size(); i++) {
            labels.add(new AxisValue(i).setLabel(info.getHeartrate_list().get(i).getAdd_time()));
            // A heartbeat value that does not parse is plotted as 0 instead of stopping the loop.
            points.add(new PointValue(i, NumberUtils.parseIntOrDefault(info.getHeartrate_list().get(i).getHeartbeat_num(), 0)));
        }
    }

    /**
     * Y-axis ticks in bpm, paired by index with yLabels, so the two arrays must keep the same
     * length; the top tick at 180 shows the unit "bpm" instead of a number.
     */
    private float[] yValues = {0, 30, 60, 90, 120, 150, 180};
    private String[] yLabels = {"0", "30", "60", "90", "120", "150", "bpm"};

    /**
     * Draws a single filled, straight-segment line from points with the fixed bpm scale and the
     * time labels from labels; call buildPoints first or stale lists are drawn.
     */
    private void drawChart() {
        Line line = new Line(points);
        line = line.setColor(Color.parseColor("#5E8BDF"));
        List<Line> lines = new ArrayList<Line>();
        line.setShape(ValueShape.CIRCLE);
        line.setCubic(false);
        line.setFilled(true);
        line.setHasLabels(false);
        line.setFormatter(new SimpleLineChartValueFormatter(0));
        line.setHasLines(true);
        line.setHasPoints(true);
        line.setStrokeWidth(1);
        line.setPointRadius(3);
        lines.add(line);
        LineChartData lineChartData = new LineChartData();

        lineChartData.setBaseValue(0);
        lineChartData.setValueLabelBackgroundEnabled(true);
        lineChartData.setValueLabelBackgroundAuto(true);
        lineChartData.setValueLabelTextSize(6);
        // -1 is the ARGB int for opaque white.
        lineChartData.setValueLabelsTextColor(-1);
        lineChartData.setLines(lines);

        Axis axisX = new Axis();
        axisX.setHasLines(false);
        axisX.setTextColor(-1);
        axisX.setTextSize(7);
        axisX.setMaxLabelChars(7);
        axisX.setValues(labels);
        lineChartData.setAxisXBottom(axisX);
        // Auto-generation is off on both axes so the given label lists are used as the ticks.
        axisX.setAutoGenerated(false);

        Axis axisY = new Axis();
        axisY.setName("");
        axisY.setTextSize(8);
        axisY.setAutoGenerated(false);
        axisY.setMaxLabelChars(4);
        List<AxisValue> axisValues = new ArrayList<AxisValue>();
        for (int i = 0; i < yValues.length; i++) {
            AxisValue axisValue = new AxisValue(yValues[i]);
            axisValue.setLabel(yLabels[i]);
            axisValues.add(axisValue);
        }
        axisY.setValues(axisValues);
        lineChartData.setAxisYLeft(axisY);

        chartView.setInteractive(true);
        chartView.setZoomType(ZoomType.HORIZONTAL);
        chartView.setMaxZoom((float) 2);
        chartView.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        chartView.setLineChartData(lineChartData);
        chartView.setVisibility(View.VISIBLE);

        // The vertical range is pinned to 0–180 to match the last y tick, then the current
        // viewport shows x from 0 to 7, about eight readings; later readings are reached by
        // horizontal scrolling or up to 2x zoom.
        Viewport v = new Viewport(chartView.getMaximumViewport());
        v.bottom = 0;
        v.top = 180;
        chartView.setMaximumViewport(v);

        v.left = 0;
        v.right = 7;
        chartView.setCurrentViewport(v);
    }

    private void requestData() {
        // The user id is read on the calling thread before the worker starts; the worker only
        // makes the network call and parses.
        final String userId = UserPrefs.getUserId(getPageContext());
        new Thread(new Runnable() {

            @Override
            public void run() {
                String json = HealthApi.getHeartRateList(userId, date);
                int code = ResponseParser.getResponseCode(json);
                // A code of 100 replaces info; any other code clears it.
                if (code == 100) {
                    info = JsonParser.parseModel(HealthyHeartRateInfoModel.class, json);
                } else {
                    info = null;
                }
                Message msg = getNewHandlerMessage();
                msg.what = 0;
                msg.arg1 = code;
                sendHandlerMessage(msg);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_hhr_measure:
                // Bluetooth is requested first, but the connection check below still runs at once.
                if (!BluetoothClientHolder.getClient().isBluetoothOpened()) {
                    // Bluetooth is turned on only when it is off.
                    BluetoothClientHolder.getClient().openBluetooth();
                }
                String address = UserPrefs.getPrefString(getPageContext(), "ring_address");
                // With no saved ring address the tap does nothing: no toast and no screen is
                // opened.
                if (!TextUtils.isEmpty(address)) {
                    int state = BluetoothClientHolder.getClient().getConnectStatus(address);
                    // Only a connect status of 2 opens UserMeasureActivity with type "2". Any
                    // other result shows device_not_connect.
                    if (state == 2) {
                        Intent intent = new Intent(getPageContext(), UserMeasureActivity.class);
                        intent.putExtra("type", "2");
                        startActivity(intent);
                    } else {
                        ToastHelper.getInstance().showToastById(getPageContext(), R.string.device_not_connect);
                    }
                }
                break;
            case R.id.tv_thhr_left:
            case R.id.tv_thhr_right:
                if (v.getId() == R.id.tv_thhr_left) {
                    dayOffset--;
                } else {
                    dayOffset++;
                }
                // The new date is derived from the running offset rather than from the previously
                // shown date, and the progress dialog shown here is dismissed in
                // processHandlerMsg.
                date = AppHelper.getDateAfterDays(dayOffset);
                dateView.setText(date);
                ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting);
                requestData();
                break;
            default:
                break;
        }
    }

    @Override
    public void processHandlerMsg(Message msg) {
        ToastHelper.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case 0:
                switch (msg.arg1) {
                    // Only -1 and 100001 mark the page failed; 100 and every other code fall
                    // through to the success branch.
                    case -1:
                    case 100001:
                        changeLoadState(HHLoadState.FAILED);
                        break;
                    case 100:
                    default:
                        changeLoadState(HHLoadState.SUCCESS);
                        // info is null here when the code was not 100, so for example a code of
                        // 101 shows "0bpm" twice, an empty description and an empty chart.
                        if (info != null) {
                            minView.setText(NumberUtils.parseIntOrDefault(info.getMin_heartnum(), 0) + "bpm");
                            maxView.setText(NumberUtils.parseIntOrDefault(info.getMax_heartnum(), 0) + "bpm");
                            descView.setText(info.getSet_value());
                        } else {
                            minView.setText("0bpm");
                            maxView.setText("0bpm");
                            descView.setText("");
                        }
                        buildPoints();
                        drawChart();
                        break;
                }
                break;

            default:
                break;
        }
    }
}
