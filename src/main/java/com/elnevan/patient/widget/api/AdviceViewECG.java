/*
 * An empty LinearLayout: both constructors call init, which does nothing, so the view shows only
 * the children given to it from XML or code.
 */
package com.elnevan.patient.widget.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AdviceViewECG extends LinearLayout {
	
	public AdviceViewECG(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}
	
	public AdviceViewECG(Context context) {
		super(context);
		this.init(context);
	}
	
	public void init(Context context){
	}
}
