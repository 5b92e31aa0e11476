/*
 * Draws an animated heartbeat trace over a gray grid on white. On the first draw, initalize reads
 * the view size, precomputes the waveform points and sets up the paints. Each onDraw paints the
 * background, grid and trace, then moves rect one grid column to the right. While start has set
 * runner, onDraw schedules a delayed redraw of just that column and wraps rect to the left edge
 * once it passes the width. stop and onDestroy clear runner, so the redraw loop ends.
 */
package com.elnevan.patient.widget.measure.nibp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.elnevan.patient.activity.R;

public class HeartView extends View {

	// 渐变色的起始颜色
	protected static final int START_COLOR = 0xff038EE1;
	// 渐变色的结束颜色
	protected static final int END_COLOR = 0xff016AA9;

	class PointXY {
		float x, y;
	}

	private int width = 0; // 控件的宽
	private int height = 0; // 控件的高
	private PointXY[] points;
	private Paint gridPaint, dataPaint;
	private final int countLine = 18;
	private int everyGrid = 0;
	private final int DELAY_TIME = 90;
	private boolean runner = false;
	private Rect rect = new Rect();

	public HeartView(Context context) {
		super(context);
	}
	
	public HeartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressWarnings("unused")
	private void initalize() {
		width = getWidth();
		height = getHeight();

		initalizePoint();

		rect.left = 0;
		rect.right = width;
		rect.bottom = height;
		rect.top = 0;

		gridPaint = new Paint();
		gridPaint.setColor(Color.GRAY);
		gridPaint.setAlpha(150);

		dataPaint = new Paint();
		dataPaint.setStrokeWidth(2);
		dataPaint.setColor(getResources().getColor(R.color.history_selector));
		dataPaint.setAntiAlias(true);
	}

	/**
	 * 计算心跳波形的各个点
	 */
	private void initalizePoint() {
		// Builds width*2 points whose x grows by 0.5 px per index, so index i sits at x = i/2.
		// Each index range then picks one straight segment (flat, rising or falling) to form the
		// spike. With width 240, count is 80, so indices 0 to 159 (x 0 to 79.5) stay flat on the
		// vertical center.
		float base = height / 2f;
		int count = width / 3;
		points = new PointXY[width * 2];
		for (int i = 0; i < points.length; i++) {
			PointXY point = new PointXY();
			if (i < count * 2) {
				// 第一阶段
				if (i == 0)
					point.x = 0;
				else
					point.x = points[i - 1].x + 0.5f;
				point.y = base;
			} else if (i >= count * 2 && i < width * 18 / 24) {
				// 第二阶段
				point.x = points[i - 1].x + 0.5f;
				// The boundaries compare the index against fractions of width, so a boundary at
				// index k falls at x = k/2. The subtracted tangent term shifts each line so that
				// it crosses the vertical center at the x it names, width/3 here.
				point.y = base - 0.4f
						* (float) (Math.tan(Math.PI / 3) * point.x - Math.tan(Math.PI / 3) * width / 3.0);
			} else if (i >= width * 18 / 24 && i < width * 10 / 12) {
				// 第三阶段
				point.x = points[i - 1].x + 0.5f;
				point.y = base - 0.4f
						* (float) (Math.tan(Math.PI * 2 / 3) * point.x - Math
								.tan(Math.PI * 2 / 3) * 5 * width / 12);
			} else if (i >= width * 10 / 12 && i < width * 22 / 24) {
				// 第4阶段
				point.x = points[i - 1].x + 0.5f;
				point.y = base - 1.6f
						* (float) (Math.tan(Math.PI * 4 / 9) * point.x - Math
								.tan(Math.PI * 4 / 9) * 5 * width / 12);
			} else if (i >= width * 22 / 24 && i < width * 26 / 24) {
				// 第5阶段
				point.x = points[i - 1].x + 0.5f;
				point.y = -1.6f
						* (float) (Math.tan(Math.PI * 5 / 9) * point.x - Math
								.tan(Math.PI * 5 / 9) * width / 2.0) + base;
			} else if (i >= width * 26 / 24 && i < width * 14 / 12) {
				// 第六阶段
				point.x = points[i - 1].x + 0.5f;
				point.y = -1.6f
						* (float) (Math.tan(Math.PI * 4 / 9) * point.x - Math
								.tan(Math.PI * 4 / 9) * 7 * width / 12) + base;
			} else if (i >= width * 14 / 12 && i < width * 30 / 24) {
				// 第七阶段
				point.x = points[i - 1].x + 0.5f;
				point.y = -1.5f
						* (float) (Math.tan(Math.PI / 3) * point.x - Math.tan(Math.PI / 3)
								* 7 * width / 12) + base;
			} else if (i >= width * 30 / 24 && i < width * 4 / 3) {
				// 第八阶段
				point.x = points[i - 1].x + 0.5f;
				point.y = -1.5f
						* (float) (Math.tan(Math.PI * 2 / 3) * point.x - Math
								.tan(Math.PI * 2 / 3) * 2 * width / 3) + base;
		} else {
				// 最后阶段,结尾收眼
				point.x = points[i - 1].x + 0.5f;
				point.y = base;
			}
			points[i] = point;
		}
	}

	/**
	 * 画背景
	 * @param canvas 画板
	 */
	private void drawBackground(Canvas canvas){
		canvas.drawColor(Color.WHITE);
	}
	
	/**
	 * 画网格
	 * @param canvas 画板
	 */
	private void drawGrid(Canvas canvas){
		// everyGrid is set here on every draw. start and onDraw use it as the width of the scan
		// column.
		everyGrid = width / countLine;
		for (int i = 1; i <= countLine + 1; i++) {
			canvas.drawLine(0, everyGrid * i, width, everyGrid * i, gridPaint);
			canvas.drawLine(everyGrid * i, 0, everyGrid * i, height, gridPaint);
		}
	}
	
	/**
	 * 网格扫描线（方式）
	 * @param canvas 画板
	 * @param rect 矩形对象
	 */
	private void drawGrid(Canvas canvas, Rect rect){
		for (int i = 1; i <= countLine + 1; i++) {
			canvas.drawLine(rect.left, everyGrid * i, rect.right, everyGrid * i, gridPaint);
		}
		canvas.drawLine(rect.left, 0, rect.left, height, gridPaint);
		canvas.drawLine(rect.right, 0, rect.right, height, gridPaint);
	}
	
	/**
	 * 画数据
	 * @param canvas 画板
	 */
	private void drawData(Canvas canvas){
		if(points == null || canvas == null){
			return ;
		}
		// Walks the points from the left and stops at the first x beyond rect.right, so the
		// visible trace grows up to the current scan column. A point is skipped while the next y
		// stays within 0.2 of the last drawn y, so a flat run becomes a single line.
		float lastX = points[0].x;
		float lastY =  points[0].y;
		int i;
		for(i=0; i<points.length - 1; i ++){
			if(points[i].x > rect.right){	// 超过视图大小
				break;
			}
			if(points[i+1].y < lastY + 0.2 && points[i+1].y > lastY - 0.2){
				continue;
			}
			canvas.drawLine(lastX, lastY, points[i].x, points[i].y, dataPaint);
			lastX = points[i].x;
			lastY = points[i].y;
		}
		// Joins the last drawn point to the point just before the stopping index.
		canvas.drawLine(lastX, lastY, points[i-1].x, points[i-1].y, dataPaint);
		// The next draw therefore reveals one more column of the waveform.
		rect.left = rect.right;		// 网格不断向右扫描
		rect.right = rect.right + everyGrid;
	}
	
	/************************* 程序入口 ***************************/
	
	public void start() {
		runner = true;
		rect.left = 0;
		rect.right = everyGrid;
		postInvalidate();
	}

	public void stop() {
		runner = false;
		rect.left = 0;
		// A full-width rect lets drawData draw the whole waveform in a single frame.
		rect.right = width;
		postInvalidate();
	}	
	
	@Override
	protected void onDraw(Canvas canvas) {
		// A zero size means initalize has not run yet. It needs a laid-out view to size the points
		// and rect.
		if (width == 0 && height == 0) {
			initalize();
		}
		drawBackground(canvas);		// 画背景
		drawGrid(canvas);			// 画网格
		drawData(canvas);			// 画数据
		if (runner) {
			if(rect.right > width){
				rect.left = 0;
				rect.right = everyGrid;
			}
			// Only the current column is invalidated, once every DELAY_TIME ms, and this drives
			// the scanning animation.
			postInvalidateDelayed(DELAY_TIME, rect.left, 0, rect.right, rect.bottom);
		}
	}

	public boolean isRunner() {
		return runner;
	}

	public void onResume() {
	}

	public void onDestroy() {
		runner = false;
	}

}
