/*
 * Accepts its reply packet and does nothing with it: no dialog check, no status read and no
 * logout.
 */
package com.elnevan.patient.connect.tcp.handle;

import com.elnevan.patient.connect.tcp.TCPNetworkTask;
import com.elnevan.patient.connect.tcp.TcpConnectManager;

public class TcpServiceInfoHandle extends TcpHandle{
	private static final String TAG="TcpServiceInfoHandle";

	public TcpServiceInfoHandle(TcpConnectManager mClient) {
		super(mClient);
	}

	@Override
	public void handle(byte[] buffer, TCPNetworkTask task) throws Exception {
	}

}
