/*
 * Carries an ECGData record alongside an outgoing TCP frame, so that code holding the finished
 * task can read that record back through getData. Framing and task type come unchanged from
 * TCPNetworkTask.
 */
package com.elnevan.patient.connect.tcp;

import com.elnevan.patient.measure.ecg.ECGData;

public class TCPEndTask extends TCPNetworkTask {

	private static final long serialVersionUID = 1L;
	
	private ECGData data;

	public TCPEndTask(byte[] sendContent, String[] obj, ECGData data) {
		super(sendContent, obj);
		this.data = data;
	}
	
	public TCPEndTask(byte[] sendContent, String[] obj, boolean isHandler,
			String handlerContent, ECGData data) {
		super(sendContent, obj, isHandler, handlerContent);
		this.data = data;
	}
	
	public ECGData getData(){
		return data;
	}

}
