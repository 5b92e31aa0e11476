/*
 * Base task for TCP frames: it keeps the encoded bytes and derives its task type from those bytes,
 * and its run method is empty.
 */
package com.elnevan.patient.connect.tcp;

import com.elnevan.patient.api.MathUtils;
import com.elnevan.patient.connect.NetworkTask;

public class TCPNetworkTask extends NetworkTask<String[], byte[], Long> {

	private static final long serialVersionUID = 1L;

	public TCPNetworkTask(byte[] sendContent, String[] obj, boolean isHandler, String handlerContent) {
		super(sendContent, obj, isHandler, handlerContent);
	}
	
	public TCPNetworkTask(byte[] sendContent, String[] obj) {
		super(sendContent, obj);
	}

	@Override
	public void run() {}

	@Override
	protected Long getTaskType() {
		// Reads the message id that _build_header wrote at bytes 4 to 7, using the same LE order,
		// keeps its low 28 bits and ORs in 0x90000000.
		int rsp = MathUtils.bytes2int(sendContent, 4, TcpByteSend.LE)&0x0fffffff;
		long ret = 0x90000000|rsp;
		return ret;
	}
}
