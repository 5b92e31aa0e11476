package com.elnevan.patient.widget.history;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Legend under the NIBP charts: one entry per series (a colour bar and its label). Once a listener
 * is set, tapping an entry switches that series off or on again and tells the listener.
 */
public class ChartBottomView extends LinearLayout implements View.OnClickListener {

    /** Tag of each entry: its index in the arrays, and true while the series is hidden. */
    public static class ViewHolder {
        public int id;
        public boolean status;
    }

    private ChartView.BottomViewChangeListener listener;

    /**
     * colorIds and textIds are colour and string resources, one pair per entry, in the order the
     * chart numbers its series.
     */
    public ChartBottomView(Context context, int[] colorIds, int[] textIds) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Sizes below are in dp: a 20 x 3 dp colour bar with a 5 dp gap before its label.
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < colorIds.length; i++) {
            LinearLayout entry = new LinearLayout(context);
            entry.setGravity(Gravity.CENTER);
            View color = new View(context);
            color.setBackgroundColor(getResources().getColor(colorIds[i]));
            LayoutParams colorParams = new LayoutParams((int) (20 * density), (int) (3 * density));
            colorParams.rightMargin = (int) (5 * density);
            entry.addView(color, colorParams);
            TextView label = new TextView(context);
            label.setText(textIds[i]);
            entry.addView(label);

            ViewHolder holder = new ViewHolder();
            // The index lets the listener map the entry back to its series, so colorIds and
            // textIds must follow the chart's series order.
            holder.id = i;
            entry.setTag(holder);
            entry.setOnClickListener(this);
            // Zero width with weight 1 gives every entry an equal share of the row.
            addView(entry, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setBottomViewChangeListener(ChartView.BottomViewChangeListener l) {
        this.listener = l;
    }

    @Override
    public void onClick(View v) {
        // A chart without a listener (the bar chart) cannot hide series, so its legend stays put.
        if (listener == null) {
            return;
        }
        ViewHolder holder = (ViewHolder) v.getTag();
        // status starts false (shown), so the first tap hides the series and the next shows it
        // again.
        holder.status = !holder.status;
        // A hidden series is shown faded in the legend.
        v.setAlpha(holder.status ? 0.3f : 1f);
        // The tag is already flipped, so the listener reads the new state from it.
        listener.change(v);
    }
}
