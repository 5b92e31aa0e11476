/*
 * Provides the measurement screen for the device task looked up by name in BluetoothCreateManager.
 * The constructor registers this fragment with that task's device-status object and stores it in
 * bind. onChildCreateView then builds an NibpMeasureView and starts its Bluetooth action with the
 * current status read from the same object, so bind must be set first.
 */
package com.elnevan.patient.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.DeviceStatusChange;
import com.elnevan.patient.blue.BluetoothCreateManager;
import com.elnevan.patient.widget.measure.NibpMeasureView;

@SuppressLint("ValidFragment")
public class NibpMeasureFragment extends MeasureFragment {

	public NibpMeasureFragment(){
		mStatus = 4294967312L;
		// The tab or title name comes from a string resource.
		mName = DfthMonitorApplication.getStringRes(R.string.item_nibp);

		///注册 血压监听
        bind = BluetoothCreateManager.getManager().getTaskByName("TKBP-H01").getDeviceStatus();
        // Registers this fragment with the task's status object when the fragment is constructed,
        // before any view exists.
        bind.bind(this);

	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
	
	@Override
	protected View onChildCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		measureView = new NibpMeasureView(getActivity());
        // The view starts from the device's present status, not from a later change event.
        measureView.startBlueAction(bind.getDeviceStatus());
		return measureView;
	}

    @Override
    public void startBlue(DeviceStatusChange.DeviceStatus event) {
    }
}
