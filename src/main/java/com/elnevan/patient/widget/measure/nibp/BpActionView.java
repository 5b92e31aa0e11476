/*
 * Measurement control tile that switches between a start image with start text and a stop image
 * with pause text. start and setValue both switch it to stop, and pause switches it back.
 * forbidden swaps in a gray, non-clickable look with its own image and text, and can restore the
 * normal start look. Its click handler does nothing, so clicks must be handled elsewhere.
 */
package com.elnevan.patient.widget.measure.nibp;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.widget.GridChangedItemView;
import com.elnevan.patient.widget.measure.NibpMeasureView;

public class BpActionView extends GridChangedItemView implements NibpMeasureView.MeasureStatusInterface {

    public BpActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors turn off the inherited click animation.
        setNeedClickAnimation(false);
    }

    public BpActionView(Context context) {
        super(context);
        setNeedClickAnimation(false);
    }

    @Override
    protected void initalize(Context context) {
        // The background is set before the superclass setup, and the inherited image and textview
        // are used only after super.initalize returns.
        this.setBackgroundColor(Color.WHITE);
        super.initalize(context);

        image.setImageResource(R.drawable.nibp_start);
        textview.setTextSize(SMALL_FONT);
        textview.setTextColor(Color.BLACK);
        textview.setText(DfthMonitorApplication.getStringRes(R.string.start_bp));
        postInvalidate();
    }

    @Override
    public void setValue(short data) {
        // Any incoming value, whatever its number, switches to the stop state, the same as start.
        image.setImageResource(R.drawable.nibp_stop);
        textview.setText(DfthMonitorApplication.getStringRes(R.string.pause_bp));
    }

    public void pause() {
        image.setImageResource(R.drawable.nibp_start);
        textview.setText(DfthMonitorApplication.getStringRes(R.string.start_bp));
    }

    @Override
    protected void onClickEvent(View view) {
    }

    @Override
    public void start() {
        image.setImageResource(R.drawable.nibp_stop);
        textview.setText(DfthMonitorApplication.getStringRes(R.string.pause_bp));
    }

    public void forbidden(boolean b) {
        // Acts only when the request changes the state. Passing true to a clickable view disables
        // it, and passing false to a non-clickable view enables it. Repeating the current state
        // does nothing, which leaves the text and image untouched.
        if (b == isClickable()) {
            if (b) {
                setClickable(false);
                this.setBackgroundColor(0xffeeefef);
                textview.setText(DfthMonitorApplication.getStringRes(R.string.start_auto_bp));
                image.setImageResource(R.drawable.measure_nibp_forbidden);
            } else {
                setClickable(true);
                this.setBackgroundColor(Color.WHITE);
                textview.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nibp_start);
                textview.setText(DfthMonitorApplication.getStringRes(R.string.start_bp));
            }
        }
    }
}
