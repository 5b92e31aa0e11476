/*
 * Single-lead playback strip that reads one window of a stored record from an ECGResultFile and
 * draws it over an ECG grid. posChange and setECGResultFile update the file, first sample or
 * window length and then call load, which fetches the samples, the AD unit and the beat results
 * and redraws. A horizontal drag shifts the first sample, reloads and reports the new position to
 * the WaveChangeListener. A double tap flips a full-screen flag and tells every registered
 * WaveRectChangeListener.
 */
package com.elrinex.tkecg.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.elrinex.mobliemonitor.measure.ecg.ECGStroageResult;
import com.elrinex.tkecg.api.WaveChangeListener;
import com.elrinex.tkecg_h01.api.PosListener;
import com.elrinex.tkecg_h01.ecg.ECGData;
import com.elrinex.tkecg_h01.ecg.ECGLocal;
import com.elrinex.tkecg_h01.ecg.ECGResultFile;
import com.elnevan.patient.measure.ecg.BinMatrix;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-lead ECG playback strip: draws one window of a stored record on the ECG grid (25 mm/s,
 * 10 mm/mV, 50 samples per big box at 250 Hz), follows the progress bar, scrolls with a drag and
 * reports the new position, and toggles full screen on a double tap. Beats with a finding are
 * marked in red above the trace.
 */
public class PlayBackWaveView extends View implements PosListener {

    /**
     * One big grid box covers 50 samples, so the default 750-sample window spans 15 big boxes
     * across the width.
     */
    private static final int SAMPLES_PER_ITEM = 50;

    private ECGResultFile mFile;
    private WaveChangeListener mWaveChangeListener;
    private final List<WaveView.WaveRectChangeListener> mWaveRectChangeListeners =
            new ArrayList<WaveView.WaveRectChangeListener>();

    /** First sample of the shown window and its length in samples. */
    private int mPos = 0;
    /**
     * Window length in samples; posChange replaces it only with a positive value.
     */
    private int mMaxScreen = 750;
    private BinMatrix<Short> mBlock;
    /**
     * Overwritten from the wave data on every load, so it only matters before the first load.
     */
    private float mAdunit = 109.223F;
    private SparseArray<ECGStroageResult> mBeats;
    /** Drag distance not yet turned into whole samples. */
    private float mScrollRest = 0;
    private boolean mFullScreen = false;

    private final Paint mGridPaint = new Paint();
    private final Paint mGridRedPaint = new Paint();
    private final Paint mWavePaint = new Paint();
    private final Paint mMarkPaint = new Paint();
    private final Path mWavePath = new Path();
    private final Path mMarkPath = new Path();
    private final GestureDetector mDetector;

    public PlayBackWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGridPaint.setColor(Color.rgb(247, 200, 200));
        mGridPaint.setAntiAlias(true);
        mGridRedPaint.setColor(Color.RED);
        mGridRedPaint.setAntiAlias(true);
        mWavePaint.setColor(Color.BLACK);
        mWavePaint.setAntiAlias(true);
        mWavePaint.setStyle(Paint.Style.STROKE);
        mWavePaint.setStrokeWidth(2F);
        mMarkPaint.setColor(Color.RED);
        mMarkPaint.setAntiAlias(true);
        mMarkPaint.setStyle(Paint.Style.FILL);
        mDetector = new GestureDetector(context, mGestureListener);
    }

    public void setECGResultFile(ECGResultFile file) {
        mFile = file;
        load();
    }

    public void setWaveChangeListener(WaveChangeListener l) {
        mWaveChangeListener = l;
    }

    /**
     * Adds to the listeners told about full-screen changes.
     */
    public void setWaveRectChangeListener(WaveView.WaveRectChangeListener l) {
        // Listeners are only ever appended; adding the same one twice makes it hear each change
        // twice.
        mWaveRectChangeListeners.add(l);
    }

    /**
     * The progress bar moved: value1 is the window length in samples.
     */
    @Override
    public void posChange(int action, ECGResultFile file, int value1, int value2) {
        // A null file keeps the current one, so a plain position change still reloads.
        if (file != null) {
            mFile = file;
        }
        mPos = action;
        if (value1 > 0) {
            mMaxScreen = value1;
        }
        // load reads both mPos and mMaxScreen, so it must run after both are set.
        load();
    }

    /** Reads the shown window from the file. */
    @SuppressWarnings("unchecked")
    private void load() {
        if (mFile == null) {
            return;
        }
        // Throws ClassCastException if getData returns anything other than ECGData.
        ECGData data = (ECGData) mFile.getData(mPos, mMaxScreen);
        mBlock = (BinMatrix<Short>) data.getWaveData().getLastData();
        mAdunit = data.getWaveData().get_adunit();
        mBeats = mFile.getResult(mPos, mMaxScreen);
        invalidate();
    }

    private int getMaxPos() {
        // Last allowed first sample, so the window ends at the record's end: length 10000 with
        // window 750 gives 9250, and a record shorter than the window gives 0.
        return mFile == null ? 0 : (int) Math.max(0, mFile.Length() - mMaxScreen);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Width per big box: 1500 px over 750/50 = 15 boxes gives 100 px, so each minor line is 20
        // px apart.
        float perItemWidth = width / ((float) mMaxScreen / SAMPLES_PER_ITEM);
        float perLineWidth = perItemWidth / 5F;
        drawGrid(canvas, width, height, perLineWidth);
        if (mBlock == null) {
            return;
        }
        // Pixels per sample, 1500/750 = 2 in the same example.
        float step = (float) width / mMaxScreen;
        float baseline = height / 2F;
        mWavePath.reset();
        // Capped at the loaded columns so a short window near the end draws only the samples it
        // has.
        int count = Math.min(mBlock.col(), mMaxScreen);
        for (int j = 0; j < count; j++) {
            // A null element is drawn on the baseline.
            Short val = mBlock.get_element(0, j);
            float x = j * step;
            // One adunit (1 mV) spans 10 minor lines, as in WaveView.
            float y = baseline - ((val == null ? 0 : val) / mAdunit) * perLineWidth * 10;
            if (j == 0) {
                mWavePath.moveTo(x, y);
            } else {
                mWavePath.lineTo(x, y);
            }
        }
        canvas.drawPath(mWavePath, mWavePaint);
        drawMarks(canvas, step, perLineWidth);
    }

    private void drawGrid(Canvas canvas, int width, int height, float perLineWidth) {
        canvas.drawColor(Color.WHITE);
        // The +1 draws the line at the right edge; every fifth vertical line uses the red paint.
        int number = (int) (width / perLineWidth) + 1;
        for (int i = 0; i < number; i++) {
            float left = i * perLineWidth;
            canvas.drawLine(left, 0, left, height, i % 5 == 0 ? mGridRedPaint : mGridPaint);
        }
        number = (int) (height / perLineWidth) + 1;
        for (int i = 0; i < number; i++) {
            float top = i * perLineWidth;
            // Horizontal big-box lines stay pink but thicker; the width is reset afterwards
            // because the same paint draws the next frame's vertical lines.
            mGridPaint.setStrokeWidth(i % 5 == 0 ? 2F : 1F);
            canvas.drawLine(0, top, width, top, mGridPaint);
        }
        mGridPaint.setStrokeWidth(1F);
    }

    /** A red triangle above each beat whose rhythm is one of the findings of ECGLocal. */
    private void drawMarks(Canvas canvas, float step, float size) {
        if (mBeats == null) {
            return;
        }
        for (int i = 0; i < mBeats.size(); i++) {
            ECGStroageResult beat = mBeats.valueAt(i);
            if (!ECGLocal.mDiseaseList.contains(beat._Rhythm)) {
                continue;
            }
            // Positions are relative to the window start: a peak at mPos+100 with a 2 px step sits
            // at x = 200.
            float x = (beat._Peak - mPos) * step;
            mMarkPath.reset();
            // Triangle pointing down, 2*size wide, from y = size to 2.5*size.
            mMarkPath.moveTo(x - size, size);
            mMarkPath.lineTo(x + size, size);
            mMarkPath.lineTo(x, size * 2.5F);
            mMarkPath.close();
            canvas.drawPath(mMarkPath, mMarkPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDetector.onTouchEvent(event);
        // Always claims the event so the detector sees the whole gesture.
        return true;
    }

    private final GestureDetector.SimpleOnGestureListener mGestureListener =
            new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // Clears leftover fractions from an earlier drag; returning true lets the detector go
            // on to deliver scrolls.
            mScrollRest = 0;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mFile == null || getWidth() <= 0) {
                return false;
            }
            // Dragging left (positive distanceX) moves forward in the record.
            mScrollRest += distanceX * mMaxScreen / getWidth();
            // Only whole samples move the window: at 1500 px and 750 samples, distanceX 3 adds
            // 1.5, giving delta 1 and keeping 0.5.
            int delta = (int) mScrollRest;
            if (delta == 0) {
                return true;
            }
            mScrollRest -= delta;
            // Clamped to 0..getMaxPos; the listener hears only a real change.
            int pos = Math.max(0, Math.min(getMaxPos(), mPos + delta));
            if (pos != mPos) {
                mPos = pos;
                load();
                if (mWaveChangeListener != null) {
                    mWaveChangeListener.waveChange(mPos);
                }
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Only the flag and the listeners change here; resizing is left to them.
            mFullScreen = !mFullScreen;
            for (WaveView.WaveRectChangeListener l : mWaveRectChangeListeners) {
                if (mFullScreen) {
                    l.screenIn();
                } else {
                    l.screenOut();
                }
            }
            return true;
        }
    };
}
