package com.elrinex.tkecg.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.elrinex.mobliemonitor.measure.ecg.ECGStroageResult;
import com.elrinex.tkecg_h01.api.PosListener;
import com.elrinex.tkecg_h01.ecg.ECGResultFile;
import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;

/**
 * Heart-rate trend of a whole record (beats' rates over their sample positions) with a band
 * marking the window the playback shows. Rates of 0 (not yet measured) and 300 or more are left
 * out, as in the result statistics.
 */
public class HeartChartView extends View implements PosListener {

    private int[] mPeaks = new int[0];
    private int[] mRates = new int[0];
    private long mLength = 0;
    private int mMinRate = 40;
    private int mMaxRate = 160;

    private int mPos = 0;
    private int mMaxScreen = 750;
    /** Rate of the beat at the shown position, 0 when none. */
    private int mCurrentHr = 0;

    private final Paint mLinePaint = new Paint();
    private final Paint mAxisPaint = new Paint();
    private final Paint mBandPaint = new Paint();
    private final Path mPath = new Path();

    public HeartChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setColor(DfthMonitorApplication.getColorRes(R.color.history_details_heart_line));
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(2F);
        mAxisPaint.setColor(DfthMonitorApplication.getColorRes(R.color.history_details_heart));
        mAxisPaint.setAntiAlias(true);
        mAxisPaint.setStrokeWidth(1F);
        mBandPaint.setColor(DfthMonitorApplication.getColorRes(R.color.history_details_heart_cycle));
        mBandPaint.setAntiAlias(true);
        mBandPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Reads the rate series from the file's stored beats.
     */
    public void setFile(ECGResultFile file) {
        mLength = file == null ? 0 : file.Length();
        ECGStroageResult[] beats = file == null ? null : file.getLocal().getFile();
        // The first pass counts the kept beats so that the arrays are exactly that size.
        int n = 0;
        if (beats != null) {
            for (ECGStroageResult b : beats) {
                if (b._hr > 0 && b._hr < 300) {
                    n++;
                }
            }
        }
        mPeaks = new int[n];
        mRates = new int[n];
        int min = Integer.MAX_VALUE;
        int max = 0;
        int i = 0;
        if (beats != null) {
            for (ECGStroageResult b : beats) {
                if (b._hr > 0 && b._hr < 300) {
                    mPeaks[i] = b._Peak;
                    mRates[i] = b._hr;
                    min = Math.min(min, b._hr);
                    max = Math.max(max, b._hr);
                    i++;
                }
            }
        }
        // The scale always shows 40..160 and widens in steps of 20 to take every rate.
        mMinRate = n == 0 ? 40 : Math.min(40, (min - 10) / 20 * 20);
        // Rounds up to a multiple of 20, at least 10 above the highest rate: 171 gives 200 / 20 *
        // 20 = 200, and 150 keeps 160.
        mMaxRate = n == 0 ? 160 : Math.max(160, (max + 29) / 20 * 20);
        if (mMinRate < 0) {
            mMinRate = 0;
        }
        invalidate();
    }

    /**
     * In full screen the chart gives its room to the wave; otherwise it is shown.
     */
    public void setFullScreen(boolean full) {
        setVisibility(full ? View.GONE : View.VISIBLE);
    }

    /**
     * The progress bar moved: action is the first shown sample, value1 the window length and
     * value2 the index of the beat at that position.
     */
    @Override
    public void posChange(int action, ECGResultFile file, int value1, int value2) {
        mPos = action;
        if (value1 > 0) {
            mMaxScreen = value1;
        }
        ECGStroageResult[] beats = file == null ? null : file.getLocal().getFile();
        // A beat index outside the stored beats shows no marker instead of throwing.
        mCurrentHr = beats != null && value2 >= 0 && value2 < beats.length ? beats[value2]._hr : 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        mAxisPaint.setTextSize(height / 8F);
        // The left margin fits a three-digit rate label plus 8 px.
        float left = mAxisPaint.measureText("000") + 8;
        float top = height / 10F;
        float bottom = height - height / 10F;
        float chartWidth = width - left - 4;
        // The range is at least 120 (40 to 160) and is a float, so the divisions below never
        // divide by 0 and keep their fractions.
        float range = mMaxRate - mMinRate;

        // Rate lines every 20 bpm (40 when the scale is wide), labelled on the left.
        int tick = range > 160 ? 40 : 20;
        for (int r = mMinRate; r <= mMaxRate; r += tick) {
            float y = bottom - (r - mMinRate) / range * (bottom - top);
            canvas.drawLine(left, y, width, y, mAxisPaint);
            canvas.drawText(String.valueOf(r), 2, y + mAxisPaint.getTextSize() / 3, mAxisPaint);
        }
        if (mLength <= 0) {
            return;
        }
        // Samples to pixels over the whole record: 75000 samples on 600 px is 0.008 px per sample.
        float scale = chartWidth / mLength;

        // Shown window
        float bandLeft = left + mPos * scale;
        // Clipped at the record's end. The band is drawn at least 2 px wide so a short window
        // stays visible.
        float bandRight = left + Math.min(mLength, mPos + mMaxScreen) * scale;
        canvas.drawRect(bandLeft, top, Math.max(bandRight, bandLeft + 2), bottom, mBandPaint);

        mPath.reset();
        for (int i = 0; i < mPeaks.length; i++) {
            float x = left + mPeaks[i] * scale;
            float y = bottom - (mRates[i] - mMinRate) / range * (bottom - top);
            if (i == 0) {
                mPath.moveTo(x, y);
            } else {
                mPath.lineTo(x, y);
            }
        }
        canvas.drawPath(mPath, mLinePaint);

        if (mCurrentHr > 0) {
            float y = bottom - (mCurrentHr - mMinRate) / range * (bottom - top);
            // The marker sits at the middle of the shown window, at the current beat's rate.
            canvas.drawCircle((bandLeft + bandRight) / 2, y, height / 30F + 2, mLinePaint);
        }
    }
}
