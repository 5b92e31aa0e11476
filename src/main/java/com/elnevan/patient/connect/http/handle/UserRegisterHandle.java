/*
 * Turns a registration response's result code into a HandlerEvent. Code 0 records the task's user
 * locally and posts "usercount_register_ok" after 200 ms with the User as its payload. Every other
 * code posts "usercount_register_failed" at once, carrying a localized message string.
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

public class UserRegisterHandle extends HttpHandle{

	public UserRegisterHandle(HttpConnectManager connectManager) {
		super(connectManager);
	}

	@Override
	public void handle(JSONObject json, HttpClient httpclient, HttpTask task) throws JSONException{
		int result = json.getInt("result");
		HandlerEvent event = null;
		switch(result){
			case 0://注册成功
				// This relies on the task being an HttpEditTask that carries the user being
				// registered. Any other task type throws ClassCastException.
				HttpEditTask edittask = (HttpEditTask)task;
				User user = edittask.getUser();
				// The new account starts at version time 0, and its mobile number is copied from
				// the account name.
				user.setVersionTime(0);
				user.setMobliePhoneNum(user.getUser_count());
				UserManager.getUserManager().addUser(user);
				event = new HandlerEvent("usercount_register_ok",System.currentTimeMillis(),user);
				// The payload here is the User object, while every failure branch sends a String.
				HandlerManager.getManager().sendDelayTimeEvent(event, 200);
				break;
			case 1://注册失败
				String description = DfthMonitorApplication.getStringRes(R.string.user_register_faild);
				event = new HandlerEvent("usercount_register_failed",System.currentTimeMillis(),description);
				HandlerManager.getManager().sendEvent(event);
				break;
			case 2://注册账号重复
				description = DfthMonitorApplication.getStringRes(R.string.user_register_repeate);
				event = new HandlerEvent("usercount_register_failed",System.currentTimeMillis(),description);
				HandlerManager.getManager().sendEvent(event);
				break;
			case 4:
				description = DfthMonitorApplication.getStringRes(R.string.code_error);
				event = new HandlerEvent("usercount_register_failed",System.currentTimeMillis(),description);
				HandlerManager.getManager().sendEvent(event);
				break;
			// Codes 5 and 6 both report code_is_over.
			case 5:
				description = DfthMonitorApplication.getStringRes(R.string.code_is_over);
				event = new HandlerEvent("usercount_register_failed",System.currentTimeMillis(),description);
				HandlerManager.getManager().sendEvent(event);
				break;
			case 6:
				description = DfthMonitorApplication.getStringRes(R.string.code_is_over);
				event = new HandlerEvent("usercount_register_failed",System.currentTimeMillis(),description);
				HandlerManager.getManager().sendEvent(event);
				break;
			// Any unlisted code, such as 3, falls back to the generic failure message.
			default://其他注册失败
				description = DfthMonitorApplication.getStringRes(R.string.user_register_faild);
				event = new HandlerEvent("usercount_register_failed",System.currentTimeMillis(),description);
				HandlerManager.getManager().sendEvent(event);
				break;
		}
	}
}
