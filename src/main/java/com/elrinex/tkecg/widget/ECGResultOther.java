/*
 * Shows the summary figures of one ECG result: PVC and SP counts, maximum and minimum heart rate,
 * total beats and average rate. Four of the figures sit on coloured ring backgrounds; checkStatus
 * repaints all the rings and then greys the one whose label matches the given key. setData fills
 * the texts from the file's ECGLocal. The two-argument setOnClickListener makes a figure clickable
 * only when its value is positive.
 */
package com.elrinex.tkecg.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.tkecg_h01.drawable.CycleDrawble;
import com.elrinex.tkecg_h01.ecg.ECGLocal;
import com.elrinex.tkecg_h01.ecg.ECGResultFile;
import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.measure.ecg.ECGDiagnoticList;

public class ECGResultOther extends RelativeLayout {
    private TextView mSpCount;
    private TextView mPvcCount;
    private TextView mMaxHr;
    private TextView mMinHr;
    private TextView mBeatCount;
    private TextView mAverHr;
    
    public ECGResultOther(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the returned view is this layout and the lookups search its
        // children.
        View v = LayoutInflater.from(context).inflate(R.layout.ecg_result_other, this, true);
        mPvcCount = (TextView)v.findViewById(R.id.result_other_pvc_count);
        mSpCount = (TextView)v.findViewById(R.id.result_other_sp_count);
        mMaxHr = (TextView)v.findViewById(R.id.result_other_max_hr_count);
        mMinHr = (TextView)v.findViewById(R.id.result_other_min_hr_count);
        mBeatCount = (TextView)v.findViewById(R.id.result_other_beats_count);
        mAverHr = (TextView)v.findViewById(R.id.result_other_aver_hr);
        initalize();
    }
    /**
     * Creates new drawables on each call, so it also serves to restore the colours after
     * checkStatus has greyed one.
     */
    private void initalize(){
    	Drawable pvcdrawble = new CycleDrawble(DfthMonitorApplication.getColorRes(R.color.google_blue));
        mPvcCount.setBackgroundDrawable(pvcdrawble);
        Drawable spdrawble = new CycleDrawble(DfthMonitorApplication.getColorRes(R.color.google_purple));
        mSpCount.setBackgroundDrawable(spdrawble);
        Drawable maxdrawble = new CycleDrawble(DfthMonitorApplication.getColorRes(R.color.google_green));
        mMaxHr.setBackgroundDrawable(maxdrawble);
        Drawable mindrawble = new CycleDrawble(DfthMonitorApplication.getColorRes(R.color.google_orange));
        mMinHr.setBackgroundDrawable(mindrawble);
    }
    public void setData(ECGResultFile file) {
        mPvcCount.setText(DfthMonitorApplication.getStringRes(R.string.count,file.getLocal().getPVCCount()));
        mSpCount.setText(DfthMonitorApplication.getStringRes(R.string.count,file.getLocal().getSPCount()));
        mMaxHr.setText(DfthMonitorApplication.getStringRes(R.string.bpm,file.getLocal().getMax_hr()));
        mMinHr.setText(DfthMonitorApplication.getStringRes(R.string.bpm,file.getLocal().getMin_hr()));
        SpannableString str = new SpannableString(DfthMonitorApplication.getStringRes(R.string.ecg_beat_count,file.getLocal().getBeatCount()));
        // The highlight starts at a fixed character 8 of the formatted string, so it relies on the
        // length of the resource text's prefix; a result shorter than 8 characters makes setSpan
        // throw.
        str.setSpan(new ForegroundColorSpan(DfthMonitorApplication.getColorRes(R.color.history_count_hlight)), 8, str.length(),
        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        mBeatCount.setText(str);
        SpannableString avgstr = new SpannableString(DfthMonitorApplication.getStringRes(R.string.ecg_aver_count,file.getLocal().getAver_hr()));
        // Same approach, with the highlight running from character 10 to the end.
        avgstr.setSpan(new ForegroundColorSpan(DfthMonitorApplication.getColorRes(R.color.history_count_hlight)), 10, avgstr.length(),
        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        mAverHr.setText(avgstr);
    }
    /**
     * This overloads View.setOnClickListener rather than overriding it; a figure of zero or less
     * does not get this listener, so tapping a zero count does nothing here.
     */
    public void setOnClickListener(OnClickListener l,ECGResultFile file) {
        ECGLocal local = file.getLocal();
        if(local.getPVCCount()>0)
            mPvcCount.setOnClickListener(l);
        if(local.getSPCount()>0)
            mSpCount.setOnClickListener(l);
        if(local.getMax_hr()>0)
            mMaxHr.setOnClickListener(l);
        if(local.getMin_hr()>0)
            mMinHr.setOnClickListener(l);
    }
	public void checkStatus(String key) {
		// Resetting first means only one ring is grey at a time, and a key that matches nothing
		// restores every colour.
		initalize();
		// The names come from the diagnosis list at indexes 13 and 8; key must not be null,
		// because equals is called on it.
		if(key.equals(ECGDiagnoticList.getInstance(getContext()).getDiseaseName(13))){
			Drawable pvcdrawble = new CycleDrawble(DfthMonitorApplication.getColorRes(R.color.google_gray));
		    mPvcCount.setBackgroundDrawable(pvcdrawble);
		}
		if(key.equals(ECGDiagnoticList.getInstance(getContext()).getDiseaseName(8))){
			Drawable spdrawble = new CycleDrawble(DfthMonitorApplication.getColorRes(R.color.google_gray));
		    mSpCount.setBackgroundDrawable(spdrawble);
		}
		// The maximum and minimum labels come from string resources, not from the list.
		if(key.equals(DfthMonitorApplication.getStringRes(R.string.ecg_max_hr))){
			Drawable maxdrawble = new CycleDrawble(DfthMonitorApplication.getColorRes(R.color.google_gray));
	        mMaxHr.setBackgroundDrawable(maxdrawble);
		}
		if(key.equals(DfthMonitorApplication.getStringRes(R.string.ecg_min_hr))){
			Drawable mindrawble = new CycleDrawble(DfthMonitorApplication.getColorRes(R.color.google_gray));
	        mMinHr.setBackgroundDrawable(mindrawble);
		}
    }
}
