/*
 * Draws a volume meter as a stack of white bars with slanted right edges, rising from the lower
 * left. setVoiceSize stores the level and requests a redraw, and onDraw paints one bar more than
 * the level.
 */
package com.elnevan.patient.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class VoiceSize extends View {

	private final Paint mPaint = new Paint();

	private int mCurrentSize = 0;

	public VoiceSize(Context context, AttributeSet attrs) {
		super(context, attrs);

		mPaint.setColor(Color.WHITE);
		mPaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Level n draws n+1 bars, bar 0 included; a negative level draws none.
		for (int i = mCurrentSize; i >= 0; i--) {
			drawXY(canvas, i);
		}
	}

	public void setVoiceSize(int size) {
		mCurrentSize = size;
		invalidate();
	}

	private void drawXY(Canvas canvas, int xy) {

		// getHeight()*2/3 is integer division done before dividing by 9.0f, so a 90-pixel-high
		// view gives 60/9, about 6.67 pixels per bar.
		float everyHeight = getHeight() * 2 / 3 / 9.0f;

		float left = getWidth() / 4.0f;

		// 1.1344640137963142 rad = 65 degrees
		float width = (float) (everyHeight / Math.tan(1.1344640137963142));

		// A bar's top edge ends everyHeight/tan 65° further right than its bottom edge, which
		// gives the slanted right side.
		float x = (float) (left + ((xy / 2.0f) + xy + 1) * everyHeight / Math.tan(1.1344640137963142));

		float xRight = (float) (left + ((xy / 2.0f) + xy) * everyHeight / Math.tan(1.1344640137963142));

		// Each bar is everyHeight tall and starts 1.5 bar heights above the previous one, leaving
		// half a bar of gap; bar 0 sits a quarter of the view's width above the bottom.
		float y = getHeight() - (((xy / 2.0f) + xy) * everyHeight + left);

		Path path = new Path();

		path.moveTo(0, y);
		path.lineTo(0, y - everyHeight);
		path.lineTo(x, y - everyHeight);
		path.lineTo(xRight, y);
		path.close();

		canvas.drawPath(path, mPaint);

	}
}
