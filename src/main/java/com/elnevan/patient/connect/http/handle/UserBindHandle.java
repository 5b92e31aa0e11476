/*
 * Handles the reply to binding an account. On result 0 it copies the account number from the sent
 * request onto the default user, saves that user through UserManager and sends user_bind_success.
 * Every other parsed result sends user_bind_failed with a message.
 */
package com.elnevan.patient.connect.http.handle;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.User;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户绑定关系相关的handle
 */
public class UserBindHandle extends HttpHandle {
	public UserBindHandle(HttpConnectManager manager) {
		super(manager);
	}

	@Override
	public void handle(JSONObject json, HttpClient client, HttpTask task)
			throws JSONException {

		int result = json.getInt("result");
		String msg = "";
		switch (result) {
		case 0:
			// getDefaultUser must return a user here, because it is changed in place and then
			// saved.
			User user = UserManager.getUserManager().getDefaultUser();
			// The number is read from the request body this task sent (data.account), not from the
			// reply. A send content without data or account throws JSONException before the user
			// is touched.
			JSONObject jsonData = task.getSendContent().getJSONObject("data");
			String telNum = jsonData.getString("account");
			user.setMobliePhoneNum(telNum);
			UserManager.getUserManager().updateUser(user);
			HandlerEvent event = new HandlerEvent(
					"user_bind_success",
					System.currentTimeMillis(), null);
			HandlerManager.getManager().sendEvent(event);
			break;
		case 1:
			// getString throws if msg is absent. An empty msg falls back to the localized
			// user_bind_failed text: {"result":1,"msg":""} sends that resource string.
			msg = json.getString("msg");
			if (msg == null || "".equals(msg)) {
				msg = DfthMonitorApplication
						.getStringRes(R.string.user_bind_failed);
			}
			HandlerEvent faidEvent1 = new HandlerEvent(
					"user_bind_failed",
					System.currentTimeMillis(), msg);
			HandlerManager.getManager().sendEvent(faidEvent1);
			break;
		case 2:
			msg = DfthMonitorApplication
					.getStringRes(R.string.user_name_null);
			HandlerEvent faidEvent = new HandlerEvent(
					"user_bind_failed",
					System.currentTimeMillis(), msg);
			HandlerManager.getManager().sendEvent(faidEvent);
			break;
		case 4:
			msg = DfthMonitorApplication.getStringRes(R.string.code_error);
			HandlerEvent faidEvent3 = new HandlerEvent(
					"user_bind_failed",
					System.currentTimeMillis(), msg);
			HandlerManager.getManager().sendEvent(faidEvent3);
			break;

		case 5:
			msg = DfthMonitorApplication.getStringRes(R.string.code_is_over);
			HandlerEvent faidEventq4 = new HandlerEvent(
					"user_bind_failed",
					System.currentTimeMillis(), msg);
			HandlerManager.getManager().sendEvent(faidEventq4);
			break;
		case 6:
			// Result 6 shows the same code_is_over text as result 5.
			msg = DfthMonitorApplication.getStringRes(R.string.code_is_over);
			HandlerEvent faidEvent5 = new HandlerEvent(
					"user_bind_failed",
					System.currentTimeMillis(), msg);
			HandlerManager.getManager().sendEvent(faidEvent5);
			break;

		default:
			// Codes not listed, such as 3, get the generic user_bind_failed text, so each reply
			// whose result parses sends exactly one event.
			String msg1 = DfthMonitorApplication
					.getStringRes(R.string.user_bind_failed);
			HandlerEvent faidEvent8 = new HandlerEvent(
					"user_bind_failed",
					System.currentTimeMillis(), msg1);
			HandlerManager.getManager().sendEvent(faidEvent8);
			break;
		}
	}
}
