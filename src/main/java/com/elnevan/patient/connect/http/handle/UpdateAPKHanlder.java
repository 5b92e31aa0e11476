/*
 * Handles a version-check reply by delegating to getUpdateMessage. That method sends
 * no_new_version for result 1, or exist_new_version with the update details for result 0; other
 * results send no event.
 */
package com.elnevan.patient.connect.http.handle;

import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;

import java.util.HashMap;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新handle
 */
public class UpdateAPKHanlder extends HttpHandle {

	public UpdateAPKHanlder(HttpConnectManager manager) {
		super(manager);
	}

	@Override
	public void handle(JSONObject json, HttpClient client, HttpTask task)
			throws JSONException {

		getUpdateMessage(json);
	}

	/**
	 * 获取版本更新的消息
	 * 
	 * @param json
	 */
	private void getUpdateMessage(JSONObject json) throws JSONException {
		int result = json.getInt("result");
		if (result == 1) {
			// Stamped with the current time and carrying no data.
			HandlerEvent eventFaild = new HandlerEvent(
					"no_new_version",
					System.currentTimeMillis(), null);
			HandlerManager.getManager().sendEvent(eventFaild);
		} else if (result == 0) {
			HashMap<String, String> mHashMap = new HashMap<String, String>();
			mHashMap.put("version", json.getString("version"));
			// Every map value is a string, so filesize is converted by concatenation: 2048 becomes
			// "2048". Any missing field throws before the event is sent.
			mHashMap.put("filesize", "" + json.getInt("filesize"));
			mHashMap.put("apkurl", json.getString("apkurl"));
			mHashMap.put("newversiondetail",
					json.getString("newversiondetail"));
			HandlerEvent event = new HandlerEvent(
					"exist_new_version",
					System.currentTimeMillis(), mHashMap);
			HandlerManager.getManager().sendEvent(event);

		}
	}
}
