/*
 * Shows a vertical, scrollable stack of NotificationListItem rows, one for each Ad in the list.
 * initalize wraps a vertical content_frame in a ScrollView, fills it through updateView and adds
 * it to this layout; setList swaps in a new list and rebuilds the rows in place.
 */
package com.elnevan.patient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.notification.Ad;

import java.util.List;

public class NotificationListView extends LinearLayout {
	
	private ScrollView scrollView;
	private List<Ad> list;
	private LinearLayout content_frame;
	/**
	 * Holds only the most recently created row, because each loop pass overwrites it.
	 */
	private NotificationListItem item;

	public NotificationListView(Context context) {
		super(context);
		initalize(context);
	}

	public NotificationListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initalize(context);
	}
	
	public NotificationListView(Context context,List<Ad> list) {
		super(context);
		this.list = list;
		initalize(context);
	}

	public void initalize(Context context) {
		//初始化滚动
		scrollView = new ScrollView(context);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		scrollView.setLayoutParams(layoutParams);
		scrollView.setBackgroundResource(R.color.background_color);
		scrollView.setScrollBarStyle(1);
		
		//初始化内容框架
		content_frame = new LinearLayout(context);
		content_frame.setOrientation(LinearLayout.VERTICAL);
		LayoutParams layoutParams2 = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		content_frame.setLayoutParams(layoutParams2);
		content_frame.setBackgroundResource(R.color.background_color);
		
		updateView();
		
		scrollView.addView(content_frame);
		addView(scrollView);
	}

	private void updateView() {
		
		// Clearing first keeps repeated setList calls from stacking old rows; a null list leaves
		// the frame empty.
		content_frame.removeAllViews();
		for (int i = 0; list != null && i < list.size(); i++) {
			Ad n = list.get(i);
			item = new NotificationListItem(getContext(), n);
			content_frame.addView(item);

		}
	}
	
	/**
	 * Rebuilds every row from the new list rather than comparing it with the old one.
	 */
	public void setList(List<Ad> list) {
		this.list = list;
		updateView();
	}
}
