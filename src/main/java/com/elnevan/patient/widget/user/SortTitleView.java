/*
 * Shows a horizontal row of four text labels, inflated from sort_title and named by four string
 * attributes. A caller marks the current sort by passing a position to setHighLight, which colours
 * one of the first three labels green and resets the other two to the main font colour.
 */
package com.elnevan.patient.widget.user;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;

public class SortTitleView extends LinearLayout {

    private TextView mSort1;
    private TextView mSort2;
    private TextView mSort3;
    private TextView mSort4;

    public SortTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.sort_title, this, true);
        mSort1 = (TextView) findViewById(R.id.sort_1);
        mSort2 = (TextView) findViewById(R.id.sort_2);
        mSort3 = (TextView) findViewById(R.id.sort_3);
        mSort4 = (TextView) findViewById(R.id.sort_4);
        // Indexes 0 to 3 of the sort_title styleable map in order to the four labels; an unset
        // attribute gives null, which is passed to setText as is.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.sort_title);
        mSort1.setText(array.getString(0));
        mSort2.setText(array.getString(1));
        mSort3.setText(array.getString(2));
        mSort4.setText(array.getString(3));
        array.recycle();
    }

    /**
     * Position 0 highlights the first label and 1 the second; every other value, including 3 and
     * negatives, highlights the third. Only the first three labels are recoloured, so the fourth
     * keeps whatever colour it has.
     */
    public void setHighLight(int position){
        if (position == 0){
            mSort1.setTextColor(DfthMonitorApplication.getColorRes(R.color.google_green));
            mSort2.setTextColor(DfthMonitorApplication.getColorRes(R.color.main_font_color));
            mSort3.setTextColor(DfthMonitorApplication.getColorRes(R.color.main_font_color));
        } else if (position == 1){
            mSort1.setTextColor(DfthMonitorApplication.getColorRes(R.color.main_font_color));
            mSort2.setTextColor(DfthMonitorApplication.getColorRes(R.color.google_green));
            mSort3.setTextColor(DfthMonitorApplication.getColorRes(R.color.main_font_color));
        } else {
            mSort1.setTextColor(DfthMonitorApplication.getColorRes(R.color.main_font_color));
            mSort2.setTextColor(DfthMonitorApplication.getColorRes(R.color.main_font_color));
            mSort3.setTextColor(DfthMonitorApplication.getColorRes(R.color.google_green));
        }
    }
}
