/*
 * Builds one advice row with a type label, a measurement-count line and two image buttons that
 * open a measurement screen and a history screen. mItemType selects the targets, 2 for the NIBP
 * screens and 3 for the ECG screens, and also sets the take button's background. Only the
 * four-argument constructor registers the row for the nibp_measure_end_count event. On each event
 * the row reads the stored count, adds one, inserts a Photo record and redisplays the number. Rows
 * from XML keep mAId, mItemType and mCount at 0 and do not listen.
 */
package com.elnevan.patient.widget.api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.Photo;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.command.FragmentCommand;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.fragment.ECGHistoryFragment;
import com.elnevan.patient.fragment.ECGViewFragment;
import com.elnevan.patient.fragment.MeasureFragment;
import com.elnevan.patient.fragment.NIBPStatisticsFragment;
import com.elnevan.patient.fragment.NibpMeasureFragment;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.handler.NotifyInterface;
import com.elnevan.patient.widget.Toast;

import java.io.Serializable;

public class AdviceLineViewNIBP extends LinearLayout implements Serializable, View.OnClickListener, NotifyInterface {
	
	private static final long serialVersionUID = 1L;
	
	private TextView mAdviceType;
	private TextView mTextTop;
	private ImageButton mTakePhoto;
	private ImageButton mScanPhoto;
	
	/**
	 * Combined with the user id and mItemType, this selects the stored count and tags every new
	 * Photo record.
	 */
	private int mAId;
	
	/**
	 * Holds the constructor's count until the first event, then the stored count plus one.
	 */
	private int mCount = 0 ;
	
	private int  mItemType;
	
	/**
	 * ItemType正在使用的控件需要传进异常类 便于以后计数统计
	 *@param context
	 *@param itemType
	 *@param aid
	 *@param count
	 */
	public AdviceLineViewNIBP(Context context, int itemType,int aid,int count) {
		super(context);
		mItemType = itemType;
		mAId = aid;
		mCount = count;
		
		// The row counts nibp_measure_end_count events only if it registered here before they are
		// sent.
		HandlerManager.getManager().addEventListener(this , "nibp_measure_end_count");
		initialize(context);
	}

	public AdviceLineViewNIBP(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	// A row that leaves the window is gone for good (its screen or list was rebuilt), so it stops
	// counting and lets the row that replaces it register.
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		HandlerManager.getManager().removeListener(this, "nibp_measure_end_count");
	}
	/**
	 * Disables just the take button; the history button keeps handling clicks.
	 */
	public void setDisEnabled(){
		if (mTakePhoto!=null) {
			mTakePhoto.setClickable(false);
		}
	}
	public void initialize(Context context){
		View view = LayoutInflater.from(context).inflate(
				R.layout.advice_lineview, null);
		mAdviceType = (TextView) view.findViewById(R.id.advice_type);
		mTextTop = (TextView) view.findViewById(R.id.text_top);
		
		// Until an event arrives, this shows the count passed to the constructor, or 0 for XML
		// rows.
		mTextTop.setText("测量次数："+mCount+"次");
		mTakePhoto = (ImageButton) view.findViewById(R.id.image_take_photo);
		
		// Item types other than 2 and 3 keep the layout's background and get no action from either
		// button.
		if (mItemType == 2) {
			 mTakePhoto.setBackgroundResource(R.drawable.nibp_selector);
		}else if (mItemType == 3) {
			 mTakePhoto.setBackgroundResource(R.drawable.ecg_selector);
		}
		mTakePhoto.setOnClickListener(this);
		mScanPhoto = (ImageButton) view.findViewById(R.id.image_scan_photo);
		mScanPhoto.setOnClickListener(this);
		// The inflated row lost its root layout parameters by being inflated with a null root, so
		// it is added filling this layout.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addView(view, lp);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_take_photo:
			if (mItemType == 2) {//跳转到测量界面
				// This needs a HomeActivity context; a row built with another context throws
				// ClassCastException when tapped.
				HomeActivity activity = (HomeActivity)getContext();
				MeasureFragment measureFragment;
				// A fragment already held by the adapter is reused instead of a new measurement
				// screen being created.
				if(!activity.getAdapter().isContainsFragment(NibpMeasureFragment.class)){
					measureFragment = new NibpMeasureFragment();
				}else{
					measureFragment = (MeasureFragment)activity.getAdapter().getItem(NibpMeasureFragment.class);
				}
				FragmentCommand command = new FragmentCommand(activity, measureFragment, R.id.content_frame);
				CommandManager.getInstance().go(command);
			}else if (mItemType == 3) {//跳转到心电测量界面
				HomeActivity activity = (HomeActivity)getContext();
				MeasureFragment measureFragment;
				if(!activity.getAdapter().isContainsFragment(ECGViewFragment.class)){
					measureFragment = new ECGViewFragment();
				}else{
					measureFragment = (MeasureFragment)activity.getAdapter().getItem(ECGViewFragment.class);
				}
				FragmentCommand command = new FragmentCommand(activity, measureFragment, R.id.content_frame);
				CommandManager.getInstance().go(command);
			}
			break;
		case R.id.image_scan_photo:
			if (mItemType == 2) {//跳转到查看界面
				// History opens only when stored measurements exist; otherwise the user sees the
				// no-data toast.
				boolean ishave = DataBaseImpl.getDatabase().isHaveNibpItems();
				if (ishave) {
					FragmentCommand command=new FragmentCommand((HomeActivity)getContext(), NIBPStatisticsFragment.class, R.id.content_frame);
					CommandManager.getInstance().go(command);
				}else {
					Toast.makeText(getContext(), R.string.history_no_data);	
				}
			}else if (mItemType == 3) {//跳转到查看界面
				boolean ishave = DataBaseImpl.getDatabase().isHaveEcgItems(0);
				if (ishave) {
					FragmentCommand command=new FragmentCommand((HomeActivity)getContext(), ECGHistoryFragment.class, R.id.content_frame);
					CommandManager.getInstance().go(command);
				}else {
					Toast.makeText(getContext(), R.string.history_no_data);
				}
			}
			break;

		default:
			break;
		}
	}
	
	public void setmAdviceType(String mAdviceType) {
		this.mAdviceType.setText(mAdviceType);
	}
	
	public void setmTextTop(String mTextTop) {
		this.mTextTop.setText(mTextTop);
	}

	@Override
	public boolean notifyView(HandlerEvent event) {
		if (event.getEventName().equals("nibp_measure_end_count")) {
			// Counts are read and stored for the current default user.
			int uid = UserManager.getUserManager().getDefaultUser().getmId();
			//全局变量更新   重新读取数据库
			mCount = DataBaseImpl.getDatabase().selectPhotoCount(mAId, uid,mItemType);
			// For example, if the database holds 2 for this mAId, user and mItemType, the row
			// shows 3 and one more Photo record is stored.
			mCount++;
			Photo photo = new Photo();
			photo.setmAId(mAId);
			photo.setmUId(uid);
			photo.setmItemType(mItemType);
			DataBaseImpl.getDatabase().addPhoto(photo);
			mTextTop.setText("测量次数："+mCount+"次");
			invalidate();
		}
		return false;
	}	
}
