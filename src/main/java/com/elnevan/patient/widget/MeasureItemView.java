/*
 * Abstract GridChangedItemView that only passes both constructors through; NibpItemView extends
 * it.
 */
package com.elnevan.patient.widget;

import android.content.Context;
import android.util.AttributeSet;

public abstract class MeasureItemView extends GridChangedItemView {

	public MeasureItemView(Context context) {
		super(context);
	}

	public MeasureItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
