/*
 * Once the server confirms an ECG upload, records the current time as the upload time of the
 * matching local ECG record.
 */
package com.elnevan.patient.connect.http.handle;

import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.db.DataBaseImpl;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpSingleECGEndHandle extends HttpHandle {
	private static final String TAG = "HttpSingleECGEndHandle";

	public HttpSingleECGEndHandle(HttpConnectManager httpConnectManager) {
		super(httpConnectManager);
	}

	@Override
	public void handle(JSONObject jsonObject, HttpClient httpClient,
			HttpTask httpTask) throws JSONException {
		int result = jsonObject.getInt("result");
		switch (result) {
		case 0:
		// Results 0 and 2 both count as done; any other result changes nothing.
		case 2:
			// The cast requires the param to be a Long; a task without "local_id" yields null and
			// skips the update.
			Long id=(Long) httpTask.getParam("local_id");
			if(id!=null){
				DataBaseImpl db = DataBaseImpl.getDatabase();
				db.updateEcgUploadTime(id, System.currentTimeMillis());
			}
			break;
		}
	}
}
