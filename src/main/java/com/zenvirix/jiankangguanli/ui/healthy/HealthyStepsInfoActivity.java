/*
 * Loads the signed-in user's step records on a worker thread and keeps the parsed model only when
 * the response code is 100. The code then reaches the UI thread as handler message 0, where
 * processHandlerMsg chooses the load state. On success with at least one record, it builds one
 * x-axis date label and one step point per record, in list order. It then shows the newest
 * record's figures and draws the chart. An empty list still draws an empty chart. Tapping a point
 * shows that record's steps, calories and distance, and the title bar's more button opens the
 * target-steps screen.
 */
package com.zenvirix.jiankangguanli.ui.healthy;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.huahan.hhbaseutils.DateUtil;
import com.huahan.hhbaseutils.JsonParser;
import com.huahan.hhbaseutils.ToastHelper;
import com.huahan.hhbaseutils.titlebar.TitleBarHelper;
import com.huahan.hhbaseutils.model.HHLoadState;
import com.huahan.hhbaseutils.ui.HHBaseDataActivity;
import com.zenvirix.jiankangguanli.R;
import com.zenvirix.jiankangguanli.api.HealthApi;
import com.zenvirix.jiankangguanli.api.ResponseParser;
import com.zenvirix.jiankangguanli.model.healthy.HealthyMotionModel;
import com.zenvirix.jiankangguanli.model.healthy.HealthyStepsInfoModel;
import com.zenvirix.jiankangguanli.utils.NumberUtils;
import com.zenvirix.jiankangguanli.utils.UserPrefs;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.formatter.SimpleLineChartValueFormatter;
import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * 步数详情
 */
public class HealthyStepsInfoActivity extends HHBaseDataActivity implements View.OnClickListener, LineChartOnValueSelectListener {

	/**
	 * Line chart; taps on its points arrive in onValueSelected.
	 */
	private LineChartView stepsChart;

	private TextView stepsText;
	private TextView calorieText;
	private TextView distanceText;

	/**
	 * Parsed response, written on the loader thread and read on the UI thread only after message 0
	 * arrives; stays null until a load returns code 100.
	 */
	private HealthyStepsInfoModel stepsInfo;

	/* chart data */
	private List<PointValue> stepPoints = new ArrayList<>();
	/**
	 * X-axis labels; the label at x value i belongs to record i, matching the point with the same
	 * x in stepPoints.
	 */
	private List<AxisValue> xLabels = new ArrayList<>();
	/**
	 * Y tick positions, each paired by index with tickLabels, so both arrays must keep the same
	 * length; the top tick equals the fixed viewport top set in renderChart.
	 */
	private float[] stepTicks = {0, 2000, 4000, 6000, 8000, 10000, 12000};
	private String[] tickLabels = {"0", "2k", "4k", "6k", "8k", "1w", "≥2w"};


	/**
	 * Reports the page to the analytics agent, paired with the call in onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Sets the title and turns the title bar's more area into a setting link handled in onClick.
	 */
	@Override
	public boolean initOnCreate() {
		setPageTitle(R.string.hsi_steps_record);
		TitleBarHelper titleBar = (TitleBarHelper) getTitleBarManager().getCurrentTopBar();
		titleBar.getMoreTextView().setText(R.string.setting);
		titleBar.getMoreTextView().setTextColor(ContextCompat.getColor(getPageContext(), R.color.main_color));
		titleBar.getMoreLayout().setOnClickListener(this);
		return false;
	}

	/**
	 * Each page load starts a fresh background fetch.
	 */
	@Override
	public void onPageLoad() {
		loadData();
	}

	@Override
	public View initView() {
		View view = View.inflate(getPageContext(), R.layout.activity_healthy_steps_info, null);
		stepsChart = (LineChartView) getViewByID(view, R.id.chart_hsi_steps);
		stepsText = (TextView) getViewByID(view, R.id.tv_hsi_steps);
		calorieText = (TextView) getViewByID(view, R.id.tv_hsi_calorie);
		distanceText = (TextView) getViewByID(view, R.id.tv_hsi_distance);
		return view;
	}

	@Override
	public void initValues() {
	}

	/**
	 * Registers this activity for chart touches so a tapped point can update the text views.
	 */
	@Override
	public void initListeners() {
		stepsChart.setOnValueTouchListener(this);
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// The user id is read on the UI thread before the worker starts.
		final String userId = UserPrefs.getUserId(getPageContext());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = HealthApi.getUserMotionList(userId);
				int code = ResponseParser.getResponseCode(result);
				// On any other code stepsInfo keeps its previous value, so processHandlerMsg reads
				// it only in the 100 branch.
				if (code == 100) {
					stepsInfo = JsonParser.parseModel(HealthyStepsInfoModel.class, result);
				}
				// Only the response code travels in the message (arg1); the parsed data is shared
				// through the stepsInfo field.
				Message msg = getNewHandlerMessage();
				msg.what = 0;
				msg.arg1 = code;
				sendHandlerMessage(msg);
			}
		}).start();
	}

	/**
	 * 创建分段标签
	 */
	private void buildDateLabels() {
		for (int i = 0; i < stepsInfo.getMotion_list().size(); i++) {
			String date = stepsInfo.getMotion_list().get(i).getAdd_time();
			// Reformats the record timestamp from yyyy/MM/dd HH:mm:ss to month/day for the x-axis
			// label.
			date = DateUtil.convertDateFormat(date, "yyyy/MM/dd HH:mm:ss", "MM/dd");
			xLabels.add(new AxisValue(i).setLabel(date));
		}
	}

	/**
	 * 创建数据点
	 */
	private void buildStepPoints() {
		for (int i = 0; i < stepsInfo.getMotion_list().size(); i++) {
			// The x value is the record index, so pointIndex in onValueSelected is also an index
			// into the motion list.
			stepPoints.add(new PointValue(i, NumberUtils.parseIntOrDefault(stepsInfo.getMotion_list().get(i).getStep_number(), 0)));
		}
	}


	/**
	 * 显示统计图
	 */
	private void renderChart() {
		// One filled line with circle markers, straight segments and no value labels.
		Line line = new Line(stepPoints).setColor(Color.parseColor("#5E8BDF"));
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
		LineChartData chartData = new LineChartData();
		// A base value of 0 fills the area under the line down to zero steps.
		chartData.setBaseValue(0);
		chartData.setValueLabelBackgroundEnabled(true);
		chartData.setValueLabelBackgroundAuto(true);
		chartData.setValueLabelTextSize(6);
		chartData.setValueLabelsTextColor(Color.WHITE);
		chartData.setLines(lines);

		Axis axisX = new Axis();
		axisX.setHasLines(false);
		axisX.setTextColor(Color.WHITE);
		axisX.setTextSize(7);
		axisX.setMaxLabelChars(7);
		// Only the labels built in buildDateLabels appear on the x-axis, because automatic
		// generation is turned off below.
		axisX.setValues(xLabels);
		chartData.setAxisXBottom(axisX);
		axisX.setAutoGenerated(false);

		Axis axisY = new Axis();
		axisY.setName("");
		axisY.setTextSize(8);
		// The y-axis shows only the fixed ticks from stepTicks and tickLabels.
		axisY.setAutoGenerated(false);
		axisY.setMaxLabelChars(4);
		List<AxisValue> yLabels = new ArrayList<AxisValue>();
		for (int i = 0; i < stepTicks.length; i++) {
			AxisValue label = new AxisValue(stepTicks[i]);
			label.setLabel(tickLabels[i]);
			yLabels.add(label);
		}
		axisY.setValues(yLabels);
		chartData.setAxisYLeft(axisY);

		//SETUP CHART
		stepsChart.setInteractive(true);
		// Horizontal zoom up to 2x and horizontal scrolling let the user pan across records inside
		// a scrolling parent.
		stepsChart.setZoomType(ZoomType.HORIZONTAL);
		stepsChart.setMaxZoom(2f);
		stepsChart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
		stepsChart.setLineChartData(chartData);

		// fix initial viewport
		stepsChart.setVisibility(View.VISIBLE);
		// The library's computed maximum viewport is copied, and its vertical range is forced to
		// 0–12000. The current viewport is then narrowed to x 0–7. For example, with 20 records x
		// runs 0–19, but only 0–7 show until the user scrolls.
		Viewport viewport = new Viewport(stepsChart.getMaximumViewport());
		viewport.bottom = 0;
		viewport.top = 12000;
		stepsChart.setMaximumViewport(viewport); // maximum viewport
		viewport.left = 0;
		viewport.right = 7;
		stepsChart.setCurrentViewport(viewport); // initial viewport

	}

	/**
	 * 显示运动记录
	 *
	 * @param index
	 */
	private void showMotion(int index) {
		// index must be valid for the motion list; callers pass either the last index or a chart
		// point index.
		HealthyMotionModel motion = stepsInfo.getMotion_list().get(index);
		stepsText.setText(motion.getStep_number());
		String calorieStr = String.format(getString(R.string.steps_info_format_calorie), motion.getCalorie());
		calorieText.setText(calorieStr);
		String distanceStr = String.format(getString(R.string.steps_info_format_distance), motion.getMotion_distance());
		distanceText.setText(distanceStr);
	}

	@Override
	public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
		Log.i("dev", "i1==" + pointIndex);
		showMotion(pointIndex);
	}

	@Override
	public void onValueDeselected() {
	}

	@Override
	public void onClick(View v) {
		// Only the title bar's more layout is handled here.
		switch (v.getId()) {
			case R.id.hh_ll_top_more:
				Intent intent = new Intent(getPageContext(), HealthySetTargetStepsActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	@Override
	public void processHandlerMsg(Message msg) {
		// Any progress dialog is dismissed before every message is handled.
		ToastHelper.getInstance().dismissProgressDialog();
		switch (msg.what) {
			case 0:
				switch (msg.arg1) {
					case 100:
						changeLoadState(HHLoadState.SUCCESS);
						// With no records, the label and point builders and showMotion are
						// skipped, so the text views keep their layout values.
						if (stepsInfo.getMotion_list().size() != 0) { // 没有数据的情况，chart显示空白
							buildDateLabels();
							buildStepPoints();
							showMotion(stepsInfo.getMotion_list().size() - 1); // 显示最后一条
						}
						renderChart();
						break;
					// -1 and 100001 mark a failed load; every other code besides 100 shows the
					// no-data state.
					case -1:
					case 100001:
						changeLoadState(HHLoadState.FAILED);
						break;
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
