/*
 * An HttpTask whose type comes from the constructor rather than the payload's datatype key. Login
 * checks, dialogs and the choice of handle all use that given string.
 */
package com.elnevan.patient.connect.http;

import org.json.JSONObject;

public class HttpUrlTask extends HttpTask {
	private static final long serialVersionUID = -201138078076213373L;
	private String type;
	private static String mCurrentPath;

	public HttpUrlTask(String type, JSONObject content, String sendUrl) {
		super(content, sendUrl);
		this.type = type;
	}

	public HttpUrlTask(String type, JSONObject content, String sendUrl,
			boolean failedIsHandle, String failedContent) {
		super(content, sendUrl, failedIsHandle, failedContent);
		this.type = type;
	}

	@Override
	protected String getTaskType() {
		return type;
	}
}
