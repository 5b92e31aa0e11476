/*
 * Draws a scrollable trend chart of stored measurement records, with a legend strip beneath it
 * whose toggles hide or show each plotted series and the reference lines. The constructor copies
 * the records into ascDatas in reverse order, then stacks the inner ScrollChart above a
 * ChartBottomView at a 10:1 height ratio. ScrollChart shows a window of up to 12 consecutive
 * records from ascDatas and plots each record's ssy, szy and beat values as points joined by
 * lines. A selector line picks one column, whose record is printed as a title line above the grid.
 * Horizontal drags over the grid shift the window, and drags on the triangle under the grid move
 * the selector; both kinds of state are clamped on the next onDraw.
 */
package com.elnevan.patient.widget.history;

import android.content.Context;
import com.elnevan.patient.widget.history.ChartView.BottomViewChangeListener;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.DisplayUtils;
import com.elnevan.patient.api.MathUtils;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.storage.NIBPStorageData;

import java.util.ArrayList;
import java.util.List;

/**
 * 血压趋势图
 */
public class TendencyChart extends ChartView implements BottomViewChangeListener {

	private static final String TAG="TendencyChart";
	
	public static final int popWindowHight = (int) DfthMonitorApplication
			.getDimen(R.dimen.medicine_popwindow_hight);
	public static final int popWindowWidth = (int) DfthMonitorApplication
			.getDimen(R.dimen.medicine_popwindow_width);
	
	/**
	 * Index 0 hides the ssy series, 1 the szy series, 2 the beat series and 3 the red reference
	 * lines and labels; change() writes these from the legend, and every draw method reads them.
	 */
	private boolean[] bottom = { false, false, false, false }; // 代表四个参数是否隐藏
	
	/**
	 * Holds the records in reverse of the order they were passed in, so index 0 of ascDatas is the
	 * last element of datas.
	 */
	private List<NIBPStorageData> ascDatas = new ArrayList<NIBPStorageData>();

	public TendencyChart(Context context, List<NIBPStorageData> datas) {
		super(context, datas);
		this.datas = datas;
		// Walks datas backwards, so a list [a, b, c] becomes [c, b, a].
		for(int i=datas.size()-1;i>=0;i--){
			ascDatas.add(this.datas.get(i));
		}
		text = DfthMonitorApplication.getStringRes(R.string.bp_tendency_text);
		chartView = new ScrollChart(getContext());
		int[] groupIds = { R.color.high_color, R.color.low_color,
				R.color.beat_color, R.color.nibp_standard_line_color };
		int[] texts = { R.string.ssy_text_line, R.string.szy_text_line,
				R.string.beat_text_line, R.string.dabiao_text_line };
		bottomView = new ChartBottomView(getContext(), groupIds, texts);
		bottomView.setBottomViewChangeListener(this);
		// The chart gets weight 10 and the legend weight 1, each with zero height, so the chart
		// takes about ten elevenths of the vertical space.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		param.topMargin = DisplayUtils.dip2px(getContext(), 10);
		param.weight = 10;
		addView(chartView, param);
		param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		param.weight = 1;
		param.bottomMargin = DisplayUtils.dip2px(getContext(), 10);
		addView(bottomView, param);
	}

	@Override
	public void updateView(List<NIBPStorageData> newDatas) {
		
		
	}

	@Override
	public void bind(DataCacheInterface.GetMoreListener listener) {
		
		
	}

	@Override
	public void needGetMore() {
		
		
	}

	@Override
	public void needGetMore(long measureTime) {
		
		
	}

	@Override
	public String getTitleName() {
		return text;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Touches on the whole widget are handed to the inner chart, so a drag anywhere in it
		// reaches ScrollChart's hit testing.
		return chartView.onTouchEvent(e);
	}

	@Override
	public void change(View v) {
		// The legend item's tag carries the series index (0 to 3) and its new hidden state;
		// redrawing the chart applies it at once.
		ChartBottomView.ViewHolder holder = (ChartBottomView.ViewHolder) v.getTag();
		bottom[holder.id] = holder.status;
		chartView.invalidate();
	}

	final class ScrollChart extends View {

		private Paint gridPaint; // 画表格用笔
		private Paint linePaint; // 画中间的竖线
		private Paint scalePaint; // 画刻度用笔
		private Paint ssyPaint; // 画高压表格用笔
		private Paint szyPaint; // 画低压时用的笔
		private Paint beatPaint; // 画脉搏时用的笔
		private Paint titlePaint; // 画标题用笔
		private Paint redPaint;

		private float width;
		private float height;
		private float everyWidth; // 每段的宽度
		private float everyHeight; // 每段的高度

		/**
		 * X of the last touch point at which a step was taken; drag distance is measured from
		 * here, not from the initial press.
		 */
		private float oldX; // 记录触摸事件的最后一次x坐标

		/**
		 * Row index of the chart's zero line, counted in everyHeight units from the top.
		 */
		private int Y_BOTTOM; // 底部的坐标
		private final int POINT_COUNT = 12; // 绘制的数量
		/**
		 * Index into ascDatas of the first record in the visible window.
		 */
		private int currentNumber = 0; // 当前的序号
		private final int Y_COUNT = 15; // 横线的个数
		/**
		 * Column of the selector within the window, 0 to 11 after onDraw clamps it.
		 */
		private int currentLineNumber = 3; // 当前的中间线

		/**
		 * Entry i holds the pixel position of the window's i-th point, or null when that record's
		 * value is 0, so no line is drawn to or from it.
		 */
		private PointF[] ssyLocations = new PointF[POINT_COUNT]; // 保存当前绘制的各点坐标
		private PointF[] szyLocations = new PointF[POINT_COUNT];
		private PointF[] beatLocations = new PointF[POINT_COUNT];

		private boolean isTouchChart = false; // 触摸的位置是图像区
		private boolean isTouchLine = false; // 触摸的区域是中间竖线

		private int currentPointCount = 0;// 当前绘制记录的数量

		public ScrollChart(Context context) {
			super(context);
		}

		private void initalize() {
			// Runs from onDraw only while width is below 1, so sizes and paints are set on the
			// first draw that happens after layout.
			height = getHeight();
			width = getWidth();
			// Thirteen columns: column 0 holds the scale labels, and columns 1 to 12 hold the
			// points.
			everyWidth = width / (POINT_COUNT + 1);
			// Seventeen rows: one for the title above the grid, fifteen grid bands, and one below
			// for the selector triangle.
			everyHeight = height / (Y_COUNT + 2);
			float temp = height / everyHeight;
			// height / everyHeight comes out near 17; when it does, Y_BOTTOM is 16 and the grid
			// spans rows 1 to 16.
			Y_BOTTOM = (int) (temp - 1);

			gridPaint = new Paint();
			gridPaint.setColor(DfthMonitorApplication.getColorRes(R.color.black));
			gridPaint.setStrokeWidth(1);
			linePaint = new Paint();
			linePaint.setColor(DfthMonitorApplication
					.getColorRes(R.color.history_selector));
			linePaint.setStrokeWidth(2);
			linePaint.setStyle(Paint.Style.FILL);
			linePaint.setStrokeJoin(Paint.Join.BEVEL);
			scalePaint = new Paint();
			scalePaint.setColor(Color.BLACK);
			scalePaint.setTextSize(20);
			scalePaint.setAntiAlias(true);
			ssyPaint = new Paint();
			ssyPaint.setColor(DfthMonitorApplication
					.getColorRes(R.color.high_color));
			ssyPaint.setAntiAlias(true);
			ssyPaint.setStrokeWidth(2);
			szyPaint = new Paint();
			szyPaint.setColor(DfthMonitorApplication.getColorRes(R.color.low_color));
			szyPaint.setAntiAlias(true);
			szyPaint.setStrokeWidth(2);
			beatPaint = new Paint();
			beatPaint.setColor(DfthMonitorApplication
					.getColorRes(R.color.beat_color));
			beatPaint.setAntiAlias(true);
			beatPaint.setStrokeWidth(2);
			titlePaint = new Paint();
			titlePaint.setColor(DfthMonitorApplication.getColorRes(R.color.black));
			titlePaint.setAntiAlias(true);
			titlePaint.setTextSize(everyWidth / 2);
			titlePaint.setTextAlign(Paint.Align.LEFT);
			redPaint = new Paint();
			redPaint.setColor(DfthMonitorApplication
					.getColorRes(R.color.nibp_standard_line_color));
			redPaint.setAntiAlias(true);
			redPaint.setStrokeWidth(2);
			redPaint.setTextSize(20);
			// The first drag step is measured from column 1 until a press sets oldX.
			oldX = everyWidth;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			try{
			if (width < 1) {
				initalize();
			}
			// 必须重置一次称当前线条所在位置
			currentLineNumber = currentLineNumber < 0 ? 0
					: currentLineNumber > POINT_COUNT - 1 ? POINT_COUNT - 1 : currentLineNumber;
			canvas.drawColor(DfthMonitorApplication
					.getColorRes(R.color.home_view_back)); // 绘制背景颜色
			drawGrid(canvas, POINT_COUNT);
			drawLine(canvas, currentLineNumber);

			drawScale(canvas);
			// 数据绘制的核心
			currentNumber = currentNumber < 0 ? 0 : currentNumber;
			// The end index is computed before the start is clamped from above. With 20 records
			// and currentNumber 10, endIndex is 20 and currentNumber becomes 8, so the window
			// still holds the last 12 records.
			int endIndex = ascDatas.size() > currentNumber + POINT_COUNT ? currentNumber
					+ POINT_COUNT : ascDatas.size();
			// The start is capped at size minus 12, or 0 when there are fewer than 12 records.
			// With 5 records the window is 0 to 5.
			currentNumber = currentNumber >= (ascDatas.size() - POINT_COUNT) ? (ascDatas
					.size() - POINT_COUNT) >= 0 ? (ascDatas.size() - POINT_COUNT)
					: 0
					: currentNumber;
			List<NIBPStorageData> mDatas = ascDatas.subList(currentNumber, endIndex);
			currentPointCount = mDatas.size();
			if (mDatas.size() != 0) {
				drawValue(canvas, mDatas);
			}
			} catch (Exception e) {
				// Any exception during drawing is printed and the frame is left partly drawn, so
				// the app does not crash from onDraw.
				e.printStackTrace();
			}
		}

		private void drawGrid(Canvas canvas, int numbers) {
			UserManager.getUserManager().getDefaultUser();
			int type = 0;
			// With type 0, redLine is 8. Row Y_BOTTOM minus 15 plus 8 is 7 bands above zero, which
			// is the line labelled 140 in drawScale.
			int redLine = type == 0 ? 11 - 3 : 11;
			for (int i = 1; i <= numbers; i++) {
				// Vertical lines sit at columns 1 to 12, exactly where drawValue places the
				// points.
				canvas.drawLine(everyWidth * i, everyHeight
						* (Y_BOTTOM - Y_COUNT), everyWidth * i, everyHeight
						* Y_BOTTOM, gridPaint);
			}
			for (int i = 0; i <= Y_COUNT; i++) {
				if (i == redLine && !bottom[3]) {
					canvas.drawLine(everyWidth, everyHeight * (Y_BOTTOM - Y_COUNT + i),
							everyWidth * (numbers + 1), everyHeight * (Y_BOTTOM - Y_COUNT + i),
							redPaint);
				} else {
					canvas.drawLine(everyWidth, everyHeight * (Y_BOTTOM - Y_COUNT + i),
							everyWidth * (numbers + 1), everyHeight * (Y_BOTTOM - Y_COUNT + i),
							gridPaint);
				}
				
			}
			if(!bottom[3]){
				if (type == 0) {
					// 10.5 rows below the top of the grid is 4.5 bands above zero, which is value
					// 90 at 20 units per band, matching the "90" label in drawScale.
					canvas.drawLine(everyWidth,  everyHeight * (Y_BOTTOM - Y_COUNT + 10.5f),
							everyWidth * (numbers + 1), everyHeight * (Y_BOTTOM - Y_COUNT + 10.5f),
							redPaint);
				} else {
					canvas.drawLine(everyWidth,  everyHeight * (Y_BOTTOM - Y_COUNT + 8.5f),
							everyWidth * (numbers + 1), everyHeight * (Y_BOTTOM - Y_COUNT + 8.5f),
							redPaint);
				}
			}
		}

		/**
		 * 绘制标题和所在参数
		 * 
		 * @param canvas
		 * @param data
		 */
		private void drawTitleValue(Canvas canvas, NIBPStorageData data) {
			StringBuilder builder = new StringBuilder(
					DfthMonitorApplication.getStringRes(R.string.measuretime));
			builder.append(":");
			String key = builder.toString();
			builder = new StringBuilder(
					DfthMonitorApplication.getStringRes(R.string.ssy_text));
			builder.append(":");
			String key1 = builder.toString();
			builder = new StringBuilder(
					DfthMonitorApplication.getStringRes(R.string.szy_text));
			builder.append(":");
			String key2 = builder.toString();
			builder = new StringBuilder(
					DfthMonitorApplication.getStringRes(R.string.beat_text));
			builder.append(":");
			String key3 = builder.toString();
			// Joins the labels and values with no separators between the pairs. The time is
			// formatted from the record's measuretime as yyyy-MM-dd HH:mm:ss.
			String value = key + MathUtils.getStrTimeByLong(data.getMeasuretime(), "yyyy-MM-dd HH:mm:ss") + key1 + data.getSsy() + key2
					+ data.getSzy() + key3 + data.getBeat();
			// (Y_BOTTOM - Y_COUNT) * everyHeight / 2 puts the baseline halfway down the title row
			// above the grid.
			canvas.drawText(value, everyWidth, (Y_BOTTOM - Y_COUNT)
					* everyHeight / 2, titlePaint);
		}

		/**
		 * 绘制上方的数值
		 * 
		 * @param canvas
		 * @param mDatas
		 */
		private void drawValue(Canvas canvas, List<NIBPStorageData> mDatas) {
			for (int i = 0; i < mDatas.size(); i++) {
				NIBPStorageData data = mDatas.get(i);
				int ssy = data.getSsy();
				int szy = data.getSzy();
				int beat = data.getBeat();
				// A value of 0 stores null, which breaks the connecting line at that column
				// instead of dropping it to zero.
				if (ssy != 0) {
					ssyLocations[i] = drawValue(canvas, ssy, i, TYPE.SSY);
				} else {
					ssyLocations[i] = null;
				}
				if (szy != 0) {
					szyLocations[i] = drawValue(canvas, szy, i, TYPE.SZY);
				} else {
					szyLocations[i] = null;
				}
				if (beat != 0) {
					beatLocations[i] = drawValue(canvas, beat, i, TYPE.BEAT);
				} else {
					beatLocations[i] = null;
				}
			}
			drawValueLine(canvas, mDatas);
		}

		/**
		 * Maps a value to pixels at 20 units per row: with everyHeight 40, a value of 120 sits 240
		 * px above the zero line, in column left + 1. For a hidden series, the returned point
		 * stays at (0, 0) and nothing is drawn; drawValueLine checks the same flag before it uses
		 * that point.
		 */
		private PointF drawValue(Canvas canvas, int value, int left, TYPE type) {
			PointF p = new PointF();
			switch (type) {
			case BEAT:
				if (!bottom[2]) {
					p.y = Y_BOTTOM * everyHeight - value * everyHeight / 20;
					p.x = (left + 1) * everyWidth;
					canvas.drawCircle(p.x, p.y, everyHeight / 7, beatPaint);
				}
				break;
			case SSY:
				if (!bottom[0]) {
					p.y = Y_BOTTOM * everyHeight - value * everyHeight / 20;
					p.x = (left + 1) * everyWidth;
					canvas.drawCircle(p.x, p.y, everyHeight / 7, ssyPaint);
				}
				break;
			case SZY:
				if (!bottom[1]) {
					p.y = Y_BOTTOM * everyHeight - value * everyHeight / 20;
					p.x = (left + 1) * everyWidth;
					canvas.drawCircle(p.x, p.y, everyHeight / 7, szyPaint);
				}
				break;
			}
			return p;
		}

		// 绘制中间线
		private void drawLine(Canvas canvas, int number) {
			// draw a triangle
			Path path = new Path();
			path.moveTo((number + 1) * everyWidth, Y_BOTTOM * everyHeight);
			// cos(60°) and sin(30°) are both 0.5, so the base corners lie half a column to each
			// side and half a row below the apex, which sits on the zero line.
			path.lineTo(
					(float) ((number + 1) * everyWidth - everyWidth
							* Math.cos(Math.PI / 3)),
					(float) (Y_BOTTOM * everyHeight + everyHeight
							* Math.sin(Math.PI / 6)));
			path.lineTo(
					(float) ((number + 1) * everyWidth + everyWidth
							* Math.cos(Math.PI / 3)),
					(float) (Y_BOTTOM * everyHeight + everyHeight
							* Math.sin(Math.PI / 6)));
			path.lineTo((number + 1) * everyWidth, Y_BOTTOM * everyHeight);
			path.close();
			canvas.drawPath(path, linePaint);

			// draw a line which runs though the triangle
			canvas.drawLine(everyWidth * (number + 1), everyHeight
					* (Y_BOTTOM - Y_COUNT), everyWidth * (number + 1),
					everyHeight * Y_BOTTOM, linePaint);
		}

		// 绘制坐标系数值
		private void drawScale(Canvas canvas) {
			UserManager.getUserManager().getDefaultUser();
			int type = 0;
			// Label 7 is 140. It is drawn in red to match the red grid line drawGrid picks with
			// redLine 8.
			int redLine = type == 0 ? 7  : 4;
			for (int i = 0; i <= Y_COUNT; i++) {
				// Labels run 0, 20, … 300, one for each of the 16 horizontal lines.
				String value = i * 20 + "";
				if (i == redLine && !bottom[3]) {
					// Right-aligns the text so it ends 5 px left of the first vertical grid line.
					// Adding half the text size to y roughly centres it on its line.
					int sw = getTextWidth(redPaint, value) + 5;
					canvas.drawText(value, everyWidth - sw,  everyHeight
									* (Y_BOTTOM - i) + redPaint.getTextSize() / 2, redPaint);
				} else {
					int sw = getTextWidth(scalePaint, value) + 5;
					canvas.drawText(value, everyWidth - sw,
							everyHeight * (Y_BOTTOM - i) + scalePaint.getTextSize() / 2, scalePaint);
				}
			}
			if (!bottom[3]) {
				String value;
				int sw;
				if (type == 0) {
					value = "90";
					sw = getTextWidth(redPaint, value) + 5;
					canvas.drawText(value, everyWidth - sw, everyHeight * (Y_BOTTOM - (Y_COUNT - 10.5f)) + redPaint.getTextSize() / 2, redPaint);
				} else {
					value = "130";
					sw = getTextWidth(redPaint, value) + 5;
					canvas.drawText(value, everyWidth - sw, everyHeight * (Y_BOTTOM - (Y_COUNT - 8.5f)) + redPaint.getTextSize() / 2, redPaint);
				}
			}
			
		}

		// 绘制连线
		private void drawValueLine(Canvas canvas, List<NIBPStorageData> datas) {
			// Loops to currentPointCount so that stale entries past the window, left over from a
			// wider earlier window, are never read.
			for (int i = 0; i < currentPointCount - 1; i++) {
				if (!bottom[0]) {
					if (ssyLocations[i] != null && ssyLocations[i + 1] != null) {
						canvas.drawLine(ssyLocations[i].x, ssyLocations[i].y,
								ssyLocations[i + 1].x, ssyLocations[i + 1].y,
								ssyPaint);
					}
				}
				if (!bottom[1]) {
					if (szyLocations[i] != null && szyLocations[i + 1] != null) {
						canvas.drawLine(szyLocations[i].x, szyLocations[i].y,
								szyLocations[i + 1].x, szyLocations[i + 1].y,
								szyPaint);
					}
				}
				if (!bottom[2]) {
					if (beatLocations[i] != null && beatLocations[i + 1] != null) {
						canvas.drawLine(beatLocations[i].x, beatLocations[i].y,
								beatLocations[i + 1].x, beatLocations[i + 1].y,
								beatPaint);
					}
				}
			}
			// The selector may stand past the last record when the window holds fewer than 12
			// records; in that case there are no highlight rings and no title.
			if (currentLineNumber <= currentPointCount - 1) {
				if (!bottom[0]) {
					if (ssyLocations[currentLineNumber] != null) {
						canvas.drawCircle(
								ssyLocations[currentLineNumber].x,
								ssyLocations[currentLineNumber].y, everyWidth / 7,
								linePaint);
					}
				}
				if (!bottom[1]) {
					if (szyLocations[currentLineNumber] != null) {
						canvas.drawCircle(
								szyLocations[currentLineNumber].x,
								szyLocations[currentLineNumber].y, everyWidth / 7,
								linePaint);
					}
				}
				if (!bottom[2]) {
					if (beatLocations[currentLineNumber] != null) {
						canvas.drawCircle(
								beatLocations[currentLineNumber].x,
								beatLocations[currentLineNumber].y, everyWidth / 7,
								linePaint);
					}
				}
				// datas is the visible window here, so the selector column indexes it directly.
				drawTitleValue(canvas, datas.get(currentLineNumber));
			}
		}

		private void isTouchEvent(MotionEvent e) {
			float x = e.getX();
			float y = e.getY();
			// The grid area is the span from column 1 to the right edge, between the top and the
			// zero line of the grid.
			if (x >= everyWidth && x <= width && y >= (Y_BOTTOM - Y_COUNT)
					* everyHeight && y <= Y_BOTTOM * everyHeight) {
				isTouchChart = true;
			}
			// The handle's hit box is the row below the zero line, within two thirds of a column
			// on either side of the selector. A hit turns the selector red until ACTION_UP.
			if (x >= (currentLineNumber + 1) * everyWidth - 2.0f / 3.0f * everyWidth
					&& x <= (currentLineNumber + 1) * everyWidth + 2.0f / 3.0f * everyWidth
					&& y >= Y_BOTTOM * everyHeight && y <= Y_BOTTOM * everyHeight + everyHeight) {
				linePaint.setColor(Color.RED);
				isTouchLine = true;
				invalidate();
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isTouchEvent(event);
				oldX = event.getX();
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				float x = event.getX();
				if (isTouchChart) {
					// Dragging right by half a column shows one record earlier in ascDatas. oldX
					// moves with each step, so a long drag steps repeatedly. onDraw clamps the
					// result.
					if (x - oldX >= everyWidth / 2.0f) {
						currentNumber -= 1;
						oldX = x;
						invalidate();
					}
					if (x - oldX <= -everyWidth / 2.0f) {
						currentNumber += 1;
						oldX = x;
						invalidate();
					}
				}
				if (isTouchLine) {
					// The selector needs a full column of travel per step, so it moves by one
					// column each time the finger crosses a column.
					if (x - oldX >= everyWidth) {
						currentLineNumber += 1;
						oldX = x;
						invalidate();
					}
					if (x - oldX <= -everyWidth) {
						currentLineNumber += -1;
						oldX = x;
						invalidate();
					}
				}
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				isTouchChart = false;
				isTouchLine = false;
				linePaint.setColor(DfthMonitorApplication
						.getColorRes(R.color.history_selector));
				invalidate();
			}
			// Returning true for every event keeps the following MOVE and UP events coming to this
			// view.
			return true;
		}

	}

}
