/*
 * Turns numeric status codes into toasts and dialogs on the main thread, and passes send requests
 * on to SendTaskManager. init creates the single instance for the home activity, and getHandle
 * returns null until init has run. handle posts a message whose what is the code and whose obj is
 * the payload. sendTask either sends at once or calls sendTaskNow after five seconds, and both
 * paths fall back to ServiceTaskUtils when no task comes back.
 */
package com.elnevan.patient.connect.tcp;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.DelayPerformMethod;
import com.elnevan.patient.connect.NetworkTask;
import com.elnevan.patient.connect.SendTaskManager;
import com.elnevan.patient.connect.ServiceTaskUtils;
import com.elnevan.patient.dialog.ECGDialogManager;
import com.elnevan.patient.measure.ecg.ECGData;
import com.elnevan.patient.widget.Toast;

@SuppressLint("ShowToast")
public class TCPServiceShowHandle {

	public static final int SHOW_SERVER = 1;
	
	public static final int SHOW_SERVER_FAILED = 2;
	
	public static final int SHOW_STOP_ECG_TEMP = 3;
	
	public static final int SHOW_SERVER_CONTENT = 4;
	
	public static final int CLOSE_SERVER_CONTENT = 5;
	
	public static final int SHOW_NETWORK_EXCEPTION = 6;
	
	public static final int SHOW_TASK_SUCCESS = 7;
	
	public static final int DOING_SSC = 8;
	
	public static final int SSC_DONE = 9;
	
	public static final int SSC_TIME_OUT = 10;
	
	public static final int HAVE_NO_SERVICE = 11;
	
	private static TCPServiceShowHandle handle;
	
	public static void init(HomeActivity activity){
		handle = new TCPServiceShowHandle(activity);
	}
	
	public static TCPServiceShowHandle getHandle(){
		return handle;
	}
	
	private HomeActivity activity;

	/**
	 * Bound to the main looper, so toast and dialog calls run on the UI thread whichever thread
	 * calls handle; codes without a case here are dropped.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		
		@Override
		public void handleMessage(Message msg) {
			int type = msg.what;
			
			switch (type) {
			case SHOW_SERVER:{
				String content = (String) msg.obj;
				ECGDialogManager.showServiceMessage(content);
			}
				break;
			case SHOW_SERVER_FAILED:{
				// In this case and the two below, obj must be a boxed Integer string resource id;
				// any other type fails the cast and null fails on unboxing, both on the main
				// thread.
				int contentRes = (Integer) msg.obj;
				Toast.makeText(activity, contentRes);
			}
				break;
			case SHOW_NETWORK_EXCEPTION:{
				int contentRes = (Integer) msg.obj;
				Toast.makeText(activity, contentRes);
			}
				break;
			case SHOW_TASK_SUCCESS:{
				int contentRes = (Integer) msg.obj;
				Toast.makeText(activity, contentRes);
			}
				break;
			case DOING_SSC:{
				Toast.makeText(activity, R.string.service_ssc_doing);
			}
				break;
			case SSC_DONE:{
				Toast.makeText(activity, R.string.service_ssc_done);
				ServiceTaskUtils.cancelSSC();
			}
				break;
			case SSC_TIME_OUT:{
				Toast.makeText(activity, R.string.service_ssc_time_out);
				ServiceTaskUtils.cancelSSC();
			}
				break;
			case HAVE_NO_SERVICE:{
				Toast.makeText(activity, R.string.have_no_service);
			}
				break;
			default:
				break;
			}
		}
		
	};
	
	private TCPServiceShowHandle(HomeActivity activity){
		this.activity = activity;
		
	}

	public synchronized void handle(int type, Object obj ){
		handler.obtainMessage(type, obj).sendToTarget();
	}
	
	public synchronized void sendTask(int type, Object obj){
		// sendTaskNow is named here only as a string, so renaming it or changing its Integer and
		// ECGData parameters breaks this delayed path; obj must be an ECGData.
		if(type == 103){
			// 延时5秒后再发送
			DelayPerformMethod.getMethod().performMethodDelayTime(5000L, this, "sendTaskNow", type, obj);
		}else{
			// Code 107 is sent at once under code 103, and the fallback below also receives that
			// rewritten code.
			if(type == 107){
				type = 103;
			}
			NetworkTask networkTask = SendTaskManager.getInstance(activity).sendTask(type, obj);
			if(networkTask == null){
				ServiceTaskUtils.handleEcgEndNoNetwork(type, obj);
			}
		}
	}
	
	public synchronized void sendTaskNow(Integer type, ECGData obj){
		NetworkTask networkTask = SendTaskManager.getInstance(activity).sendTask(type, obj);
		if(networkTask == null){
			ServiceTaskUtils.handleEcgEndNoNetwork(type, obj);
		}
	}
	
}
