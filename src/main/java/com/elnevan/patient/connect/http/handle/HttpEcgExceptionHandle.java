/*
 * After an ECG exception upload succeeds, shows a confirmation and records the upload locally. The
 * task's "data" parameter object is tagged with the server-assigned id and the current user's id,
 * then saved through addECGUpload.
 */
package com.elnevan.patient.connect.http.handle;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.connect.tcp.TCPServiceShowHandle;
import com.elnevan.patient.db.DataBaseImpl;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpEcgExceptionHandle extends HttpHandle {

	public HttpEcgExceptionHandle(HttpConnectManager connectManager) {
		super(connectManager);
	}

	@Override
	public void handle(JSONObject result, HttpClient httpClient, HttpTask task)
			throws JSONException {
		int resultCode = result.getInt("result");
		switch (resultCode) {
		case 0x00:
			TCPServiceShowHandle.getHandle().handle(7, R.string.ecg_task_send_success);
			int user_id = UserManager.getUserManager().getDefaultUser().getmId();
			JSONObject dataJSONObject = (JSONObject) task.getParam("data");
			// All three are required: without the sent data object, a server id, or a logged-in
			// user id above 0, nothing is stored.
			if (dataJSONObject!=null && result.has("id") && user_id>0) {
				dataJSONObject.put("id", result.optLong("id"));
				dataJSONObject.put("user_id", user_id);
				DataBaseImpl dataBaseImpl = DataBaseImpl.getDatabase();
				dataBaseImpl.addECGUpload(dataJSONObject);
			}
			break;
		}
	}

}
