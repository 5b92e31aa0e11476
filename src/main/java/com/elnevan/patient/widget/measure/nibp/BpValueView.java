/*
 * Tile that shows the live reading as large text with a unit line below it. Before any value and
 * after pause, it shows the placeholder "_ _" and hides the unit. setValue writes the value
 * returned by DfthMonitorApplication.getDefaultUnitValue and shows the unit, while start only
 * shows the unit. onLayout places the two texts on a grid of ninths of the tile.
 */
package com.elnevan.patient.widget.measure.nibp;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.widget.GridItemView;
import com.elnevan.patient.widget.measure.NibpMeasureView;

public class BpValueView extends GridItemView implements NibpMeasureView.MeasureStatusInterface {

    private TextView currentValue;
    private TextView textUnit;
    private String bpUint;

    public BpValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void upDataUI() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void initalize(Context context) {
        this.setBackgroundColor(Color.WHITE);
        // The unit string is read once, at setup.
        bpUint = DfthMonitorApplication.getDefaultUnit();
        currentValue = new TextView(context);
        currentValue.setText("_ _");
        currentValue.setTextSize(60);
        currentValue.setTextColor(DfthMonitorApplication.getColorRes(R.color.history_selector));
        currentValue.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(currentValue);
        textUnit = new TextView(context);
        textUnit.setTextSize(20);
        textUnit.setTextColor(DfthMonitorApplication.getColorRes(R.color.history_selector));
        textUnit.setText(bpUint);
        textUnit.setVisibility(View.INVISIBLE);
        textUnit.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(textUnit);
        this.postInvalidate();

    }

    /**
     * 量值变化
     *
     * @param cur_press
     */
    @Override
    public void setValue(short cur_press) {
        // Only currentValue is null-checked, since initalize creates both text views together.
        if (currentValue != null) {
            currentValue.setText(DfthMonitorApplication.getDefaultUnitValue(cur_press));
            textUnit.setVisibility(View.VISIBLE);
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Each child is measured with this view's own specs as they stand.
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // These are integer divisions. For height 460, everyHeight is 51, and the laid-out width
        // of 9 * everyWidth can fall up to 8 px short of the view width.
        int everyHeight = this.getHeight() / 9;
        int everyWidth = this.getWidth() / 9;
        int top = 0;
        View child;
        for (int i = 0; i < this.getChildCount(); i++) {
            child = this.getChildAt(i);
            // The value text starts one row down, and the next child starts 4.8 rows lower. The
            // compound assignment truncates to int, so 51 + 244.8 gives 295.
            if (i == 0) {
                top = everyHeight;
                child.layout(0, top, everyWidth * 9, top + getMeasuredHeight());
                top += everyHeight * 4.8f;
            } else {
                child.layout(0, top, everyWidth * 9, child.getMeasuredHeight());
            }
        }
        postInvalidate();
    }

    @Override
    public void pause() {
        if (currentValue != null) {
            currentValue.setText("_ _");
        }
        // Undoes setValue: the placeholder text comes back and the unit is hidden.
        if (textUnit != null && textUnit.getVisibility() == View.VISIBLE) {
            textUnit.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onClickEvent(View view) {

    }

    @Override
    public void start() {
        textUnit.setVisibility(View.VISIBLE);
    }
}
