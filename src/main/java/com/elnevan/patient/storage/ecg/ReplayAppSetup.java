/*
 * Hosts an ECG replay. open() forwards arguments to a ConnectionManager that holds this layout's
 * handler. On message 10001, the acquisition carried in the message gets a playback view built by
 * DfthViewBuilder, and that view replaces this layout's children.
 */
package com.elnevan.patient.storage.ecg;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.elnevan.patient.api.IObserver;
import com.elnevan.patient.measure.ecg.ECGPlayBackView;
import com.elnevan.patient.measure.ecg.IAcquisition;

import java.io.FileNotFoundException;

public class ReplayAppSetup extends LinearLayout {

	ConnectionManager _connect_manager = null;
	IAcquisition _acq = null;
	private IObserver observer = null;
	/**
	 * A Handler created with no arguments binds to the creating thread's Looper. This layout must
	 * therefore be constructed on a thread that has one, such as the UI thread.
	 */
	private final Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10001:
				// arg1 carries the device type, obj the acquisition
				int device = msg.arg1;
				open_file(device, msg.obj);
				break;
			default:
				break;
			}
		}
	};

	public ReplayAppSetup(Context context) {
		super(context);
		_connect_manager = new ConnectionManager(_handler);
	}

	public ReplayAppSetup(Context context, AttributeSet attrs) {
		super(context, attrs);
		_connect_manager = new ConnectionManager(_handler);
	}

	public void open(Object... obj) throws FileNotFoundException {
		_connect_manager.connect(obj);
	}

	/**
	 * Returns early when either argument is null. The device type is arg1 boxed as an Integer, so
	 * DfthViewBuilder receives {context, device} and constructs the view with the context alone.
	 * Only device 10002 maps to a view class.
	 */
	public void open_file(Object device_type, Object acquisition) {
		if (device_type == null || acquisition == null) {
			return;
		}
		IAcquisition acq = (IAcquisition) acquisition;
		_acq = acq;
		Object[] args = { getContext(), device_type };
		observer = (IObserver) DfthViewBuilder.getInstance().buildView(_acq,
				args);
		observer.setModel(_acq);
		_acq.subscribe(observer);
		removeAllViews();
		addView((View) observer);
	}

	public View getView() {
		return this;
	}

	/**
	 * Returns null until open_file has built a view.
	 */
	public ECGPlayBackView  getPlayBackView(){
		return (ECGPlayBackView)observer;
	}
	
}
