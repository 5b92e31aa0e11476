/*
 * One row of a device's user list. At construction it inflates binded_device_expanded_item into
 * itself, so callers can look up the account and user_name TextViews by id on this view and fill
 * them, as ExpandedListView does.
 */
package com.elnevan.patient.widget.api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnevan.patient.activity.R;

public class BindedDeviceExpandedListItem extends LinearLayout {

	public BindedDeviceExpandedListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initalize(context);
	}
	
	public BindedDeviceExpandedListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initalize(context);
	}
	
	public BindedDeviceExpandedListItem(Context context) {
		super(context);
		initalize(context);
	}
	
	public void initalize(Context context){
		LayoutInflater inflater = LayoutInflater.from(context);
		RelativeLayout rootView = (RelativeLayout)inflater.inflate(R.layout.binded_device_expanded_item,null);
		addView(rootView);
	}
}
