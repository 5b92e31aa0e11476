/*
 * Draws a ring of eight dots for a loading indicator, sized to the drawable's bounds, in a colour
 * taken from the app resources. draw ignores the paint passed in and uses the outer mPaint,
 * changing its alpha for each dot.
 */
package com.elrinex.tkecg_h01.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;

public class ProgressBarDrawable extends ShapeDrawable {

    private final Paint mPaint = new Paint();

    public ProgressBarDrawable() {
        setShape(new ProgressBarShape());
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(DfthMonitorApplication.getColorRes(R.color.loading_dialog_cycle_color));
    }

    private class ProgressBarShape extends Shape {

        private float mWidth;
        private float mHeight;

        @Override
        public void draw(Canvas canvas, Paint paint) {
            // The dots have radius 10 and sit on a ring of radius (mWidth - 20) / 2, so the outer
            // dots just reach the side edges. For example, width 100 gives ring radius 40, and the
            // dots then extend 50 from the centre.
            float width = mWidth - 20;
            float width_2 = width / 2;

            float center_x = mWidth / 2;
            float center_y = mHeight / 2;
            float[] points;
            // 8 dots around the circle, each one more opaque than the last
            for (int i = 0; i < 360; i += 45) {
                points = getXY(i, width_2, center_x, center_y);
                // The alpha steps through 32, 64 and so on as i/45 + 1 grows. The last step, 8 *
                // 32 = 256, is clamped to 255, so the dot at 315 degrees is fully opaque.
                mPaint.setAlpha((i / 45 + 1) * 32 >= 255 ? 255 : (i / 45 + 1) * 32);
                canvas.drawCircle(points[0], points[1], 10, mPaint);
            }
        }
        private float[] getXY(int degree, float r,float ox,float oy) {
            float[] xy = new float[2];
            // Degrees are converted to radians here. Because the canvas y axis points down,
            // increasing angles run clockwise on screen.
            float x = (float) (r * Math.cos(degree * Math.PI / 180) + ox);
            float y = (float) (r * Math.sin(degree * Math.PI / 180) + oy);
            xy[0] = x;
            xy[1] = y;
            return xy;
        }

        @Override
        protected void onResize(float width, float height) {
            mHeight = height;
            mWidth = width;
        }
    }

    @Override
    protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
        super.onDraw(shape, canvas, paint);
    }
}
