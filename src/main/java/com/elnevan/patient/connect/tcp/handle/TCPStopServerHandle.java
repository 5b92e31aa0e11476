/*
 * Handles the stop-service reply. For a non-null reply, the type byte after the header picks an
 * action (0 cancels SSC, 6 shows mode 3), and the connection then logs out. A null reply is
 * ignored and skips the dialog check.
 */
package com.elnevan.patient.connect.tcp.handle;

import android.util.Log;

import com.elnevan.patient.connect.ServiceTaskUtils;
import com.elnevan.patient.connect.tcp.TCPNetworkTask;
import com.elnevan.patient.connect.tcp.TCPServiceShowHandle;
import com.elnevan.patient.connect.tcp.TcpByteSend;
import com.elnevan.patient.connect.tcp.TcpConnectManager;

public class TCPStopServerHandle extends TcpHandle{
	private static final String TAG="TCPStopServerHandle";
	
	public TCPStopServerHandle(TcpConnectManager mClient) {
		super(mClient);
	}

	@Override
	public void handle(byte[] buffer,TCPNetworkTask task) throws Exception {
		//完全结束了
		if (buffer!=null) {
			int value=(int)buffer[TcpByteSend.HEADER_LEN];
			Log.e(TAG, "收到的停止服务类型--->"+value);
			// Any other type value is only logged before logout.
			switch (value) {
			case 0:
				ServiceTaskUtils.cancelSSC();
				break;
			case 6:
				TCPServiceShowHandle.getHandle().handle(3, null);
				break;
			default:
				break;
			}
			// Logout runs for every type, including the ones the switch ignores.
			connectManager.exitLogin();
		}
	}

}
