/*
 * Adds no behaviour to PullToRefreshListView. Its three constructors forward context, attributes
 * and style to the matching superclass constructors.
 */
package com.elnevan.patient.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AdviceListView extends PullToRefreshListView {

    public AdviceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdviceListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AdviceListView(Context context) {
        super(context);
    }

}
