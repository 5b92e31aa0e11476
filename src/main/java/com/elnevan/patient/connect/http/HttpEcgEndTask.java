/*
 * A URL task that carries the ECGData of a finished recording. When sending fails, after the
 * parent's exception handling, it passes code 106 and that data to
 * ServiceTaskUtils.handleEcgEndNoNetwork.
 */
package com.elnevan.patient.connect.http;

import com.elnevan.patient.connect.ServiceTaskUtils;
import com.elnevan.patient.measure.ecg.ECGData;

import org.json.JSONObject;

public class HttpEcgEndTask extends HttpUrlTask {
	private static final long serialVersionUID = 1L;
	/**
	 * May be null or replaced through setEcgData; whatever is held when doException runs is what
	 * gets handed off.
	 */
	private ECGData ecgData;

	public HttpEcgEndTask(String taskType, JSONObject sendContent,
			String sendUrl, boolean isFailHandle, String handleContent,
			ECGData ecgData) {
		super(taskType, sendContent, sendUrl, isFailHandle, handleContent);
		this.ecgData = ecgData;
	}

	public HttpEcgEndTask(String taskType, JSONObject sendContent,
			String sendUrl, ECGData ecgData) {
		super(taskType, sendContent, sendUrl);
		this.ecgData = ecgData;
	}

	public ECGData getEcgData() {
		return ecgData;
	}

	public void setEcgData(ECGData ecgData) {
		this.ecgData = ecgData;
	}

	@Override
	protected void doException() {
		super.doException();
		ServiceTaskUtils.handleEcgEndNoNetwork(106, ecgData);
	}
}
