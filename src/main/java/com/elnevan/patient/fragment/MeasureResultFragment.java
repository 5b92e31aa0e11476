/*
 * Shows one finished measurement result. The constructor picks the title from the result type, and
 * onChildCreateView inflates the result layout and hands it to createResultView. That method fills
 * in the measure time, adds an ECGResultView or a BpResultView filling the content area, and then
 * broadcasts an end-count event stamped with the current time.
 */
package com.elnevan.patient.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.measure.nibp.NibpData;
import com.elnevan.patient.measure.result.ECGEndResult;
import com.elnevan.patient.measure.result.NibpResult;
import com.elnevan.patient.widget.measure.ecg.ECGResultView;
import com.elnevan.patient.widget.measure.nibp.BpResultView;

/**
 * 测量结果
 * 
 */
@SuppressLint("ValidFragment")
public class MeasureResultFragment extends BaseFragment  {
	
	private com.elnevan.patient.measure.result.Result result;
	
	public MeasureResultFragment(com.elnevan.patient.measure.result.Result result) {
        this.mStatus= 4294967312L;
        // Only ECGEndResult gets the ECG title; every other Result type gets the NIBP title.
        this.mName=(result instanceof ECGEndResult)?DfthMonitorApplication.getStringRes(R.string.ecg_result):DfthMonitorApplication.getStringRes(R.string.nibp_result);
        this.result = result;
    }

	/**
	 * 检查结果视图
	 */
	private void createResultView(View view) {
		TextView measureTime=(TextView)view.findViewById(R.id.measure_result_time);
		LinearLayout parent=(LinearLayout)view.findViewById(R.id.measure_result_content);
		if (result instanceof ECGEndResult) {
			ECGEndResult ecgResult = (ECGEndResult) result;
			ECGResultView resultView=new ECGResultView(getActivity(),ecgResult);
			measureTime.setText(result.getMeasureTime());
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			parent.addView(resultView,params);
		// The event carries the current time and a null payload. It is sent on every view
		// creation, so a recreated view sends it again.
		HandlerEvent event1 = new HandlerEvent("ecg_measure_end_count", System.currentTimeMillis(), null);
			HandlerManager.getManager().sendEvent(event1);
		} else {
			// Every result that is not an ECGEndResult is cast to NibpResult; any other Result
			// subtype would throw ClassCastException here.
			NibpResult temp = (NibpResult) result;
			NibpData nibpData = temp.processData();
			
			measureTime.setText(result.getMeasureTime());
			
			BpResultView resultView = new BpResultView(getActivity());
			resultView.setData(nibpData);
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			parent.addView(resultView,params);
			HandlerEvent event1 = new HandlerEvent(
					"nibp_measure_end_count", System.currentTimeMillis(), null);
			HandlerManager.getManager().sendEvent(event1);
		}
	}

	@Override
	protected View onChildCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null root, so the layout's root layout_* attributes are not applied.
		View result = inflater.inflate(R.layout.measure_result, null);
	
		createResultView(result);// 初始化检查结果视图
		return result;
	}



}
