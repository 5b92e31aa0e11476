/*
 * A URL task that also carries a heart rate and an emergency value. Both are set at construction
 * and exposed through getters and setters; the two constructors differ only in whether the
 * failure-handling flag and text reach the parent.
 */
package com.elnevan.patient.connect.http;

import org.json.JSONObject;

public class HttpEcgTask extends HttpUrlTask {
	private static final long serialVersionUID = 1L;
	private int hr;
	private int emergency;

	public HttpEcgTask(String taskType, JSONObject sendContent,
			String sendUrl, int hr, int emergency) {
		super(taskType, sendContent, sendUrl);
		this.hr = hr;
		this.emergency = emergency;
	}

	public HttpEcgTask(String taskType, JSONObject sendContent,
			String sendUrl, boolean isFailHandle, String handleContent, int hr, int emergency) {
		super(taskType, sendContent, sendUrl,isFailHandle,handleContent);
		this.hr = hr;
		this.emergency = emergency;
	}

	public int getHr() {
		return hr;
	}

	public void setHr(int hr) {
		this.hr = hr;
	}

	public int getEmergency() {
		return emergency;
	}

	public void setEmergency(int emergency) {
		this.emergency = emergency;
	}

}
