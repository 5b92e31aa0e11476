/*
 * Shows one paired device as a card, inflated from binded_device_item. The DeviceModel given to
 * the constructor fills a set of SettingsItem rows and an ExpandedListView of the device's users.
 * Tapping the user-count row toggles that list and flips its arrow. When the tapped row belongs to
 * the last card inside an enclosing ScrollView, a message to the handler scrolls down by the
 * list's measured height. The device field must be set before initalize runs, because initalize
 * reads it at once.
 */
package com.elnevan.patient.widget.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.MathUtils;
import com.elnevan.patient.device.DeviceModel;

public class BindedDevice extends LinearLayout implements View.OnClickListener{
	
	private DeviceModel device;
	private RelativeLayout layout;
	private SettingsItem isBinded;
	private SettingsItem model;
	private SettingsItem version;
	private SettingsItem macAddress;
	private TextView userNum;
	private ExpandedListView userList;
	private LinearLayout rootView;
	private SettingsItem time;
	
	// Scrolls the enclosing ScrollView down by the height of the expanded user list
	private final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		    // msg.obj is the two-element array built in onClick: index 0 is the ScrollView, and
		    // index 1 is the list whose measured height sets the scroll distance.
		    View[] views = (View[])msg.obj;
		    ScrollView s = (ScrollView) views[0];
		    View v = views[1];
			s.scrollBy(0, v.getMeasuredHeight());
		}
	};

	public BindedDevice(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initalize(context);
	}
	
	public BindedDevice(Context context, AttributeSet attrs) {
		super(context, attrs);
		initalize(context);
	}
	
	public BindedDevice(Context context) {
		super(context);
		initalize(context);
	}
	
	public BindedDevice(Context context, DeviceModel device) {
		super(context);
		this.device = device;
		initalize(context);
	}
	
	public void initalize(Context context){
		LayoutInflater inflater = LayoutInflater.from(context);
		rootView = (LinearLayout)inflater.inflate(R.layout.binded_device_item, null);
		layout = (RelativeLayout)rootView.findViewById(R.id.device_user_num);
		// The user-count row is the click target that expands and collapses the user list.
		layout.setOnClickListener(this);
		isBinded = (SettingsItem)rootView.findViewById(R.id.device_title);
		model = (SettingsItem)rootView.findViewById(R.id.device_model);
		version=(SettingsItem)rootView.findViewById(R.id.device_version);
		macAddress=(SettingsItem)rootView.findViewById(R.id.device_mac_address);
		time=(SettingsItem)rootView.findViewById(R.id.device_time);
		userNum=(TextView)rootView.findViewById(R.id.device_user_num_1);
		userList = (ExpandedListView)rootView.findViewById(R.id.expanded_listview);
		// Only a value of exactly 10 shows the checked state; every other value shows unchecked,
		// drawn with the image type device_title was configured with.
		if(device.isBinded()==10){
			isBinded.setSettingsItemChecked(true);
		}else{
			isBinded.setSettingsItemChecked(false);
		}
		isBinded.setText(device.getDeviceName());
		model.setCheckText(device.getModel());
		// For the device whose name equals the ecg_name string, the version comes from the default
		// shared preferences key ecg_machine_version, with a fixed fallback, not from the model.
		if(device.getDeviceName().equals(DfthMonitorApplication.getStringRes(R.string.ecg_name))){
			version.setCheckText(DfthMonitorApplication.getDefaultPreferences().getString("ecg_machine_version", "V1.0.0"));
		}else{
			version.setCheckText(device.getVersion());
		}
		macAddress.setCheckText(device.getMacAddress());
		// The count and the expanded list read the same user list, so they agree when built; an
		// empty list shows 0 and adds no rows.
		userNum.setText(String.valueOf(device.getUserList().size()));
		userList.setList(device.getUserList());
		time.setCheckText(MathUtils.getDeadLineTime(device.getTime()));
		addView(rootView);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.device_title:
			SettingsItem item = (SettingsItem)rootView.findViewById(R.id.device_title);
			ImageView image = (ImageView)item.findViewById(R.id.settings_item_check_image);
			break;
		case R.id.device_user_num:
			RelativeLayout item1 = (RelativeLayout)rootView.findViewById(R.id.device_user_num);
			ImageView image1 = (ImageView)item1.findViewById(R.id.settings_item_check_image);
			ExpandedListView list = (ExpandedListView)rootView.findViewById(R.id.expanded_listview);
			// Visibility is the toggle state: GONE expands and shows arrow_up, VISIBLE collapses
			// and shows arrow_down, and INVISIBLE matches neither branch, so nothing happens.
			if(list.getVisibility() == View.GONE){
				list.setVisibility(View.VISIBLE);
				image1.setImageResource(R.drawable.arrow_up);
				// If this is the last device item in the scroll view, scroll to reveal the expanded list
				ScrollView view = getView(v);
				if(view != null){
					// The ScrollView's last child is taken as the column of cards. The clicked row
					// is compared with the device_user_num view of that column's last card, to
					// tell whether this is the last card.
					LinearLayout layout=(LinearLayout)view.getChildAt(view.getChildCount()-1);
					View tmepView = ((View)layout.getChildAt(layout.getChildCount()-1)).findViewById(R.id.device_user_num);
					if(tmepView != null && tmepView.equals(v)){
					    View[] views = new View[]{view,list};
						// The scroll is posted through the handler rather than done here, so it
						// runs on a later pass of the looper after this click returns.
						handler.obtainMessage(0,views).sendToTarget();
					}
				}
			}else if(list.getVisibility() == View.VISIBLE){
				list.setVisibility(View.GONE);
				image1.setImageResource(R.drawable.arrow_down);
			}
			break;
		}
	}

	// Finds the nearest enclosing ScrollView
	private ScrollView getView(View view){		
		// Walks up through getParent until a ScrollView is found, and returns null once a view has
		// no parent; the cast assumes each parent is a View.
		if(view instanceof ScrollView){
			return (ScrollView)view;
		}else if(view.getParent() == null){
			return null;
		}else{
			return getView((View)view.getParent());
		}
	}
	
	private View getView(View rootView, View findView){
		if(findView.equals(rootView)){
			return rootView;
		}else{
			if(rootView instanceof ViewGroup){
				for(int i=0;i<((ViewGroup)rootView).getChildCount();i++){
					View curView = getView(((ViewGroup)rootView).getChildAt(i), findView);
					if(curView != null && findView.equals(rootView)){
						rootView = curView;
						return rootView;
					}
				}
			}
			return null;
		}		
	}
}
