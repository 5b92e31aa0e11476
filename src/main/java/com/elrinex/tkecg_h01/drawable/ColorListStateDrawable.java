/*
 * Builds a two-state background with one drawable for the enabled-and-pressed state and one for
 * every other state. The drawables can be plain colours, RoundRectDrawable values, or drawable
 * resources. StateListDrawable picks the first added state set that matches, so the pressed entry
 * must come before the empty set, which matches everything. A disabled view therefore shows the
 * normal drawable even while pressed.
 */
package com.elrinex.tkecg_h01.drawable;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.elnevan.patient.DfthMonitorApplication;

public class ColorListStateDrawable extends StateListDrawable {
	
	private final Drawable mPressDrawable;
	private final Drawable mNormalDrawable;
	
	int pressed = android.R.attr.state_pressed;
	int enable = android.R.attr.state_enabled;
	
	public static final int ROUND_RECT = 1;
	public static final int RES = 2;
	
	

	public ColorListStateDrawable(int PressColor,int NormalColor) {
		mPressDrawable = new ColorDrawable(PressColor);
		mNormalDrawable = new ColorDrawable(NormalColor);
		this.addState(new int[] {enable, pressed}, mPressDrawable);
		this.addState(new int[] {}, mNormalDrawable);
	}
	
	/**
	 * When PressType is ROUND_RECT, both ids go to RoundRectDrawable. Any other value, such as
	 * RES, loads them as drawable resources through the application instance.
	 */
	public ColorListStateDrawable(int PressId,int NormalID,int PressType) {
		if(PressType == ROUND_RECT){
			mPressDrawable = new RoundRectDrawable(PressId);
			mNormalDrawable = new RoundRectDrawable(NormalID);
			this.addState(new int[] {enable, pressed}, mPressDrawable);
			this.addState(new int[] {}, mNormalDrawable);
		} else {
			mPressDrawable = DfthMonitorApplication.getInstance().getResources().getDrawable(PressId);
			mNormalDrawable = DfthMonitorApplication.getInstance().getResources().getDrawable(NormalID);
			this.addState(new int[] {enable, pressed}, mPressDrawable);
			this.addState(new int[] {}, mNormalDrawable);
		}
		
	}


}
