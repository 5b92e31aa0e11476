/*
 * Handles the reply to a temperature packet. After the shared dialog check, a null reply shows
 * mode 3 and posts a failure event, while a received status byte goes through the base class
 * result rules.
 */
package com.elnevan.patient.connect.tcp.handle;

import com.elnevan.patient.connect.tcp.TCPNetworkTask;
import com.elnevan.patient.connect.tcp.TCPServiceShowHandle;
import com.elnevan.patient.connect.tcp.TcpByteSend;
import com.elnevan.patient.connect.tcp.TcpConnectManager;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;

public class TCPECGTempHandle extends TcpHandle{
	private static final String TAG="TCPECGTempHandle";
	
	public TCPECGTempHandle(TcpConnectManager mClient) {
		super(mClient);
	}

	@Override
	public void handle(byte[] buffer,TCPNetworkTask task) throws Exception {
		handleServiceDialog(task);
		//处理逻辑
		if (buffer==null) {
			TCPServiceShowHandle.getHandle().handle(3, null);
			// Posts the "ecgtemp_faild" event, stamped with the current time, so HandlerManager
			// listeners learn that no reply arrived.
			HandlerEvent event=new HandlerEvent("ecgtemp_faild", System.currentTimeMillis(), null);
			HandlerManager.getManager().sendEvent(event);
		}else {
			int value=(int)buffer[TcpByteSend.HEADER_LEN];
			// Any non-zero status ends in exitLogin inside handleRetValue.
			handleRetValue(value);
		}
	}

}
