/*
 * Handles a profile-update response. On result 0 it stamps the edited user from the HttpEditTask
 * with the server's user_info_version, saves it through UserManager.updateUser and posts
 * "user_edit_ok". Any other result posts "user_alert_faild". Both events carry
 * task.isFailedIsHandle().
 */
package com.elnevan.patient.connect.http.handle;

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

public class UserUpdateHandle extends HttpHandle{

	public UserUpdateHandle(HttpConnectManager connectManager) {
		super(connectManager);
	}

	@Override
	public void handle(JSONObject json, HttpClient httpclient, HttpTask task) throws JSONException{
		int result = json.getInt("result");
		HandlerEvent event = null;
		switch(result){
		case 0://更新成功
				// The version is read as a string and parsed. Non-numeric text throws
				// NumberFormatException before anything is saved.
				long versionTime = Long.parseLong(json.getString("user_info_version"));
				// The cast assumes the task is an HttpEditTask, and the stored user becomes the
				// same object the task holds.
				HttpEditTask edittask = (HttpEditTask)task;
				User user = edittask.getUser();
				user.setVersionTime(versionTime);
				UserManager.getUserManager().updateUser(user);
				event = new HandlerEvent("user_edit_ok",System.currentTimeMillis(),task.isFailedIsHandle());
				HandlerManager.getManager().sendEvent(event);
			break;
		default:
			// Like user_edit_ok, the payload is the task's failed-is-handle flag (the toast's switch).
			event = new HandlerEvent("user_alert_faild",System.currentTimeMillis(),task.isFailedIsHandle());
			HandlerManager.getManager().sendEvent(event);
				break;
		}
	}

}
