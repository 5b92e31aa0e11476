/*
 * A ScrollView that only sets the home_view_back color as its background when built from code.
 */
package com.elnevan.patient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.elnevan.patient.activity.R;

public class DfthScrollView extends ScrollView {

    public DfthScrollView(Context context) {
        super(context);
        setBackgroundResource(R.color.home_view_back);
    }

    /**
     * The XML constructors leave the background to the layout attributes.
     */
    public DfthScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DfthScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
}
