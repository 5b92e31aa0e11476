/*
 * Shows a live heart-rate reading and an elapsed measurement time inside a ring whose colour
 * follows the rate. setRate and setCount post messages to an internal Handler, so callers may use
 * any thread while every view change runs on the thread that built the view. Each message updates
 * one TextSwitcher, which fades between the old and new text. As a DeviceStatusChange, the view
 * resets both readouts to placeholders when the device disconnects or stops.
 */
package com.elrinex.tkecg.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.elrinex.tkecg_h01.drawable.CycleDrawble;
import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.DeviceStatusChange;
import com.elnevan.patient.api.DisplayUtils;
import com.elnevan.patient.api.TimeUtils;

public class BpmLinearLayout extends LinearLayout implements DeviceStatusChange{
	private ImageView mHeartView;
	private TextSwitcher textView; 
	private TextSwitcher mCount;
	private Drawable BACK_GREEN_RING;
	private Drawable BACK_YELLOW_RING;
	private Drawable BACK_RED_RING;
	/**
	 * Built with no Looper argument, so it binds to the Looper of the thread running the
	 * constructor; a what of 0 carries an Integer rate and a what of 1 carries a formatted time
	 * String.
	 */
	private final Handler handler  = new Handler(){
    	@Override  
	    public void handleMessage(Message msg) {  
	        switch(msg.what){  
	        case 0:
	        	int bpm = (Integer)msg.obj;
	        	// The ring colour bands are 160 and up red, 101 to 159 yellow, and everything else
	        	// green, including 100, zero and negatives.
	        	if(bpm >= 160)
	        		setBackgroundDrawable(BACK_RED_RING);
	        	else if(bpm > 100 && bpm < 160){
	        		setBackgroundDrawable(BACK_YELLOW_RING);
	        	}
	        	else{
	        		setBackgroundDrawable(BACK_GREEN_RING);
	        	}
	        	String content;
	        	// One- and two-digit rates get a leading zero, so 72 shows as 072 and 5 as 05,
	        	// while zero or below shows the placeholder.
	        	if(bpm < 100 && bpm > 0)
	        		content = String.format("0%d",bpm);
	        	else if(bpm <=0)
	        		content = "_ _";
	        	else
	        		content = String.format("%d",bpm);
	        	textView.setText(content);
	        	break;  
	        case 1:
	        	String measureTime = (String)msg.obj;
	        	mCount.setText(measureTime);
				break;
			default:
				break;
	        }
	    };
    };
	public BpmLinearLayout(Context context, AttributeSet attrs){
		super(context,attrs);
		initalize(context);
	}

	public BpmLinearLayout(Context context, AttributeSet attrs,int defStyle)
	{
		super(context, attrs,defStyle);
		initalize(context);
	}

	public BpmLinearLayout(Context context)
	{
		super(context);
		initalize(context);
	}
	
	private void initalize(Context context) {	
		BACK_GREEN_RING = new CycleDrawble(DfthMonitorApplication.getColorRes(R.color.measure_cycle1), DisplayUtils.dip2px(getContext(),3.0f));
		BACK_YELLOW_RING = new CycleDrawble(DfthMonitorApplication.getColorRes(R.color.measure_cycle2), DisplayUtils.dip2px(getContext(),3.0f));
		BACK_RED_RING = new CycleDrawble(DfthMonitorApplication.getColorRes(R.color.measure_cycle3), DisplayUtils.dip2px(getContext(),3.0f));
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundDrawable(BACK_GREEN_RING);
        // The view is inflated without a parent and then added, so its root gets default
        // LinearLayout params rather than the layout_* values in its XML.
        View view = LayoutInflater.from(context).inflate(R.layout.bpm, null);
        addView(view);
        Animation fade_in = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        Animation fade_out = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
        mHeartView = (ImageView)view.findViewById(R.id.ecg_measure_heart_image);
		textView = (TextSwitcher)view.findViewById(R.id.bpm);
		mCount = (TextSwitcher)view.findViewById(R.id.count);
		// The factories must be set before the first setText below, since a TextSwitcher builds
		// its two child TextViews from them; 70 is the rate size and 30 the time size.
		textView.setFactory(new MyViewFactory(70));
		mCount.setFactory(new MyViewFactory(30));
		mCount.setInAnimation(fade_in);
		mCount.setOutAnimation(fade_out);
		textView.setInAnimation(fade_in);
		textView.setOutAnimation(fade_out);
		textView.setText("_ _");
		mCount.setText("_ _:_ _:_ _");
		((TextView)view.findViewById(R.id.measure_rate_unit)).setTextColor(DfthMonitorApplication.getColorRes(R.color.measure_bpm_unit));
        DisplayUtils.displayHaveCacheResImageSync(mHeartView, R.drawable.measure_heart);
	}
	public void setRate(int rate){
		handler.obtainMessage(0,rate).sendToTarget();
	}
	public void setCount(long measureTime){
        String mTime = TimeUtils.getHAMAS(measureTime);
        handler.obtainMessage(1,mTime).sendToTarget();  
	}
	private class MyViewFactory implements ViewSwitcher.ViewFactory {  
  
	      public int mTextSize;  
	        
	      public MyViewFactory(int px){  
	         mTextSize = px;  
	      }  
	        
	      @Override  
	      public View makeView() {  
	          TextView t = new TextView(getContext());  
	          t.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP); 
	          // setTextSize(float) reads the number as scaled pixels (sp), whatever the
	          // constructor argument is called.
	          t.setTextSize(mTextSize);  
	          // The colour is picked by size alone, so only a factory made with 30 gets
	          // measure_bpm and any other size gets history_selector.
	          int color = mTextSize == 30 ? R.color.measure_bpm : R.color.history_selector;
	          t.setTextColor(getResources().getColor(color));  
	          return t;  
	      }  
	} 
	public void disappear(){
		// Drops only queued rate updates; pending time updates (what 1) still run.
		handler.removeMessages(0);
	}
	@Override
	public void change(DeviceStatus status){
		if(status == DeviceStatus.DISCONNECTED || status == DeviceStatus.STOP){
			// Rate 0 takes the normal path, which turns the ring green and shows the rate
			// placeholder.
			setRate(0);
			handler.obtainMessage(1,"_ _:_ _:_ _").sendToTarget();
		}
	}

	@Override
	public void startBlue(DeviceStatus status) {
	}
}
