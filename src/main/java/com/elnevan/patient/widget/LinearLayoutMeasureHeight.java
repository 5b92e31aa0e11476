/*
 * Fixes the height of a LinearLayout whose first child is a BaseContainer so that it fits rows of
 * square cells, each one third of the screen width wide.
 */
package com.elnevan.patient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.elnevan.patient.DfthMonitorApplication;

public class LinearLayoutMeasureHeight extends LinearLayout {

	public LinearLayoutMeasureHeight(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The width comes from the widthPixels of DfthMonitorApplication.getHeight(), not from
		// widthMeasureSpec.
		int width = DfthMonitorApplication.getHeight().widthPixels;
		View view = getChildAt(0);
		int childWidth = width / 3;
		// Otherwise the size from super.onMeasure stands.
		if (view instanceof BaseContainer) {
			BaseContainer base = (BaseContainer) view;
			int row = base.getRow();
			int rowAlian = base.getRowAlianWidth();
			// With a 1080 px wide screen, 3 rows and getRowAlianWidth() of 1, the height is 3 *
			// 360 + 4 * 1 = 1084.
			int height = (row * childWidth) + (row + 1) * rowAlian;
			setMeasuredDimension(width, height);
		}
	}
}
