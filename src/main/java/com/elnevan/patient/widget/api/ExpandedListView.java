/*
 * A vertical block of user rows built eagerly, without an adapter. initalize inflates
 * binded_device_expanded_layout and adds one BindedDeviceExpandedListItem per User, showing the
 * account text and the name. setList stores a new list and runs initalize again, so rows appear
 * only for a list given through the list constructor or through that call.
 */
package com.elnevan.patient.widget.api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.DisplayUtils;
import com.elnevan.patient.api.User;

import java.util.List;

public class ExpandedListView extends LinearLayout{
	
	private List<User> list;
	private LinearLayout rootView;
	private LinearLayout item;
	private View itemView;

	public ExpandedListView(Context context) {
		super(context);
		initalize(context);
	}
	
	public ExpandedListView(Context context,List<User> list) {
		super(context);
		this.list = list;
		initalize(context);
	}
	
	public ExpandedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initalize(context);
	}

	public ExpandedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initalize(context);
	}
	
	public void setList(List<User> list){
		this.list = list;
		initalize(getContext());
	}
	
	public List<User> getList(){
		return list;
	}
	
	public void initalize(Context context){
		
		
		LayoutInflater inflater = LayoutInflater.from(context);
		rootView = (LinearLayout)inflater.inflate(R.layout.binded_device_expanded_layout,null);
		// A null list, as with the XML and one-argument constructors, adds only the empty
		// container.
		if(list != null){
			for(int i=0;i<list.size();i++){
				itemView = new BindedDeviceExpandedListItem(context);
				User user = list.get(i);
				TextView account = (TextView)itemView.findViewById(R.id.account);
				TextView userName = (TextView)itemView.findViewById(R.id.user_name);
				account.setText(user.getUser_count());
				userName.setText(user.getUserName());
				// The height given here is replaced on the next line by 40 dp converted to pixels,
				// so every row gets the same fixed height.
				LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,0);
				params.height = DisplayUtils.dip2px(getContext(),40f);
				rootView.addView(itemView,params);
			}
		}
		
		addView(rootView);
		
	}

}
