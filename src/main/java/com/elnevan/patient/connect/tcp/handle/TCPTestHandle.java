/*
 * Handles the ping reply by logging it. It skips the dialog check, never reads the buffer and
 * never touches the connection.
 */
package com.elnevan.patient.connect.tcp.handle;

import android.util.Log;

import com.elnevan.patient.connect.tcp.TCPNetworkTask;
import com.elnevan.patient.connect.tcp.TcpConnectManager;

public class TCPTestHandle extends TcpHandle{
	public static final String TAG="TCPTestHandle";
	
	public TCPTestHandle(TcpConnectManager mClient) {
		super(mClient);
	}

	@Override
	public void handle(byte[] buffer,TCPNetworkTask task) throws Exception {
		Log.e(TAG, "收到测试信号回复");
	}

}
