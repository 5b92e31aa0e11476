/*
 * Builds a vertical, scrollable list with one BindedDevice row for each DeviceModel given to the
 * list constructor. The other constructors leave the list null and produce an empty scroll area on
 * the background colour.
 */
package com.elnevan.patient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.device.DeviceModel;
import com.elnevan.patient.widget.api.BindedDevice;

import java.util.List;

public class BindedDeviceView extends LinearLayout {

	private List<DeviceModel> list_device;
	private ScrollView scrollView;
	private LinearLayout content_frame;
	
	public BindedDeviceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initalize(context);
	}

	public BindedDeviceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initalize(context);
	}

	public BindedDeviceView(Context context) {
		super(context);
		initalize(context);
	}
	
	public BindedDeviceView(Context context,List<DeviceModel> list_device) {
		super(context);
		// The list must be assigned before initalize runs, because rows are built only there.
		this.list_device=list_device;
		initalize(context);
	}
	
	/**
	 * Each call builds and adds a new ScrollView and content frame, so a second call adds a second
	 * list below the first.
	 */
	public void initalize(Context context){
		scrollView=new ScrollView(context);
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		scrollView.setBackgroundResource(R.color.background_color);
		scrollView.setScrollBarStyle(ScrollView.SCROLLBARS_INSIDE_OVERLAY);
		
		content_frame=new LinearLayout(context);
		content_frame.setOrientation(LinearLayout.VERTICAL);
		content_frame.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		content_frame.setBackgroundResource(R.color.background_color);
		// A null list skips the loop. A row whose construction throws is logged and skipped, so
		// the remaining devices still appear.
		for(int i=0;list_device!=null&&i<list_device.size();i++)
		{
			BindedDevice title;
			try {
				DeviceModel device=list_device.get(i);
				title = new BindedDevice(context, device);
				content_frame.addView(title);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		scrollView.addView(content_frame);
		this.addView(scrollView);
	}
}
