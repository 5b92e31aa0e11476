/*
 * Forwards the server's result unchanged, whatever its value, as the data of an
 * is_need_force_update event and leaves its meaning to listeners.
 */
package com.elnevan.patient.connect.http.handle;

import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取服务器是否需要强制更新
 */
public class UpdateApkHandle extends HttpHandle {
	public UpdateApkHandle(HttpConnectManager manager) {
		super(manager);
	}

	@Override
	public void handle(JSONObject json, HttpClient client, HttpTask task)
			throws JSONException {
		// A missing result throws JSONException, so no event is sent in that case.
		int result = json.getInt("result");
		HandlerEvent event = new HandlerEvent(
				"is_need_force_update", 0, result);
		HandlerManager.getManager().sendEvent(event);

	}
}
