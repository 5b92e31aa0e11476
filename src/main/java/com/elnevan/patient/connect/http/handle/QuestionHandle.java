/*
 * HTTP response handler tied to a connection manager; its handle callback ignores the JSON reply,
 * the client and the task, so nothing is changed and no event is sent.
 */
package com.elnevan.patient.connect.http.handle;

import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpTask;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionHandle extends HttpHandle {

	public QuestionHandle(HttpConnectManager manager) {
		super(manager);
	}

	@Override
	public void handle(JSONObject json, HttpClient httpClient, HttpTask task)
			throws JSONException {
	}

}
