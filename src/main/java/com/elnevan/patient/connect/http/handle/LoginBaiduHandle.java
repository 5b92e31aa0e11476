/*
 * Processes the reply to a third-party login request. On success it stores or refreshes the local
 * user with the returned id and account and with the access token from the request, marks the
 * connection as logged in, works out whether the profile needs updating and queues follow-up
 * tasks. On any other result it logs the default user out, drops cookies and pending tasks and
 * posts a failure event. It reuses LoginHandle's status constants.
 */
package com.elnevan.patient.connect.http.handle;

import android.util.Log;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.api.User;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.connect.SendTaskManager;
import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpLoginTask;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginBaiduHandle extends HttpHandle{
	public LoginBaiduHandle(HttpConnectManager httpConnectManager) {
		super(httpConnectManager);

	}
	@Override
	public void handle(JSONObject jsonObject, HttpClient httpClient, HttpTask httpTask) throws JSONException {
		int result=jsonObject.getInt("result");
		Log.e("loginBaiduHandle","----result  ="+result);

		// The cast requires an HttpLoginTask; method 11 decides both which update status is chosen
		// and whether a login-ok event is posted.
		HttpLoginTask task=(HttpLoginTask) httpTask;
		int method=task.getMethod();
		switch (result) {
			case 0:
				int mId=jsonObject.getInt("id");
				String account=jsonObject.getString("account");
				// The version arrives as a string; a non-numeric value throws
				// NumberFormatException before any login state changes.
				long version=Long.parseLong(jsonObject.getString("user_info_version"));
				User user=UserManager.getUserManager().findUserByCount(mId);
				connectManager.setHaveLogin(true);

				if(user==null){
					user=new User();
					user.setmId(mId);
					user.setUser_count(account);
					// The access token is taken from the original request's data object, not from
					// the reply.
					user.setAccessToken(task.getSendContent().getJSONObject("data").getString("access_token"));
					UserManager.getUserManager().addUser(user);
					UserManager.getUserManager().updateHttpdataUser(user, 1);

				}else{
					user.setmId(mId);
					user.setUser_count(account);
					user.setAccessToken(task.getSendContent().getJSONObject("data").getString("access_token"));
					UserManager.getUserManager().addUser(user);
					UserManager.getUserManager().updateHttpdataUser(user, 1);
				}
				int updateStatus = LoginHandle.NO_NEED_UPDATE_USER;
				// A server version above the stored version time asks for a profile update. For
				// example, server 5 against stored 3 gives NEED_UPDATE_USER_DIALOG when method is
				// 11 and NEED_UPDATE_USER_NO_DIALOG otherwise.
				if ((user == null && version > 0)
						|| (user != null && version > user.getVersionTime())) {
					if (method == 11) {
						updateStatus = LoginHandle.NEED_UPDATE_USER_DIALOG;
					} else {
						updateStatus = LoginHandle.NEED_UPDATE_USER_NO_DIALOG;
					}
				}
				// The opposite case, server 2 against stored 3, queues task 1 with the user and
				// false; equal versions do neither.
				if (user != null && version < user.getVersionTime()) {
					Object[] objs = { user, false };
					SendTaskManager.getInstance(
							DfthMonitorApplication.getInstance()).sendTask(1,
							objs);

				}
				if (method == 11) {
					HandlerEvent event = new HandlerEvent(
							"user_login_ok",
							System.currentTimeMillis(), updateStatus);
					HandlerManager.getManager().sendEvent(event);
				}
				// Tasks 26 and 109 are queued after every successful login, whatever the method.
				SendTaskManager.getInstance(
						DfthMonitorApplication.getInstance()).sendTask(26,
						null);
				SendTaskManager.getInstance(
						DfthMonitorApplication.getInstance()).sendTask(109,
						null);

				break;
			default:
				User user1=UserManager.getUserManager().getDefaultUser();
				UserManager.getUserManager().updateHttpdataUser(user1,-1);

				connectManager.setCookieStore(null);
				connectManager.setHaveLogin(false);
				Object param=null;
				// A non-null param is sent only for method 11 or a forced logout (USER_FORCE_UN);
				// otherwise listeners get null along with the result code.
				if (method == 11
						|| result == LoginHandle.USER_FORCE_UN) {
					param = new Object();
				}
				HandlerEvent event = new HandlerEvent(
						"user_login_faild", result, param);
				HandlerManager.getManager().sendEvent(event);
				// Pending tasks are dropped only after the failure event has been posted.
				connectManager.clearTask();
				break;
		}
	}

}
