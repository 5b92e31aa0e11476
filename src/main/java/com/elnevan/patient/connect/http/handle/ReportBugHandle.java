/*
 * Handles the reply to a user feedback upload. Results 0 and 1 both count as success and send
 * send_bug_success with the task's file; other results send nothing.
 */
package com.elnevan.patient.connect.http.handle;

import com.elnevan.patient.connect.http.HttpBugTask;
import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;

import java.io.File;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户反馈
 */
public class ReportBugHandle extends HttpHandle {
	public ReportBugHandle(HttpConnectManager manager) {
		super(manager);
	}

	@Override
	public void handle(JSONObject json, HttpClient client, HttpTask task)
			throws JSONException {
		int result = json.getInt("result");
		switch (result) {
		case 0:
		case 1:
			// The event is sent only when the task is an HttpBugTask, because only that type
			// carries the file. Other task types pass through without an event.
			if (task instanceof HttpBugTask) {
				HttpBugTask bugTask = (HttpBugTask) task;
				File file = bugTask.getFile();

				HandlerEvent handlerEvent = new HandlerEvent(
						"send_bug_success", 0, file);
				HandlerManager.getManager().sendEvent(handlerEvent);
			}
			break;
		}
	}
}
