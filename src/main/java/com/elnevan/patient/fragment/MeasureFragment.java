/*
 * Abstract base for measurement screens. It receives device status changes and forwards them to
 * measureView, and relays pause, resume and destroy to that view. Subclasses must assign both
 * measureView and bind: change(), onDestroyView and getDeviceStatus use them without a null check,
 * while the lifecycle relays check measureView first.
 */
package com.elnevan.patient.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnevan.patient.api.DeviceStatusChange;
import com.elnevan.patient.widget.measure.BaseMeasureView;

/**
 * 描述：<br>测量视图
 * 详细描述：<br>测量视图内容，需要绑定设备状态的改变
 */

public abstract class MeasureFragment extends BaseFragment implements DeviceStatusChange{
	protected BaseMeasureView measureView;
	
	// 设备状态的绑定，销毁视图时解除
	protected MeasureBind bind;
	


	@Override
	public void change(DeviceStatus hasNew) {
		measureView.change(hasNew);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// This sets bit 0x1000 while keeping every other bit of mStatus. Repeating it on each view
		// creation changes nothing further.
		mStatus = 0x1000L | mStatus;
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The status binding is released when the view is destroyed, so later device changes no
		// longer reach a measureView that has been torn down.
		bind.unBind(this);
		
	
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (measureView!=null){
			measureView.onDestory();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (measureView!=null){
			measureView.onPause();
		}
		Log.e(this.getClass().getSimpleName(), "onPause");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (measureView!=null){
			measureView.onResume();
		}
		Log.e(this.getClass().getSimpleName(), "onResume");
	}
	
	public DeviceStatus getDeviceStatus() {
		return bind.getDeviceStatus();
	}
}
