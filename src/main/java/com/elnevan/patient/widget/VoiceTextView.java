/*
 * Turns a press and hold on a text view into voice-recording states. A GestureDetector marks the
 * press and calls longPress. rect then follows the finger: dragging 40 pixels or more above the
 * view's top switches to CANCEL, and dragging back switches to PRESS again. Lifting the finger
 * reports the outcome through onComplete. mStatus carries the state between touch events and
 * returns to NORMAL on every lift.
 */
package com.elnevan.patient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

public class VoiceTextView extends TextView {
	
	public static final int NORMAL = 0;
	
	public static final int PRESS = 1;
	
	public static final int CANCEL = 2;
	
	private int mStatus = NORMAL;
	
	private VoiceTextListener mVoiceTextListener;
	
	private GestureDetector mDetector;
	
	private final GestureDetector.SimpleOnGestureListener mListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public void onShowPress(MotionEvent e) {
			mStatus = PRESS;
			
			if(mVoiceTextListener != null){
				mVoiceTextListener.longPress();
			}
		}
	};

	public VoiceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mDetector = new GestureDetector(context, mListener);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.e("voice", "action"+event.getAction());
		mDetector.onTouchEvent(event);
		rect(event);
		// Returning true keeps the following MOVE and UP events coming to this view.
		return true;
	}
	
	public static interface VoiceTextListener{
		
		public void onComplete(int status);
		
		public void longPress();
		
		public void statusCancel();
		
		public void statusSuccess();
	}

	public void setmVoiceTextListener(VoiceTextListener mVoiceTextListener) {
		this.mVoiceTextListener = mVoiceTextListener;
	}
	
	public void rect(MotionEvent event){
		if(event.getAction() == MotionEvent.ACTION_MOVE){
			// Event y is relative to the view's top edge, so -40 means 40 pixels above it.
			if(mStatus == PRESS && event.getY() <= -40){
				
				mStatus = CANCEL;
				
				if(mVoiceTextListener != null){
					mVoiceTextListener.statusCancel();
				}
			}
			
			if(mStatus == CANCEL && event.getY() >= -40){
				mStatus = PRESS;
				if(mVoiceTextListener != null){
					mVoiceTextListener.statusSuccess();
				}
			}
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			int result=0;
			// Release while in PRESS reports 0. Anything else reports 1, including a lift before
			// onShowPress fired, which leaves mStatus at NORMAL.
			if (mStatus == PRESS) {
				result=0;
			}else {
				result=1;
			}
			mStatus = NORMAL;
			if(mVoiceTextListener != null){
				mVoiceTextListener.onComplete(result);
			}
		}
	}
}
