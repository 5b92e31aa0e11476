/*
 * A FrameLayout with only the XML inflation constructor and no behaviour of its own.
 */
package com.elrinex.tkecg.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FragmentFrameLayout extends FrameLayout{
	public FragmentFrameLayout(Context context,AttributeSet attrs){
		super(context,attrs);
	}
}
