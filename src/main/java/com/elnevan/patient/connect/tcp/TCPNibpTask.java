/*
 * Pairs an outgoing TCP frame with a NibpData record which, unlike the ECG end task, can be
 * replaced after construction through setData; framing and task type come from TCPNetworkTask.
 */
package com.elnevan.patient.connect.tcp;

import com.elnevan.patient.measure.nibp.NibpData;

public class TCPNibpTask extends TCPNetworkTask {

	private static final long serialVersionUID = 1L;

	private NibpData data;

	public TCPNibpTask(byte[] sendContent, String[] obj, NibpData data) {
		super(sendContent, obj);
		this.data = data;
	}

	public TCPNibpTask(byte[] sendContent, String[] obj, boolean isHandler,
			String handlerContent, NibpData data) {
		super(sendContent, obj, isHandler, handlerContent);
		this.data = data;
	}

	public NibpData getData() {
		return data;
	}

	public void setData(NibpData data) {
		this.data = data;
	}

}
