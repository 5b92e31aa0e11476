/*
 * Handles the reply to a blood pressure packet. After the shared dialog check, a null reply shows
 * the nibp send-failed message in mode 6, and a received status byte is only logged, with no
 * logout.
 */
package com.elnevan.patient.connect.tcp.handle;

import android.util.Log;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.connect.tcp.TCPNetworkTask;
import com.elnevan.patient.connect.tcp.TCPServiceShowHandle;
import com.elnevan.patient.connect.tcp.TcpByteSend;
import com.elnevan.patient.connect.tcp.TcpConnectManager;

public class TCPNibpHandle extends TcpHandle{
	private static final String TAG="TCPNibpHandle";
	public TCPNibpHandle(TcpConnectManager mClient) {
		super(mClient);
	}

	@Override
	public void handle(byte[] buffer, TCPNetworkTask task) throws Exception {
		//处理逻辑
		handleServiceDialog(task);
		if (buffer==null) {
			//网络错误
			TCPServiceShowHandle.getHandle().handle(6, R.string.nibp_send_failed);
		}else {
			// The status byte follows the header and is not passed to handleRetValue.
			int ret=(int)buffer[TcpByteSend.HEADER_LEN];
			Log.e(TAG, "buffer___ret"+ret);
		}
	}
	
}
