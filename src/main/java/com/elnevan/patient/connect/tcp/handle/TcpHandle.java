/*
 * Base class for the per-packet reply handlers. Each subclass receives the TcpConnectManager at
 * construction and implements handle. Subclasses may use the two shared helpers here: one turns a
 * server status code into a message and logout, the other shows the dialog for tasks flagged as
 * handled on failure.
 */
package com.elnevan.patient.connect.tcp.handle;

import android.annotation.SuppressLint;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.connect.tcp.TCPNetworkTask;
import com.elnevan.patient.connect.tcp.TCPServiceShowHandle;
import com.elnevan.patient.connect.tcp.TcpConnectManager;

@SuppressLint("ShowToast")
public abstract class TcpHandle {
	
	/**
	 * Status codes read from the byte after a reply header; only 0, 5 and 6 get their own case
	 * below.
	 */
	public static final int SUCCESS=0;
	public static final int DEVICE_NO_REGISTER=1;
	public static final int NO_EXTRA_SEVICE=5;//未购买该有偿服务
	public static final int SERVICE_NO_PASSED=6;//有偿服务未审核通过
	
	
	protected TcpConnectManager connectManager;
	
	public TcpHandle(TcpConnectManager mClient) {
		super();
		connectManager=mClient;
	}

	/**
	 * 处理数据
	 * @param buffer
	 * @param task
	 */
	public abstract void handle(byte[] buffer, TCPNetworkTask task)throws Exception;
	
	/**
	 * 处理结果
	 * @param value
	 */
	protected void handleRetValue(int value){
		// 0 does nothing; 5 and 6 show their message in mode 2 and log out; any other value,
		// including DEVICE_NO_REGISTER, logs out with no message.
		switch (value) {
		case SUCCESS:
			break;
		case NO_EXTRA_SEVICE://未购买该有偿服务
			TCPServiceShowHandle.getHandle().handle(2, R.string.no_extra_service);
			connectManager.exitLogin();
			break;
		case SERVICE_NO_PASSED://有偿服务未审核通过
			TCPServiceShowHandle.getHandle().handle(2, R.string.service_no_passed);
			connectManager.exitLogin();
			break;
		default:
			connectManager.exitLogin();
			break;
		}
		
	}
	protected void handleServiceDialog(TCPNetworkTask task){
		// Only tasks whose isFailedIsHandle flag is set trigger mode 5; all others pass silently.
		if (task.isFailedIsHandle()) {
			TCPServiceShowHandle.getHandle().handle(5, null);
		}
	}
}
