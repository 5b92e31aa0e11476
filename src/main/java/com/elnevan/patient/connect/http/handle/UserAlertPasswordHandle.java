/*
 * Handles the reply to an account change. On result 0 it stores the task's edited user in
 * UserManager and sends usercount_alert_success after 200 ms. Results 1, 2, 4, 5 and 6 send
 * usercount_alert_failed with a localized message, and any other result sends nothing.
 */
package com.elnevan.patient.connect.http.handle;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.User;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpEditTask;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAlertPasswordHandle extends HttpHandle {
	public UserAlertPasswordHandle(HttpConnectManager manager) {
		super(manager);
	}

	@Override
	public void handle(JSONObject json, HttpClient client, HttpTask task)
			throws JSONException {
		int result = json.getInt("result");
		String msg = "";
		switch (result) {
		case 0:
			// The task must be an HttpEditTask, or the cast throws ClassCastException. The user it
			// carries is both written to UserManager and handed to listeners.
			HttpEditTask editTask = (HttpEditTask) task;
			User user = editTask.getUser();
			UserManager.getUserManager().alertUser(user);
			HandlerEvent event = new HandlerEvent(
					"usercount_alert_success",
					System.currentTimeMillis(), user);
			// Unlike the failure events below, this event is sent after a 200 ms delay instead of
			// immediately.
			HandlerManager.getManager().sendDelayTimeEvent(event, 200);
			break;
		// The failure cases differ only in the string resource; each sends the same event name
		// stamped with the current time.
		case 1:
			msg = DfthMonitorApplication
					.getStringRes(R.string.user_alert_faild);
			HandlerEvent faidEvent1 = new HandlerEvent(
					"usercount_alert_failed",
					System.currentTimeMillis(), msg);
			HandlerManager.getManager().sendEvent(faidEvent1);
			break;
		case 2:
			msg = DfthMonitorApplication
					.getStringRes(R.string.user_login_not_exits);
			HandlerEvent faidEvent2 = new HandlerEvent(
					"usercount_alert_failed",
					System.currentTimeMillis(), msg);
			HandlerManager.getManager().sendEvent(faidEvent2);
			break;
		case 4:
			msg = DfthMonitorApplication.getStringRes(R.string.code_error);
			HandlerEvent faidEvent3 = new HandlerEvent(
					"usercount_alert_failed",
					System.currentTimeMillis(), msg);
			HandlerManager.getManager().sendEvent(faidEvent3);
			break;
		case 5:
			msg = DfthMonitorApplication.getStringRes(R.string.code_is_over);
			HandlerEvent faidEvent4 = new HandlerEvent(
					"usercount_alert_failed",
					System.currentTimeMillis(), msg);
			HandlerManager.getManager().sendEvent(faidEvent4);
			break;
		// Result 6 reuses the code_is_over text of result 5, so listeners cannot tell the two
		// apart by message.
		case 6:
			msg = DfthMonitorApplication.getStringRes(R.string.code_is_over);
			HandlerEvent faidEvent5 = new HandlerEvent(
					"usercount_alert_failed",
					System.currentTimeMillis(), msg);
			HandlerManager.getManager().sendEvent(faidEvent5);
			break;
		}
	}
}
