/*
 * A configurable settings row with a title, a trailing image, and a check image plus check text
 * whose resources depend on image_type. Configuration comes from constructor arguments or nine
 * settings_item attributes. initalize then inflates settings_item, applies sizes, colours, the
 * initial unchecked state and an optional fixed check text, and shows or hides views by type.
 * Later setters change text directly, and setSettingsItemChecked redraws the check pair from the
 * current resource fields.
 */
package com.elnevan.patient.widget.api;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.patient.activity.R;

public class SettingsItem extends LinearLayout{
	
	private TextView textView;
	private ImageView settingMoreView;
	private ImageView checkImage;
	private TextView checkText;
	/**
	 * Items built in code keep setRes as base_open and type as IMAGE; items built from XML default
	 * setRes to -1 and type to TEXT.
	 */
	private int setRes = R.drawable.base_open,strRes = -1,checkTextRes = -1;
	private float textSize = 15f;
	private float checkTextSize = 15f;
	private boolean isChecked = false;
	public static final int IMAGE = 0;
	public static final int TEXT_IMAGE = 1;
	public static final int TEXT = 2;
	public static final int BASE_OPEN = 0;
	public static final int BINDED = 1;
	/**
	 * These four fields hold the resources for the checked and unchecked states; setImageType may
	 * swap them for the binded and unbinded set.
	 */
	private int CHECKED_IMAGE = R.drawable.base_open;
	private int UNCHECKED_IMAGE = R.drawable.base_close;
	private int CHECKED_TEXT = R.string.base_open;
	private int UNCHECKED_TEXT = R.string.base_close;
	private int type = IMAGE;
	private int image_type = BASE_OPEN;
	private int text_color_type,check_text_color_type;
	public static final int BLACK = 0;
	public static final int GRAY = 1;

	public SettingsItem(Context context) {
		super(context);
		initalize(context);
	}
	
	/**
	 * groupId is unused; strRes is set while checkTextRes stays -1, so no check text
	 * replaces the default label.
	 */
	public SettingsItem(Context context,int groupId, int stringResource) {
		super(context);
		strRes = stringResource;
		initalize(context);
	}
	
	public SettingsItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes 0 to 8 are the title, trailing image, type, image type, title size, check
		// size, fixed check text and the two colour types. A missing colour type reads as -1,
		// which falls through to black.
		TypedArray a=context.obtainStyledAttributes(attrs,R.styleable.settings_item);
		strRes = a.getResourceId(0, -1);
		setRes = a.getResourceId(1, -1);
		type = a.getInt(2,TEXT);
		image_type = a.getInt(3, BASE_OPEN);
		textSize = a.getFloat(4, 15f);
		checkTextSize = a.getFloat(5, 15f);
		checkTextRes = a.getResourceId(6, -1);
		text_color_type = a.getInt(7, -1);
		check_text_color_type = a.getInt(8, -1);
		initalize(context);
		a.recycle();
	}

	public SettingsItem(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void initalize(Context context){
		LayoutInflater inflater = LayoutInflater.from(context);
		View rootView = inflater.inflate(R.layout.settings_item, null);
		textView = (TextView)rootView.findViewById(R.id.settings_item_text);
		settingMoreView = (ImageView)rootView.findViewById(R.id.settings_item_image_set);
		checkImage = (ImageView)rootView.findViewById(R.id.settings_item_check_image);
		checkText = (TextView)rootView.findViewById(R.id.settings_item_check_text);
		// The image type is applied before setSettingsItemChecked, so the initial unchecked state
		// already uses the BINDED resources when those were requested.
		setImageType(image_type);
		setTextSize(textSize);
		setCheckTextSize(checkTextSize);
		setSettingsItemChecked(isChecked);
		// Runs after setSettingsItemChecked, so a fixed check text replaces the unchecked label;
		// -1 keeps that label.
		if(checkTextRes != -1){
			setCheckText(checkTextRes);
		}
		
		if(text_color_type == GRAY){
			textView.setTextColor(Color.GRAY);
		}else{
			textView.setTextColor(Color.BLACK);
		}
		
		if(check_text_color_type == GRAY){
			checkText.setTextColor(Color.GRAY);
		}else{
			checkText.setTextColor(Color.BLACK);
		}
		
		// strRes is -1 when no title resource was given (XML attribute missing or the one-argument
		// constructor).
		if(strRes !=-1){
			textView.setText(strRes);
		}
		if(setRes !=-1){
			settingMoreView.setImageResource(setRes);
		}
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		addView(rootView, layoutParams);
		// INVISIBLE keeps hidden views' space. With TEXT the check image keeps its inflated
		// visibility, and any other type value changes nothing here.
		if(type == TEXT_IMAGE){
			settingMoreView.setVisibility(View.INVISIBLE);
			checkImage.setVisibility(View.VISIBLE);
			checkText.setVisibility(View.VISIBLE);
		}else if(type == TEXT){
			settingMoreView.setVisibility(View.INVISIBLE);
			checkText.setVisibility(View.VISIBLE);
		}else if(type == IMAGE){
			settingMoreView.setVisibility(View.VISIBLE);
			checkImage.setVisibility(View.INVISIBLE);
			checkText.setVisibility(View.INVISIBLE);
		}
		
	}
	
	public void setText(int strId){
		textView.setText(strId);
	}
	
	public void setText(String str){
		textView.setText(str);
	}
	
	public void setCheckText(int strId){
		checkText.setText(strId);
	}
	
	public void setCheckText(String str){
		checkText.setText(str);
	}
	
	public void setTextSize(float size){
		textView.setTextSize(size);
	}
	
	public void setCheckTextSize(float size){
		checkText.setTextSize(size);
	}
	
	/**
	 * Only BINDED changes the fields; BASE_OPEN leaves the current ones as they are. The shown
	 * image updates only at the next setSettingsItemChecked call.
	 */
	public void setImageType(int image_type){
		if(image_type == BINDED){
			CHECKED_IMAGE = R.drawable.binded;
			UNCHECKED_IMAGE = R.drawable.unbinded;
			CHECKED_TEXT = R.string.binded;
			UNCHECKED_TEXT = R.string.unbinded;
		}
	}
	
	public void setSettingsItemChecked(boolean status){
		if(status){
			checkImage.setImageResource(CHECKED_IMAGE);
			checkText.setText(CHECKED_TEXT);
		}else{
			checkImage.setImageResource(UNCHECKED_IMAGE);
			checkText.setText(UNCHECKED_TEXT);
		}
		isChecked = status;
	}
	
	public boolean isChecked(){
		return isChecked;
	}
}
