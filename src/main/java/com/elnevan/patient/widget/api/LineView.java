/*
 * A single settings-style row: an icon, a black label, and either a trailing image or, when type
 * is non-zero, a check image with check text. Its resources come from the four-argument
 * constructor or from the line_view styleable attributes, and initalize applies them once. After
 * that only setLineViewChecked changes the row, swapping the check image and text between the open
 * and closed resources and recording the state.
 */
package com.elnevan.patient.widget.api;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.patient.activity.R;

public class LineView extends LinearLayout{
	
	private ImageView imageView;
	private TextView textView;
	private ImageView settingMoreView;
	private ImageView checkImage;
	private TextView checkText;
	private boolean isChecked = false;
	private int type = 0;
	private int imageRes,strRes,setRes;

	/**
	 * groupId is not read here. setRes and type both stay 0, so this row keeps the trailing image
	 * and never shows the check views.
	 */
	public LineView(Context context, int groupId, int imageResource, int stringResource) {
		super(context);
		imageRes = imageResource;
		strRes = stringResource;
		initalize(context);
	}
	
	public LineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Indexes 0 to 3 of line_view give the icon, label, trailing image and type. All values
		// are copied into fields before initalize uses them, and recycle comes last.
		TypedArray a=context.obtainStyledAttributes(attrs,R.styleable.line_view);
		imageRes = a.getResourceId(0, -1);
		strRes = a.getResourceId(1, -1);
		setRes = a.getResourceId(2, -1);
		type = a.getInt(3, 0);
		initalize(context);
		a.recycle();
	}

	public LineView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void initalize(Context context){
		LayoutInflater inflater = LayoutInflater.from(context);
		View rootView = inflater.inflate(R.layout.line_view, null);
		imageView = (ImageView)rootView.findViewById(R.id.line_view_image);
		textView = (TextView)rootView.findViewById(R.id.line_view_text);
		settingMoreView = (ImageView)rootView.findViewById(R.id.line_view_image_set);
		checkImage = (ImageView)rootView.findViewById(R.id.line_view_check_image);
		checkText = (TextView)rootView.findViewById(R.id.line_view_check_text);
		textView.setTextColor(Color.BLACK);
		imageView.setImageResource(imageRes);
		textView.setText(strRes);
		settingMoreView.setImageResource(setRes);
		addView(rootView);
		// INVISIBLE keeps the trailing image's space in the layout while the check views are
		// shown.
		if(type != 0){
			settingMoreView.setVisibility(View.INVISIBLE);
			checkImage.setVisibility(View.VISIBLE);
			checkText.setVisibility(View.VISIBLE);
		}
		
	}
	
	public void setLineViewChecked(boolean status){
		if(status){
			checkImage.setImageResource(R.drawable.base_open);
			checkText.setText(R.string.base_open);
		}else{
			checkImage.setImageResource(R.drawable.base_close);
			checkText.setText(R.string.base_close);
		}
		isChecked = status;
	}
	
	public boolean isChecked(){
		return isChecked;
	}
}
