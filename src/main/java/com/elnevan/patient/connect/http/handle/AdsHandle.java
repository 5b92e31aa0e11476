/*
 * Reads the reply's result code and takes no action for any value. A missing or non-integer result
 * makes getInt throw JSONException to the caller.
 */
package com.elnevan.patient.connect.http.handle;

import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpTask;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsHandle extends HttpHandle {

	public AdsHandle(HttpConnectManager _connectManager) {
		super(_connectManager);
	}

	@Override
	public void handle(JSONObject jsonObj, HttpClient mHttpClient, HttpTask task)
			throws JSONException {
		int code = jsonObj.getInt("result");
		switch (code) {
		case 0:
			break;
		case 1:
			break;
		default:

			break;
		}

	}
}
