/*
 * HTTP response handler that reads the reply's result code but takes no action for any value.
 */
package com.elnevan.patient.connect.http.handle;

import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpTask;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionListHandle extends HttpHandle {

	public QuestionListHandle(HttpConnectManager manager) {
		super(manager);
	}

	@Override
	public void handle(JSONObject json, HttpClient httpClient, HttpTask task)
			throws JSONException {
		// getInt throws JSONException when result is missing or not numeric, and the exception
		// goes to the caller of handle.
		int result = json.getInt("result");
		switch (result) {
		case 0:
			break;
		}
	}
}
