/*
 * Handles the reply to a temporary monitoring request. A null reply cancels SSC and shows the
 * send-failed message, while a status byte runs the base result rules and cancels SSC for any
 * non-zero value.
 */
package com.elnevan.patient.connect.tcp.handle;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.connect.ServiceTaskUtils;
import com.elnevan.patient.connect.tcp.TCPNetworkTask;
import com.elnevan.patient.connect.tcp.TCPServiceShowHandle;
import com.elnevan.patient.connect.tcp.TcpByteSend;
import com.elnevan.patient.connect.tcp.TcpConnectManager;

public class TCPSSCHandle extends TcpHandle {
	private static final String TAG="TCPSSCHandle";
	public TCPSSCHandle(TcpConnectManager mClient) {
		super(mClient);
	}

	@Override
	public void handle(byte[] buffer,TCPNetworkTask task) throws Exception {
		//处理逻辑
		handleServiceDialog(task);
		if (buffer==null) {
			ServiceTaskUtils.cancelSSC();
			TCPServiceShowHandle.getHandle().handle(6, R.string.ssc_send_failed);
		}else {
			int value=(int)buffer[TcpByteSend.HEADER_LEN];
			// handleRetValue runs first, so a non-zero value has already triggered exitLogin
			// before cancelSSC runs.
			handleRetValue(value);
			if (value!=0) {
				//其他错误 一样回复监听失败 心电测量失败
				ServiceTaskUtils.cancelSSC();
			}
		}
	}

}
