/*
 * Records that a past-data download completed by saving the task's version under past_time_key.
 * The reply body, including its result code, is not examined.
 */
package com.elnevan.patient.connect.http.handle;

import android.content.SharedPreferences;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.connect.http.HttpVersionTask;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPastHandle extends HttpHandle {

	@SuppressWarnings("unused")
	private static final String TAG = "GetPastHandle";

	public GetPastHandle(HttpConnectManager connectManager) {
		super(connectManager);
	}

	@Override
	public void handle(JSONObject result, HttpClient client, HttpTask task)
			throws JSONException {
		// Tasks that are not HttpVersionTask carry no version, so nothing is saved for them.
		if (task instanceof HttpVersionTask) {
			HttpVersionTask versionTask = (HttpVersionTask) task;
			String version = versionTask.getVersion();
			SharedPreferences preferences = DfthMonitorApplication.getDefaultPreferences();
			// commit writes synchronously on the calling thread.
			preferences.edit().putString("past_time_key", version).commit();
		}
	}

}
