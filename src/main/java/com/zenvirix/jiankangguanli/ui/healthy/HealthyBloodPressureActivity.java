/*
 * Shows one day's blood-pressure readings as two lines, lower and upper values, on a horizontally
 * scrollable chart, with arrows in a custom header that step the day back or forward. Each load
 * runs the request for currentDate on a worker thread. That thread stores the parsed result in
 * infoModel and posts a message. processHandlerMsg then sets the load state, rebuilds the point
 * lists from infoModel, and redraws the chart and the day's lowest and highest texts. The measure
 * button opens a measurement screen only when the stored ring device reports status 2.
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
import com.zenvirix.jiankangguanli.model.healthy.HealthyBloodPressureInfoModel;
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
 * <p>血压</p>
 */
public class HealthyBloodPressureActivity extends HHBaseDataActivity implements
        View.OnClickListener {
    private View headerView;
    private TextView backView;
    private TextView dateView;
    private TextView leftView, rightView;
    private TextView todayMinView, todayMaxView;
    private LineChartView chartView;
    private TextView descText;
    private TextView measureButton;
    /**
     * The loader thread writes this field and the handler message reads it, and it is null after
     * any response code other than 100.
     */
    private HealthyBloodPressureInfoModel infoModel;
    private String currentDate;
    /**
     * Counts the days moved by the arrow taps, and the shown date is recomputed from this total
     * each time rather than stepped from currentDate.
     */
    private int dayOffset = 0;
    /**
     * buildPoints fills the x-axis labels and the two point lists in place, and renderChart hands
     * the same lists to the chart.
     */
    private List<AxisValue> dateValues = new ArrayList<>();
    private List<PointValue> dataMinList = new ArrayList<>();
    private List<PointValue> dataMaxList = new ArrayList<>();
    /**
     * This array is paired index by index with yLable, so the two must keep the same length. The
     * top tick at 180 is labelled "bpm" instead of a number, and 180 is also the fixed top of the
     * viewport.
     */
    private float[] yValue = {0, 30, 60, 90, 120, 150, 180};
    private String[] yLable = {"0", "30", "60", "90", "120", "150", "bpm"};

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
        currentDate = DateUtil.getCurrentDate("yyyy-MM-dd");
        // The base title bar is cleared and replaced by a 48dp header that holds the back button,
        // the date and the two day arrows.
        getBaseTopLayout().removeAllViews();
        headerView = View.inflate(getPageContext(), R.layout.top_healthy_heart_rate, null);
        backView = getViewByID(headerView, R.id.tv_thhr_back);
        leftView = getViewByID(headerView, R.id.tv_thhr_left);
        rightView = getViewByID(headerView, R.id.tv_thhr_right);
        dateView = getViewByID(headerView, R.id.tv_thhr_date);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, HHDensityUtils.dip2px(getPageContext(), 48));
        getBaseTopLayout().addView(headerView, lp);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The header starts on today's date in yyyy-MM-dd form, which is the value the first
        // request sends.
        dateView.setText(currentDate);
        return false;
    }

    @Override
    public void onPageLoad() {
        loadBloodPressure();
    }

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_healthy_blood_pressure, null);
        todayMinView = getViewByID(view, R.id.tv_hbp_today_min);
        todayMaxView = getViewByID(view, R.id.tv_hbp_today_max);
        chartView = getViewByID(view, R.id.chart_hbp);
        descText = getViewByID(view, R.id.tv_hbp_desc);
        measureButton = getViewByID(view, R.id.tv_hbp_measure);
        return view;
    }

    @Override
    public void initValues() {

    }

    @Override
    public void initListeners() {
        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);
        measureButton.setOnClickListener(this);
    }

    /**
     * The request runs off the main thread, and the result is handed to processHandlerMsg with
     * what 0 and arg1 set to the response code. infoModel is replaced on code 100; for any
     * other code it is set to null.
     */
    private void loadBloodPressure() {
        // The user id is read on the calling thread and captured as final for the worker.
        final String userId = UserPrefs.getUserId(getPageContext());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HealthApi.getBloodPressureList(userId, currentDate);
                int code = ResponseParser.getResponseCode(result);
                if (code == 100) {
                    infoModel = JsonParser.parseModel(HealthyBloodPressureInfoModel.class, result);
                } else {
                    infoModel = null;
                }
                Message msg = getNewHandlerMessage();
                msg.what = 0;
                msg.arg1 = code;
                sendHandlerMessage(msg);
            }
        }).start();
    }

    private void buildPoints() {
        // Null, empty or failed data all leave the three lists empty, so renderChart draws an
        // empty chart instead of the previous day's points.
        if (infoModel == null || infoModel.getBlood_pressure_list() == null || infoModel.getBlood_pressure_list().size() == 0) {
            dateValues.clear();
            dataMinList.clear();
            dataMaxList.clear();
            return;
        }
        dateValues.clear();
        dataMinList.clear();
        dataMaxList.clear();
        for (int i = 0; i < infoModel.getBlood_pressure_list().size(); i++) {
            // The x value is the reading's index, not its time, so points are evenly spaced and
            // the time string serves only as the label.
            dateValues.add(new AxisValue(i).setLabel(infoModel.getBlood_pressure_list().get(i).getAdd_time()));
            PointValue minPoint = new PointValue(i, NumberUtils.parseIntOrDefault(infoModel.getBlood_pressure_list().get(i).getBlood_pressure(), 0));
            // The served chart library (hellocharts 1.5.8) has no colour per point, so the
            // is_min_nomal / is_max_nomal flags can't mark a point red: each takes its line's colour.
            dataMinList.add(minPoint);
            // Any value that comes back as the default passed here is plotted at 0, the bottom of
            // the chart.
            PointValue maxPoint = new PointValue(i, NumberUtils.parseIntOrDefault(infoModel.getBlood_pressure_list().get(i).getMax_pressure(), 0));
            dataMaxList.add(maxPoint);
        }
    }

    private Line createLine(List<PointValue> values) {
        Line line = new Line(values);
        // Both lines use this one style, so the lower and upper series differ only by position.
        line.setColor(Color.WHITE);
        line.setShape(ValueShape.CIRCLE);
        line.setCubic(false);
        line.setFilled(true);
        line.setHasLabels(false);
        line.setFormatter(new SimpleLineChartValueFormatter(0));
        line.setHasLines(true);
        line.setHasPoints(true);
        line.setStrokeWidth(1);
        line.setPointRadius(3);
        return line;
    }

    private void renderChart() {
        List<Line> lineList = new ArrayList<>();
        lineList.add(createLine(dataMinList));
        lineList.add(createLine(dataMaxList));

        LineChartData data = new LineChartData();
        data.setBaseValue(0);
        data.setValueLabelBackgroundEnabled(true);
        data.setValueLabelBackgroundAuto(true);
        data.setValueLabelTextSize(6);
        data.setValueLabelsTextColor(Color.WHITE);
//      set line
        data.setLines(lineList);
//      set axis
        Axis axisX = new Axis();
        axisX.setHasLines(false);
        axisX.setTextColor(Color.WHITE);
        axisX.setTextSize(7);
        axisX.setMaxLabelChars(7);
        axisX.setValues(dateValues);
        data.setAxisXBottom(axisX);
        // Auto-generation is off on both axes so that only the supplied labels appear: dates on x
        // and the fixed ticks on y.
        axisX.setAutoGenerated(false);
        Axis axisY = new Axis();
        axisY.setName("");
        axisY.setTextSize(8);
        axisY.setAutoGenerated(false);
        axisY.setMaxLabelChars(4);
//        set label values
        List<AxisValue> yVals = new ArrayList<>();
        for (int i = 0; i < yValue.length; i++) {
            AxisValue value = new AxisValue(yValue[i]);
            value.setLabel(yLable[i]);
            yVals.add(value);
        }
        axisY.setValues(yVals);
        data.setAxisYLeft(axisY);

        chartView.setInteractive(true);
        //水平缩放
        chartView.setZoomType(ZoomType.HORIZONTAL);
        chartView.setMaxZoom((float) 2);
        //水平滚动
        chartView.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        chartView.setLineChartData(data);
        chartView.setVisibility(View.VISIBLE);
//      设置坐标
        Viewport v = new Viewport(chartView.getMaximumViewport());
        // The vertical range is pinned to 0..180 to match the y ticks, while the horizontal range
        // keeps what the chart computed from the data.
        v.bottom = 0;
        v.top = 180;
        chartView.setMaximumViewport(v);
//      设置初始显示坐标
        v.left = 0;
        v.right = 7;
        chartView.setCurrentViewport(v);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_hbp_measure:
                // The request to open Bluetooth does not hold back the check below, which runs
                // within the same tap.
                if (!BluetoothClientHolder.getClient().isBluetoothOpened()) {
                    BluetoothClientHolder.getClient().openBluetooth();
                }
                String address = UserPrefs.getPrefString(getPageContext(), "ring_address");
                // With no saved ring address the tap does nothing more. With an address, connect
                // status 2 opens the measurement screen with type "1", and any other status shows
                // a not-connected toast.
                if (!TextUtils.isEmpty(address)) {
                    if (BluetoothClientHolder.getClient().getConnectStatus(address) == 2) {
                        Intent intent = new Intent(getPageContext(), UserMeasureActivity.class);
                        intent.putExtra("type", "1");
                        startActivity(intent);
                    } else {
                        ToastHelper.getInstance().showToastById(getPageContext(), R.string.device_not_connect);
                    }
                }
                break;
            case R.id.tv_thhr_left:
            case R.id.tv_thhr_right:
                // For example, two left taps followed by one right tap leave dayOffset at -1, and
                // the date shown and requested is the one AppHelper returns for -1.
                if (v.getId() == R.id.tv_thhr_left) {
                    dayOffset--;
                } else {
                    dayOffset++;
                }
                currentDate = AppHelper.getDateAfterDays(dayOffset);
                dateView.setText(currentDate);
                // This dialog is dismissed at the start of processHandlerMsg, whatever the result.
                ToastHelper.getInstance().showProgressDialog(getPageContext(), R.string.watting);
                loadBloodPressure();
                break;
        }
    }

    @Override
    public void processHandlerMsg(Message msg) {
        // The dialog is dismissed on every message, including the first load, where no dialog was
        // shown.
        ToastHelper.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case 0:
                switch (msg.arg1) {
                    // Only -1 and 100001 count as failure. Every other code, including those that
                    // set infoModel to null, is shown as success with an empty chart and cleared
                    // texts.
                    case -1:
                    case 100001:
                        changeLoadState(HHLoadState.FAILED);
                        break;
                    default:
                        changeLoadState(HHLoadState.SUCCESS);
                        buildPoints();
                        renderChart();
                        // infoModel is null when the last load did not return code 100.
                        if (infoModel != null) {
                            todayMinView.setText(infoModel.getToday_lowest());
                            todayMaxView.setText(infoModel.getToday_highest());
                            descText.setText(infoModel.getSet_value());
                        } else {
                            todayMinView.setText("");
                            todayMaxView.setText("");
                            descText.setText("");
                        }
                        break;
                }
                break;
        }
    }
}
