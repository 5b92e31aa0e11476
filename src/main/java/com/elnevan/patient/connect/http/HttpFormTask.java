package com.elnevan.patient.connect.http;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Posts the content as plain form fields, one per top-level JSON key (arrays and objects as
 * their JSON text), instead of a single "data" field. The task type comes from the constructor.
 */
public class HttpFormTask extends HttpTask {
	private static final long serialVersionUID = 1L;
	private final String type;

	public HttpFormTask(String taskType, JSONObject content, String sendUrl) {
		super(content, sendUrl);
		this.type = taskType;
	}

	@Override
	protected String getTaskType() {
		return type;
	}

	@Override
	protected HttpEntity createEntity() throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Fields follow the JSONObject's key order, which need not match the order keys were put
		// in.
		Iterator<String> keys = sendContent.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// toString gives nested arrays and objects as JSON text, numbers as digits, and
			// JSONObject.NULL as "null".
			params.add(new BasicNameValuePair(key, sendContent.get(key).toString()));
		}
		// UTF-8 is used for the percent-encoding, so non-ASCII text arrives intact.
		return new UrlEncodedFormEntity(params, "utf-8");
	}
}
