/*
 * A LinearLayout meant to host a ListView. Its initalize helper inflates axis_view, keeps the
 * ListView found by axis_list_view, and adds the inflated tree. The constructors pass straight to
 * LinearLayout.
 */
package com.elnevan.patient.widget.api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnevan.patient.activity.R;

public class AxisListView extends LinearLayout {
	
	private ListView listView;

	public AxisListView(Context context) {
		super(context);
	}
	
	private void initalize(Context context){
		// Inflating with a null parent leaves the root without layout params, so addView supplies
		// MATCH_PARENT for both width and height.
		LayoutInflater inflater = LayoutInflater.from(context);
		View rootView = inflater.inflate(R.layout.axis_view,null);
		listView = (ListView)rootView.findViewById(R.id.axis_list_view);
		addView(rootView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
	}

	public AxisListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AxisListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
