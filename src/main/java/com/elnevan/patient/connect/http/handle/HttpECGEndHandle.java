/*
 * Completes an ECG session when the server answers. With result 0 and a report, it copies the
 * report into the task's ECGData and fires its result event; with no report, it falls back to the
 * no-network path.
 */
package com.elnevan.patient.connect.http.handle;

import android.util.Log;

import com.elnevan.patient.connect.ServiceTaskUtils;
import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpEcgEndTask;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.measure.ecg.ECGData;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpECGEndHandle extends HttpHandle {
	
	private static final String TAG = "HttpECGEndHandle";
	
	public HttpECGEndHandle(HttpConnectManager connectManager) {
		super(connectManager);
	}

	@Override
	public void handle(JSONObject result, HttpClient httpClient, HttpTask task) throws JSONException {
		Log.e(TAG, "jsonObject--->" + result.toString());
		if(result.getInt("result") == 0x00){
			// getBoolean throws if report is missing, so such a reply ends handling with a
			// JSONException.
			boolean isReport = result.getBoolean("report");
			if(isReport){
				ECGData data = ((HttpEcgEndTask) task).getEcgData();
				JSONArray JSONArray = (JSONArray) result.get("data");
				byte[] reports = new byte[JSONArray.length()];
				// Each JSON integer is narrowed to a byte that keeps only its low 8 bits, so 200
				// becomes -56.
				for (int i = 0; i < reports.length; i++) {
					reports[i] = (byte) JSONArray.getInt(i);
				}
				data.setResultBuffer(reports);
				
				data.sendResultEvent();
			}else{
				// 未返回报告时按无网络情况处理
				ServiceTaskUtils.handleEcgEndNoNetwork(106, ((HttpEcgEndTask)task).getEcgData());
			}
		}		
	}

}
