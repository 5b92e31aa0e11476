/*
 * When the reply's result is 1, it first cancels the SSC task and then passes code 11 with no data
 * to the shared TCP display handle. Other results do nothing.
 */
package com.elnevan.patient.connect.http.handle;

import com.elnevan.patient.connect.ServiceTaskUtils;
import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.connect.tcp.TCPServiceShowHandle;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结果为1时取消SSC任务并通知显示处理。
 */
public class SSCHandle extends HttpHandle {
	public SSCHandle(HttpConnectManager manager) {
		super(manager);
	}

	@Override
	public void handle(JSONObject json, HttpClient client, HttpTask task)
			throws JSONException {
		int result = json.getInt("result");
		if (result == 1) {
			ServiceTaskUtils.cancelSSC();
			TCPServiceShowHandle.getHandle().handle(11, null);
		}
	}
}
