/*
 * Static helpers for the connect layer. A Baidu location client stores the last reported longitude
 * and latitude in the public static `x` and `y`. `cancelSSC` clears the `HttpSSCTask` flag and
 * sends a cancel task to a Bluetooth acquisition. `handleEcgEndNoNetwork` finishes the handling of
 * two request types when they cannot be sent. The context comes from the application instance at
 * class load, and the listener is created once for the class.
 */
package com.elnevan.patient.connect;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.api.Task;
import com.elnevan.patient.blue.BluetoothAcquisition;
import com.elnevan.patient.blue.BluetoothCreateManager;
import com.elnevan.patient.blue.TaskCreator;
import com.elnevan.patient.connect.http.HttpSSCTask;
import com.elnevan.patient.connect.tcp.TCPServiceShowHandle;
import com.elnevan.patient.measure.ecg.ECGData;

public class ServiceTaskUtils {
	
	private static final String TAG = ServiceTaskUtils.class.getSimpleName();

	public static final int ECG_SENDING = 1000;
	public static final int ECG_SENDED = 1001;
	
	/**
	 * Replaced with a new client on every `startLocation` call; the earlier client is not stopped
	 * here.
	 */
	private static LocationClient mLocClient;
	private static Context context =DfthMonitorApplication.getInstance();
	/**
	 * `x` holds longitude and `y` holds latitude; both stay 0 until the first non-null fix reaches
	 * the listener.
	 */
	public static double x, y;
	/**
	 * The listener is an inner, non-static class, so a throwaway outer instance is needed to
	 * create it.
	 */
	private static MyLocationListenner listener = new ServiceTaskUtils().new MyLocationListenner();
	
	public static void startLocation(){
		
		mLocClient = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false);
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setPriority(2); // 设置定位优先级
		option.setScanSpan(100);
		mLocClient.setLocOption(option);
		mLocClient.registerLocationListener(listener);
		mLocClient.start();
	}
	
	public static void cancelSSC() {
		
		 // The flag is cleared even when no matching Bluetooth acquisition is found below.
		 HttpSSCTask.setDoing(false);
		
		 // Looks up the acquisition by a fixed name; when it is null, only the flag above has
		 // changed.
		 BluetoothAcquisition bw = BluetoothCreateManager.getManager().getAcquisition("TKECG-70");
		
		 if (bw != null) {
			    Task task = TaskCreator.createCancelSSC();
				bw.send_task(task);
		}
		
	}
	
	/**
	 * 无网络或网络异常有数据处理需求
	 * 
	 * @param type
	 * @param obj
	 */
	public static void handleEcgEndNoNetwork(int type, Object obj) {
		// Two independent checks. `SENDMEASUREENDTASK` needs an `ECGData` payload, `SENDSSCTASK`
		// forwards the code 8 to `TCPServiceShowHandle`, and any other type does nothing.
		if (type == SendTaskManager.SENDMEASUREENDTASK) {
			ECGData misc = (ECGData) obj;
			misc.sendResultEvent();
		}
		if (type == SendTaskManager.SENDSSCTASK) {
			TCPServiceShowHandle.getHandle().handle(
					8, null);
		}

	}
	
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location is ignored, so `x` and `y` keep their previous values.
			if (location != null) {
				x = location.getLongitude();
				y = location.getLatitude();
				Log.e(TAG, "location.x "+"---->" + x+"-----location.y--->"+y); 
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
