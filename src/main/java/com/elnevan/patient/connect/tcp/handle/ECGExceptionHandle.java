/*
 * Handles the server's reply to an ECG service fault notice: it runs the shared failed-task dialog
 * check first, then reports a null reply as a send failure or only logs the status byte.
 */
package com.elnevan.patient.connect.tcp.handle;

import android.util.Log;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.connect.tcp.TCPNetworkTask;
import com.elnevan.patient.connect.tcp.TCPServiceShowHandle;
import com.elnevan.patient.connect.tcp.TcpByteSend;
import com.elnevan.patient.connect.tcp.TcpConnectManager;

/**异常处理
 */
public class ECGExceptionHandle extends TcpHandle{
	private static final String TAG= "ECGExceptionHandle";
	public ECGExceptionHandle(TcpConnectManager mClient) {
		super(mClient);
	}
	
	@Override
	public void handle(byte[] buffer, TCPNetworkTask task) throws Exception {
		//业务暂停提示框
		handleServiceDialog(task);
		if (buffer==null) {
			//网络错误
			TCPServiceShowHandle.getHandle().handle(6, R.string.ecg_send_failed);
		}else {
			// The status byte sits right after the header, and the cast keeps its sign, so a byte
			// of 0xFF logs as -1.
			int value=(int)buffer[TcpByteSend.HEADER_LEN];
			Log.e(TAG, "buffer_ret--->"+value);
		}
	}

}
