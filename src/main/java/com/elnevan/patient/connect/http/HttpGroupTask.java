package com.elnevan.patient.connect.http;

import org.json.JSONObject;

/**
 * Fetches a page of the question dialog groups ("dialog_messages_group"); it posts like any
 * HttpTask and remembers the page it asked for.
 */
public class HttpGroupTask extends HttpTask {
	private static final long serialVersionUID = 1L;
	private final int begin;
	private final int count;

	public HttpGroupTask(JSONObject content, String sendUrl, int begin, int count) {
		super(content, sendUrl);
		this.begin = begin;
		this.count = count;
	}
}
