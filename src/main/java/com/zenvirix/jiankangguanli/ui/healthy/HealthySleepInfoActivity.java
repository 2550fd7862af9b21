/*
 * Shows the stored user's sleep records as a line chart of deep-sleep hours per record, plus
 * total, deep and shallow sleep times, the deep-sleep percentage and a description for the last
 * record in the list. loadData fetches the list on a new thread, keeps the parsed model in info
 * only when the code is 100, and posts what 0 with the code in arg1. processHandlerMsg then builds
 * labels and points, draws the chart and fills the text views, in that order, because drawChart
 * reads the lists the two builders fill.
 */
package com.zenvirix.jiankangguanli.ui.healthy;

import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.huahan.hhbaseutils.DateUtil;
import com.huahan.hhbaseutils.JsonParser;
import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.ui.HHBaseDataActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.HealthApi;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.model.healthy.HealthySleepInfoModel;
import com.zenvirix.jiankangguanli.model.healthy.HealthySleepModel;
import com.zenvirix.jiankangguanli.utils.NumberUtils;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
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

/**
 * 睡眠详情页
 */
public class HealthySleepInfoActivity extends HHBaseDataActivity {

    private LineChartView chartView;

    private TextView totalTimeView, deepTimeView, shallowTimeView;
    private TextView deepRateView;
    private TextView descView;

    /**
     * Set only by a response with code 100; other codes leave the previous value in place.
     */
    private HealthySleepInfoModel info;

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
        setPageTitle(R.string.hsi_sleep_record);
        return false;
    }

    @Override
    public void onPageLoad() {
        loadData();
    }

    @Override
    public View initView() {
        View view = View.inflate(getPageContext(), R.layout.activity_healthy_sleep_info, null);

        chartView = getViewByID(view, R.id.chart_hsi_sleep);
        totalTimeView = getViewByID(view, R.id.tv_hsi_sleep_total_time);
        deepTimeView = getViewByID(view, R.id.tv_hsi_sleep_deep_time);
        shallowTimeView = getViewByID(view, R.id.tv_hsi_sleep_shallow_time);
        deepRateView = getViewByID(view, R.id.tv_hsi_sleep_deep_rate);
        descView = getViewByID(view, R.id.tv_hsi_sleep_desc);

        return view;
    }

    @Override
    public void initValues() {
    }

    @Override
    public void initListeners() {
    }

    /**
     * The user id is read before the thread starts; the worker only calls the API, parses on
     * success and posts the code.
     */
    private void loadData() {
        final String userId = UserPrefs.getUserId(getPageContext());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HealthApi.getUserSleepList(userId);
                int code = ResponseParser.getResponseCode(result);
                if (code == 100) {
                    info = JsonParser.parseModel(HealthySleepInfoModel.class, result);
                }

                Message msg = getNewHandlerMessage();
                msg.what = 0;
                msg.arg1 = code;
                sendHandlerMessage(msg);
            }
        }).start();
    }

    /**
     * Adds one x label per record, converting update_time from "yyyy/MM/dd HH:mm:ss" to "MM/dd" so
     * labels fit the 7-character axis limit.
     */
    private void buildLabels() {
        for (int i = 0; i < info.getSleep_list().size(); i++) {
            String month_time = DateUtil.convertDateFormat(info.getSleep_list().get(i).getUpdate_time(), "yyyy/MM/dd HH:mm:ss", "MM/dd");
            labels.add(new AxisValue(i).setLabel(month_time));
        }
    }

    private void buildPoints() {
        for (int i = 0; i < info.getSleep_list().size(); i++) {
            // 深睡秒数换算为小时
            points.add(new PointValue(i, NumberUtils.parseIntOrDefault(info.getSleep_list().get(i).getDeep_sleep_times(), 0) / 3600f));

        }
    }

    /**
     * Despite the name, these are the y-axis ticks in hours, paired by index with xLabels; the 10
     * tick reads "≥10" and the 12 tick shows the unit "h".
     */
    private float[] xValues = {0, 2, 4, 6, 8, 10, 12};
    private String[] xLabels = {"0", "2", "4", "6", "8", "≥10", "h"};
    private List<PointValue> points = new ArrayList<PointValue>();
    private List<AxisValue> labels = new ArrayList<AxisValue>();

    /**
     * Same chart setup as the plotted hours need: one filled straight line, custom x labels and
     * fixed hour ticks on the y axis.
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
        lineChartData.setValueLabelsTextColor(-1);
        lineChartData.setLines(lines);

        Axis axisX = new Axis();
        axisX.setHasLines(false);
        axisX.setTextColor(-1);
        axisX.setTextSize(7);
        axisX.setMaxLabelChars(7);
        axisX.setValues(labels);
        lineChartData.setAxisXBottom(axisX);
        axisX.setAutoGenerated(false);

        Axis axisY = new Axis();
        axisY.setName("");
        axisY.setTextSize(8);
        axisY.setAutoGenerated(false);
        axisY.setMaxLabelChars(4);
        List<AxisValue> axisValues = new ArrayList<AxisValue>();
        for (int i = 0; i < xValues.length; i++) {
            AxisValue axisValue = new AxisValue(xValues[i]);
            axisValue.setLabel(xLabels[i]);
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

        // The y range is fixed at 0–14, above the top tick at 12, and the current viewport shows x
        // from 0 to 7 with the rest reached by horizontal scrolling.
        Viewport v = new Viewport(chartView.getMaximumViewport());
        v.bottom = 0;
        v.top = 14;
        chartView.setMaximumViewport(v);

        v.left = 0;
        v.right = 7;
        chartView.setCurrentViewport(v);
    }

    /**
     * Fills the four summary views from the record at index; all three durations go from seconds
     * to whole minutes, with leftover seconds dropped, then split into hours and minutes.
     */
    public void showRecord(int index) {
        HealthySleepModel item = info.getSleep_list().get(index);
        //睡眠时长
        int total = NumberUtils.parseIntOrDefault(item.getSleep_times(), 0) / 60;
        // For example, 27000 seconds is 450 minutes, so the format receives "7" and "30".
        String totalStr = String.format(getString(R.string.hsi_sleep_format_h_m), total / 60 + "", total % 60 + "");
        totalTimeView.setText(totalStr);
        //深睡时长
        int deep = NumberUtils.parseIntOrDefault(item.getDeep_sleep_times(), 0) / 60;
        String deepStr = String.format(getString(R.string.hsi_sleep_format_h_m), deep / 60 + "", deep % 60 + "");
        deepTimeView.setText(deepStr);
        //浅睡时长
        int shallow = NumberUtils.parseIntOrDefault(item.getShallow_sleep_times(), 0) / 60;
        String shallowStr = String.format(getString(R.string.hsi_sleep_format_h_m), shallow / 60 + "", shallow % 60 + "");
        shallowTimeView.setText(shallowStr);
        //深睡百分比
        deepRateView.setText(item.getSleep_proportion() + "%");
    }

    @Override
    public void processHandlerMsg(Message msg) {
        ToastHelper.getInstance().dismissProgressDialog();
        switch (msg.what) {
            case 0:
                switch (msg.arg1) {
                    case -1:
                    case 100001:
                        changeLoadState(HHLoadState.FAILED);
                        break;
                    case 100:
                        // The summary shows the last record in the list.
                        changeLoadState(HHLoadState.SUCCESS);
                        buildLabels();
                        buildPoints();
                        drawChart();
                        showRecord(info.getSleep_list().size() - 1);
                        descView.setText(info.getSet_value());
                        break;
                    // Any code other than 100, -1 or 100001 shows the no-data state and leaves the
                    // chart and views untouched.
                    default:
                        changeLoadState(HHLoadState.NODATA);
                        break;
                }
                break;
            default:
                break;
        }
    }

}
