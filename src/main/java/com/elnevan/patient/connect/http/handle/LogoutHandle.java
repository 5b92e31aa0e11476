/*
 * Handles the logout reply. On success it resets the default user's version data, ends the
 * session, saves suggestions, and notifies both listeners and the notification bar; otherwise it
 * only posts a failure event.
 */
package com.elnevan.patient.connect.http.handle;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.api.NotifcationReceiver;
import com.elnevan.patient.api.User;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.elnevan.SuggestionCache;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class LogoutHandle extends HttpHandle {
	/**
	 * Holds the same manager that the constructor passes to super; inside this class the name
	 * refers to this field.
	 */
	private HttpConnectManager connectManager;
	public LogoutHandle(HttpConnectManager httpConnectManager) {
		super(httpConnectManager);
		this.connectManager=httpConnectManager;
	}

	@Override
	public void handle(JSONObject jsonObject, HttpClient httpClient,HttpTask httpTask) throws JSONException {
		int result=jsonObject.getInt("result");
		switch(result){
			case 0:
				// 注销用户，重置默认用户的版本信息
				User user=UserManager.getUserManager().getDefaultUser();
				// Version data is reset to 0 both through UserManager and on the in-memory user
				// object.
				UserManager.getUserManager().updateUserVersion(0, 0);
				user.setVersionTime(0);
				UserManager.getUserManager().updateUserPostid();

				UserManager.getUserManager().updateHttpdataUser(user, -1);
				connectManager.setCookieStore(null);
				connectManager.setHaveLogin(false);
				// Suggestions are saved on logout; LoginHandle reads them back on a method-11
				// login.
				SuggestionCache.getCache().save();
				HandlerEvent event=new HandlerEvent("user_unrigister",System.currentTimeMillis(),null);
				HandlerManager.getManager().sendEvent(event);
				// Cancels the notification with id 0.
				NotifcationReceiver.cancelNotification(DfthMonitorApplication.getInstance().getApplicationContext(), 0);
				break;
			default:
				// event was declared in case 0; switch cases share one scope, so here it is only
				// assigned.
				event=new HandlerEvent("user_unregister_failed",System.currentTimeMillis(),null);
				HandlerManager.getManager().sendEvent(event);
				break;
		
		
		}
	}

}
