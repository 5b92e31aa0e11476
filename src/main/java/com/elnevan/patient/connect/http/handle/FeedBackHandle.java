/*
 * Maps the feedback submission result to one of three HandlerManager events, each stamped with the
 * current time and a payload of 0. Result 0 is success, result 1 is failure, and any other code,
 * for example 5, is reported as an error.
 */
package com.elnevan.patient.connect.http.handle;

import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackHandle extends HttpHandle {

	public FeedBackHandle(HttpConnectManager connectManager) {
		super(connectManager);
	}

	@Override
	public void handle(JSONObject result, HttpClient httpClient, HttpTask task)
			throws JSONException {
		int resultCode = result.getInt("result");
		switch (resultCode) {
		case 0x00:
			HandlerEvent event = new HandlerEvent("send_feedback_sucess",
					System.currentTimeMillis(), 0);
			HandlerManager.getManager().sendEvent(event);
			break;
		case 0x01:
			HandlerEvent event1 = new HandlerEvent("send_feedback_faild",
					System.currentTimeMillis(), 0);
			HandlerManager.getManager().sendEvent(event1);
			break;
		// Catches every code other than 0 and 1, so any new server code lands here.
		default:
			HandlerEvent event3 = new HandlerEvent("send_feedback_error",
					System.currentTimeMillis(), 0);
			HandlerManager.getManager().sendEvent(event3);
			break;
		}
	}
}
