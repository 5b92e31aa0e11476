/*
 * Hosts the live ECG measuring screen as an ECGMeasureView fed by the device status of the
 * Bluetooth task named "TKECG-70". The constructor looks up that task and binds this fragment to
 * its status object. onChildCreateView builds the view and starts it with the current device
 * status. Quit, back, jump, key-up, hidden changes and fragment updates are passed on to the view
 * once it exists, and are ignored before that.
 */
package com.elnevan.patient.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.DeviceStatusChange;
import com.elnevan.patient.api.FullScreenUtilsInterface;
import com.elnevan.patient.blue.BluetoothCreateManager;
import com.elnevan.patient.widget.measure.ECGMeasureView;

/**
 * 
 * 心电采集fragment
 * 
 */
@SuppressLint("ValidFragment") 
public class ECGViewFragment extends MeasureFragment implements FullScreenUtilsInterface{
	
	/**
	 * ECGViewFragment 初始化
	 */
	public ECGViewFragment() {
		mStatus = 4294967312L;
		mName = DfthMonitorApplication.getStringRes(R.string.item_ecg);
		// 取到当前Task任务对象的设备状态
		bind = BluetoothCreateManager.getManager().getTaskByName("TKECG-70").getDeviceStatus();
		bind.bind(this); // 注册监听
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(measureView != null) {
			measureView.onHiddenChanged(hidden);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();

	}
	
	@Override
	public void quit() {
		if(measureView != null) {
			((ECGMeasureView) measureView).quit();
		}
	}

	/**
	 * back
	 */
	@Override
	public void back() {
		if(measureView != null) 
			((ECGMeasureView) measureView).back();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(measureView != null) {
			// Any key code is treated as back, and the method returns whatever the view's back
			// call reports.
			return ((ECGMeasureView) measureView).back();
		}
		return false;
	}

	@Override
	protected View onChildCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		measureView = new ECGMeasureView(getActivity(), this);
		// The view starts with the status that bind holds at the moment the view is created.
		measureView.startBlueAction(bind.getDeviceStatus());
		return measureView;
	}

	/**
	 * 更新Fragment View
	 */
	@Override
	public void updateFragmentView() {
		if(measureView != null) {
			((ECGMeasureView) measureView).updateFragmentView();
		}
	}

	@Override
	public void startBlue(DeviceStatusChange.DeviceStatus status) {
	}

	@Override
	public void jump() {
		if(measureView != null) {
			((ECGMeasureView) measureView).jump();
		}
	}

}
