/*
 * Tile that hosts a HeartView animation stretched over its whole area. start and setValue start
 * the animation if it isn't already running, and pause stops it. onResume and onDestroy pass the
 * host's lifecycle calls on to the animation.
 */
package com.elnevan.patient.widget.measure.nibp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.elnevan.patient.widget.GridItemView;
import com.elnevan.patient.widget.measure.NibpMeasureView;

public class BpHeartView extends GridItemView implements NibpMeasureView.MeasureStatusInterface {
    private HeartView heartRateView;

    public BpHeartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initalize(Context context) {
        this.setBackgroundColor(GridItemView.BLUE);
        heartRateView = new HeartView(context);
        this.addView(heartRateView);
        this.postInvalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each child is laid out over the tile's full width and height.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, 0, getWidth(), getHeight());
        }
        postInvalidate();
    }

    @Override
    public void setValue(short data) {
        // isRunner is checked first so that a stream of values doesn't restart an animation that
        // is already running.
        if (!heartRateView.isRunner()) {
            heartRateView.start();
        }
    }

    @Override
    public void pause() {
        heartRateView.stop();
    }

    @Override
    protected void onClickEvent(View view) {

    }

    public void onResume() {
        // The null checks cover calls made before initalize has created the animation.
        if (heartRateView != null) {
            heartRateView.onResume();
        }
    }

    public void onDestroy() {
        if (heartRateView != null) {
            heartRateView.onDestroy();
        }
    }

    @Override
    public void start() {
        if (!heartRateView.isRunner()) {
            heartRateView.start();
        }
    }
}
