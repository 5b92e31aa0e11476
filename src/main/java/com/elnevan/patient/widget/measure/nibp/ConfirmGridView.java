/*
 * Confirm button tile built on the scrolling grid item. It paints the point color and sets itself
 * as click listener, then lets the parent inflate the default child before styling that child's
 * icon and large white label. Callers swap the label and icon with setText_Icon and read the
 * trimmed label back with getText.
 */
package com.elnevan.patient.widget.measure.nibp;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.handler.HandlerEvent;

public class ConfirmGridView extends GridChangedItemView {

	public ConfirmGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initalize(Context context) {
		setBackgroundColor(context.getResources().getColor(R.color.point_color));
		setOnClickListener(this);
		// This call must come before any use of image or textview, because the parent's initalize
		// is what creates them.
		super.initalize(context);
		image.setImageResource(R.drawable.confirm_icon);
		textview.setTextSize(BIG_FONT);
		textview.setTextColor(Color.WHITE);
		textview.setText(DfthMonitorApplication.getStringRes(R.string.confirm));
		postInvalidate();
	}

	@Override
	public boolean notifyView(HandlerEvent event) {
		return false;
	}

	@Override
	protected void onClickEvent(View view) {
		// do nothing
	}
	
	/**
	 * @param text		模式 
	 * @param resId		图标id
	 */
	public void setText_Icon(String text, int resId){
		if(image != null){
			image.setImageResource(resId);
		}
		if(textview != null){
			textview.setText(text);
		}
		postInvalidate();
	}
	
	/**
	 * 获取按钮上的文字
	 */
	public String getText(){
		return textview != null ? textview.getText().toString().trim() : "";
	}
	
}
