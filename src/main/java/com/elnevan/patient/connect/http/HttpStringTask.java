/*
 * An HttpTask that carries a version string beside its JSON payload.
 */
package com.elnevan.patient.connect.http;

import org.json.JSONObject;

public class HttpStringTask extends HttpTask {
	private static final long serialVersionUID = 1L;
	private String version;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public HttpStringTask(JSONObject content, String sendUrl,String version) {
		super(content, sendUrl);
		this.version = version;
	}

	/**
	 * This constructor sets no version, so getVersion returns null until setVersion is called.
	 */
	public HttpStringTask(JSONObject content, String sendUrl,boolean failedIsHandle, String failedContent) {
		super(content, sendUrl, failedIsHandle, failedContent);
	}
}
