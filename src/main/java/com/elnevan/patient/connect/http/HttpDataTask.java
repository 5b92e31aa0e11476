/*
 * An HTTP task that also carries an HttpDataModel. The two-argument constructor leaves the model
 * null until setData is called.
 */
package com.elnevan.patient.connect.http;

import org.json.JSONObject;

public class HttpDataTask extends HttpTask {
	private HttpDataModel data;

	public HttpDataTask(JSONObject sendmessage, String sendUrl) {
		super(sendmessage, sendUrl);
	}

	public HttpDataTask(JSONObject sendMessage, String sendUrl,
			HttpDataModel data) {
		super(sendMessage, sendUrl);

		this.data = data;
	}

	public HttpDataModel getData() {
		return data;
	}

	public void setData(HttpDataModel data) {
		this.data = data;
	}

	
}
