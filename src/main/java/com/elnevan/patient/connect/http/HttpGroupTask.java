package com.elnevan.patient.connect.http;

import org.json.JSONObject;

/**
 * Fetches a page of the question dialog groups ("dialog_messages_group"); it posts like any
 * HttpTask, the page being in its content.
 */
public class HttpGroupTask extends HttpTask {
	private static final long serialVersionUID = 1L;

	/**
	 * begin and count are not used; the page must already be in content.
	 */
	public HttpGroupTask(JSONObject content, String sendUrl, int begin, int count) {
		super(content, sendUrl);
	}
}
