/*
 * Processes the reply to an account login. On result 0 it stores or refreshes the local user from
 * the returned id and the account and password that were sent, saves the heart baseline time,
 * marks the connection as logged in, works out whether the profile needs updating and queues
 * follow-up tasks. Any other result logs out the default user, clears cookies and pending tasks
 * and posts a login failure event. Its constants are also used by LoginBaiduHandle.
 */
package com.elnevan.patient.connect.http.handle;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.api.TimeUtils;
import com.elnevan.patient.api.User;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.connect.SendTaskManager;
import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpLoginTask;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.elnevan.SuggestionCache;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginHandle extends HttpHandle {

	public static final int PASSWORD_FAILED = 1;// 密码错误。登录的时候有错；重置密码时原密码错误。
	public static final int USER_ACCOUNT_NO_EXISTS = 2;// 用户名不存在。
	public static final int USER_ACCOUNT_NO_ACTIVE = 3;// 用户名未激活。需要验证。
	public static final int USER_FORCE_UN = 4;// 用户被强制退出。
	/**
	 * Values 5 to 7 are not server result codes; they are the update status carried as the
	 * user_login_ok payload.
	 */
	public static final int NEED_UPDATE_USER_DIALOG = 5;
	public static final int NEED_UPDATE_USER_NO_DIALOG = 6;
	public static final int NO_NEED_UPDATE_USER = 7;

	public LoginHandle(HttpConnectManager httpConnectManager) {
		super(httpConnectManager);
	}

	@Override
	public void handle(JSONObject jsonObject, HttpClient httpClient,HttpTask httpTask) throws JSONException {
		int result = jsonObject.getInt("result");
		HttpLoginTask task = (HttpLoginTask) httpTask;
		int method = task.getMethod();
		switch (result) {
		case 0:
			int mId = jsonObject.getInt("id");
			// Account and password are read from the request's data object, so the reply only has
			// to supply the id, the version and the baseline date.
			String user_count = httpTask.getSendContent().getJSONObject("data").getString("account");
			// A non-numeric version string throws NumberFormatException before any login state
			// changes.
			long userInfoVersion = Long.parseLong(jsonObject.getString("user_info_version"));
			// optString gives an empty string when heart_base_date is missing, and that string is
			// still parsed with the yyyy-MM-dd HH:mm:ss pattern below.
			String e_time=jsonObject.optString("heart_base_date");

			User user = UserManager.getUserManager().findUserByCount(mId);
			// Login is marked before the user is saved, so the flag stays set even if a later
			// read, such as the password, throws JSONException.
			connectManager.setHaveLogin(true);
			if (user == null) {
				user = new User();
				user.setmId(mId);
				user.setUser_count(user_count);
				user.setUser_password(task.getSendContent().getJSONObject("data").getString("password"));
				user.setmECGTempTime(TimeUtils.getTimeByTimeStr(e_time, "yyyy-MM-dd HH:mm:ss"));
				UserManager.getUserManager().addUser(user);
				UserManager.getUserManager().updateHttpdataUser(user, 1);
			} else {
				user.setmId(mId);
				user.setUser_count(user_count);
				user.setUser_password(task.getSendContent().getJSONObject("data").getString("password"));
				user.setmECGTempTime(TimeUtils.getTimeByTimeStr(e_time, "yyyy-MM-dd HH:mm:ss"));
				UserManager.getUserManager().addUser(user);
				UserManager.getUserManager().updateHttpdataUser(user, 1);
			}
			int updateStatus = NO_NEED_UPDATE_USER;
			// For example, reply version 8 against stored version time 6 gives
			// NEED_UPDATE_USER_DIALOG for method 11 and NEED_UPDATE_USER_NO_DIALOG otherwise; 6
			// against 6 stays NO_NEED_UPDATE_USER.
			if ((user == null && userInfoVersion > 0)
					|| (user != null && userInfoVersion > user.getVersionTime())) {
				if (method == 11) {
					updateStatus = NEED_UPDATE_USER_DIALOG;
				} else {
					updateStatus = NEED_UPDATE_USER_NO_DIALOG;
				}
			}
			// A reply version older than the stored one queues task 1 with {user, false}.
			if (user != null && userInfoVersion < user.getVersionTime()) {
				Object[] objs = { user, false };
				SendTaskManager.getInstance(
						DfthMonitorApplication.getInstance()).sendTask(1,
						objs);
			}
			if (method == 11) {
				// For method 11 the suggestion cache is read before the login-ok event is posted.
				SuggestionCache.getCache().read();
				HandlerEvent event = new HandlerEvent(
						"user_login_ok",
						System.currentTimeMillis(), updateStatus);
				HandlerManager.getManager().sendEvent(event);
			}
			SendTaskManager.getInstance(
					DfthMonitorApplication.getInstance()).sendTask(26,
					null);
			// Besides tasks 26 and 109, this login also queues task 18 with {0, 20}, which the
			// third-party login does not.
			SendTaskManager.getInstance(DfthMonitorApplication.getInstance()).sendTask(
					18,new int[]{0,20});
			SendTaskManager.getInstance(
					DfthMonitorApplication.getInstance()).sendTask(109,
					null);

			break;

		default: {
			User user1 = UserManager.getUserManager().getDefaultUser();
			// The default user's login state is set to -1, the same value that LogoutHandle uses.
			UserManager.getUserManager().updateHttpdataUser(user1, -1);

			connectManager.setCookieStore(null);
			connectManager.setHaveLogin(false);
			Object param = null;
			if (method == 11
					|| result == USER_FORCE_UN) {
				param = new Object();
			}
			HandlerEvent event = new HandlerEvent(
					"user_login_faild", result, param);
			HandlerManager.getManager().sendEvent(event);
			// Queued tasks are cleared last, after listeners have been notified.
			connectManager.clearTask();
			break;
		}
		}
	}
}
