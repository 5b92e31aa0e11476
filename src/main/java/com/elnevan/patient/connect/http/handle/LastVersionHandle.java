/*
 * Compares the data versions in a successful reply with those saved in the default preferences,
 * and queues a download task for each one the server has newer.
 */
package com.elnevan.patient.connect.http.handle;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.connect.SendTaskManager;
import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpTask;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class LastVersionHandle extends HttpHandle {
	public LastVersionHandle(HttpConnectManager httpConnectManager) {
		super(httpConnectManager);
	}

	@Override
	public void handle(JSONObject jsonObject, HttpClient httpClient,
			HttpTask httpTask) throws JSONException {
		int result = jsonObject.getInt("result");
		switch (result) {
		case 0:
			int version = jsonObject.getInt("medicationVersion");
			long pastVersiontime=jsonObject.getLong("pastVersiontime");
			long diseaseVersiontime=jsonObject.getLong("diseaseVersiontime");
			int current_version = DfthMonitorApplication.getDefaultPreferences()
					.getInt("medication_version_key", 0);
			// Both times are stored as strings and parsed as longs with "0" as the default, so
			// with nothing stored any positive server time triggers a download. A non-numeric
			// stored value throws NumberFormatException.
			long current_versiontime = Long.parseLong(DfthMonitorApplication.getDefaultPreferences()
					.getString("past_time_key", "0"));
			long current_disease_versiontime = Long.parseLong(DfthMonitorApplication.getDefaultPreferences()
					.getString("ecg_disease_key", "0"));
			// Only a strictly greater version counts: stored 4 and server 4 queue nothing, while
			// stored 3 and server 4 queue task 5 with {1, 4}.
			if (current_version < version) {
				SendTaskManager.getInstance(
						DfthMonitorApplication.getInstance()).sendTask(
						5, new int[] {1, version});
			}
			if(current_disease_versiontime<diseaseVersiontime){
				SendTaskManager.getInstance(DfthMonitorApplication.getInstance()).sendTask(13,
						String.valueOf(diseaseVersiontime));
			}
			// None of the three preference values is written here, so they stay as they are until
			// other code updates them.
			if(current_versiontime<pastVersiontime){
				SendTaskManager.getInstance(DfthMonitorApplication.getInstance()).sendTask(17, String.valueOf(pastVersiontime));
			}
			break;
		default:
			break;
		}
	}
}
