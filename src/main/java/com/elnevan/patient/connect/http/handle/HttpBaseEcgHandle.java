/*
 * On a zero result for a baseline ECG upload, shows the base_ecg_task_send_success message through
 * TCPServiceShowHandle with code 7. Other result codes produce no feedback here.
 */
package com.elnevan.patient.connect.http.handle;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.connect.tcp.TCPServiceShowHandle;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpBaseEcgHandle extends HttpHandle {

	public HttpBaseEcgHandle(HttpConnectManager connectManager) {
		super(connectManager);
	}

	@Override
	public void handle(JSONObject result, HttpClient httpClient, HttpTask task)
			throws JSONException {
		int resultCode = result.getInt("result");
		switch (resultCode) {
		case 0x00:
			// The ECG exception upload's success message uses the same call shape with code 7.
			TCPServiceShowHandle.getHandle().handle(7, R.string.base_ecg_task_send_success);
			break;
		}
	}

}
