/*
 * Draws a heart index as a labelled ring: a thin full circle, a thicker arc whose sweep is
 * proportional to the index out of 2000, and the number in the middle. setHeartIndex converts the
 * value to degrees and requests a redraw. onDraw then grows the arc by four degrees every 20 ms by
 * re-posting invalidations, showing an interpolated number until the arc reaches its target, and
 * then the exact value.
 */
package com.elrinex.tkecg.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.DisplayUtils;

/**
 * 绘制心脏指数状态
 */
public class HeartIndexView extends View{

    /**
     * Arc sweep in degrees drawn so far; it is set to zero only in the constructor, so a later,
     * larger index animates on from where the previous one stopped.
     */
    private int mCurrent;
    private int mIndex;
    private int mHeartIndex;
    
    /**
     * Full-scale index value that maps to a complete 360-degree ring.
     */
    private final static int TOTAL = 2000;
    
    private final Paint mTextPaint = new Paint();
    private final Paint mCirclePaint = new Paint();
    
    private final String mName = DfthMonitorApplication.getStringRes(R.string.heart_index);
    
    private RectF rectf = new RectF();

    public HeartIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCurrent = 0;
        mTextPaint.setColor(DfthMonitorApplication.getColorRes(R.color.result_cycle_content));
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStrokeWidth(1);
        mCirclePaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        mTextPaint.setTextSize(height / 8);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(mName, width / 2, DisplayUtils.getTextHeight(mTextPaint, height / 2),
                mTextPaint);
        mTextPaint.setTextSize(height / 3);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(5);
        mCirclePaint.setColor(DfthMonitorApplication.getColorRes(R.color.result_cycle_inner_color));
        canvas.drawCircle(width / 2, height / 2, height / 2 - 5, mCirclePaint);
        mCirclePaint.setStrokeWidth(9);
        mCirclePaint.setColor(DfthMonitorApplication.getColorRes(R.color.result_cycle_extern_color));
        // The bounds form a square of side height - 10, centred horizontally, so the arc lies on
        // the same radius as the circle drawn above.
        rectf.left = width / 2 - (height / 2 - 5);
        rectf.right = width / 2 + height / 2 - 5;
        rectf.top = 5;
        rectf.bottom = height - 5;
        // The +1 keeps a sliver of arc visible at zero; the sweep starts at 0 degrees, the three
        // o'clock position, and runs clockwise.
        canvas.drawArc(rectf, 0, mCurrent + 1, false, mCirclePaint);
        if (mCurrent < mIndex) {
            // animated value: current arc angle scaled back to the index range
            String text = String.valueOf((int) (mCurrent * 5.5555555F));
            canvas.drawText(text, width / 2,
                    DisplayUtils.getTextHeight(mTextPaint, height), mTextPaint);
            // Advancing 4 degrees every 20 ms, a full ring takes about 90 frames, roughly 1.8 s;
            // the last step may pass the target, and the else branch then clamps it.
            mCurrent += 4;
            postInvalidateDelayed(20);
        } 
        else {
            // Snapping to the target also covers a smaller new index, which jumps straight there
            // without animating down.
            mCurrent = mIndex;
            canvas.drawText(String.valueOf(mHeartIndex), width / 2, DisplayUtils.getTextHeight(mTextPaint, height),
                    mTextPaint);
        }
    }
    
    public void setHeartIndex(int l)
    {
        mHeartIndex = l;
        // Example: 1000 becomes 1000 / 2000 * 360 = 180 degrees; the float division keeps values
        // below 2000 from truncating to zero, and values above 2000 give more than a full turn.
        mIndex = (int)(mHeartIndex / (float)TOTAL * 360);
        this.postInvalidate();
    }
}
