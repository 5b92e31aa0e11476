/*
 * Base layout for settings rows: it inflates setting_item_layout to fill this view and gives
 * subclasses a content text line plus the text_box container to add their own views into.
 */
package com.elnevan.patient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;

/**
 * 设置申诉公用Layout
 * 
 */
public abstract class PreferenceLayout extends LinearLayout {
	private LinearLayout text_box;
	protected TextView contentTextView;

	public PreferenceLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		View view = LayoutInflater.from(context).inflate(
				R.layout.setting_item_layout, null);
		contentTextView = (TextView) view.findViewById(R.id.seting_content);
		// COMPLEX_UNIT_PX applies the dimen value as raw pixels, so it is not scaled again as sp.
		contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DfthMonitorApplication
				.getDimen(R.dimen.item_small_font));
		text_box = (LinearLayout) view.findViewById(R.id.text_box);

		addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * Both overloads add into text_box, not this layout, so subclass views sit inside the inflated
	 * row.
	 */
	protected void addLayoutView(View v, int w, int y) {
		text_box.addView(v, w, y);
	}

	protected void addLayoutView(View v, LayoutParams params) {
		text_box.addView(v, params);
	}

	protected void setContentText(String str) {
		contentTextView.setText(str);
	}
}
