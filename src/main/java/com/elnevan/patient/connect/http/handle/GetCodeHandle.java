/*
 * Reports the outcome of a verification-code request. On result 0 the reply's send_number is
 * passed on in a user_code_success event; any other code sends user_code_failed carrying the
 * localized failure message. Both events use timestamp 0.
 */
package com.elnevan.patient.connect.http.handle;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCodeHandle extends HttpHandle {

	public GetCodeHandle(HttpConnectManager connectManager) {
		super(connectManager);
	}

	@Override
	public void handle(JSONObject result, HttpClient client, HttpTask httpTask)
			throws JSONException {
		int resultCode = result.getInt("result");
		switch (resultCode) {
		case 0x0000:
			// getString throws JSONException if send_number is absent, so a success reply without
			// it produces no event.
			String telNum = result.getString("send_number");
			HandlerEvent event = new HandlerEvent("user_code_success", 0, telNum);
			HandlerManager.getManager().sendEvent(event);
			break;
		default:
			String message2 = DfthMonitorApplication
					.getStringRes(R.string.user_get_code_failed);
			HandlerEvent event3 = new HandlerEvent("user_code_failed", 0, message2);
			HandlerManager.getManager().sendEvent(event3);
			break;
		}
	}

}
