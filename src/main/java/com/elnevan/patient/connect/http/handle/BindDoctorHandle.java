/*
 * On result 0, sends a bind_doctor_event with time 0 and no payload through HandlerManager to
 * report a successful doctor binding. Any other result does nothing, and a missing result makes
 * getInt throw JSONException.
 */
package com.elnevan.patient.connect.http.handle;

import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class BindDoctorHandle extends HttpHandle {

	public BindDoctorHandle(HttpConnectManager _connectManager) {
		super(_connectManager);
	}

	@Override
	public void handle(JSONObject jsonObj, HttpClient mHttpClient, HttpTask task)
			throws JSONException {
		
		int result=jsonObj.getInt("result");
		switch(result){
		case 0:
			//绑定成功
			HandlerEvent event = new HandlerEvent("bind_doctor_event",
					0L, null);
			HandlerManager.getManager().sendEvent(event);
			break;
		default:
			break;
		}
	
	}
}
