/*
 * Draws a circle sized to the drawable's bounds, either filled or as an outline. ShapeDrawable
 * gives the bounds to CycleShape.onResize, then draws through onDraw. onDraw swaps in this class's
 * mPaint, so the colour, stroke width and style set in the constructor replace the ShapeDrawable's
 * own paint.
 */
package com.elrinex.tkecg_h01.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

public class CycleDrawble extends ShapeDrawable {

    private final Paint mPaint = new Paint();


    public CycleDrawble(int color) {
        setShape(new CycleShape());
        mPaint.setColor(color);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public CycleDrawble(int color, int width) {
        setShape(new CycleShape());
        mPaint.setColor(color);
        mPaint.setStrokeWidth(width);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    private class CycleShape extends Shape {

        private float width;
        private float height;

        public CycleShape() {
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            // The circle is centred at the bounds' middle, and its radius is width/2 minus the
            // stroke width. For example, width 100 and stroke 4 give radius 46. Height does not
            // limit the radius, so a wide, short box crops the circle.
            canvas.drawCircle(width / 2, height / 2, width / 2 - paint.getStrokeWidth(), paint);
        }

        @Override
        protected void onResize(float width, float height) {
            this.width = width;
            this.height = height;
        }

    }

    @Override
    protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
        super.onDraw(shape, canvas, mPaint);
    }
}
