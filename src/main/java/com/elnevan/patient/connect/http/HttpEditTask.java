/*
 * A plain HTTP task that carries an edited User with its content and URL. The two-argument
 * constructor leaves the user null, and the five-argument one also passes the failure-handling
 * flag and text to HttpTask.
 */
package com.elnevan.patient.connect.http;

import com.elnevan.patient.api.User;

import org.json.JSONObject;

public class HttpEditTask extends HttpTask {
	private User user;

	public HttpEditTask(JSONObject sendmessage, String sendUrl, User ediUser) {
		super(sendmessage, sendUrl);
		this.user = ediUser;
	}

	public HttpEditTask(JSONObject sendmessage, String sendUrl) {
		super(sendmessage, sendUrl);

	}
	public HttpEditTask(JSONObject sendContent, String sendUrl,
			User ediUser, boolean isFailedIsHandle, String failedHandleContext) {
		super(sendContent, sendUrl, isFailedIsHandle, failedHandleContext);
		this.user = ediUser;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
