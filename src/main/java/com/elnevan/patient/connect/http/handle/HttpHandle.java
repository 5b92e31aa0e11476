/*
 * Abstract base for response handlers. Each subclass receives the parsed JSON reply, the HTTP
 * client and the originating task, and may use the shared connect manager, as
 * GetSmsInterfaceHandle does for cookies.
 */
package com.elnevan.patient.connect.http.handle;

import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpTask;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpHandle {
	
	protected HttpConnectManager connectManager;
	
	public HttpHandle(HttpConnectManager connectManager){
		this.connectManager = connectManager;
	}

	public abstract void handle(JSONObject result, HttpClient client, HttpTask task) throws JSONException;
}
