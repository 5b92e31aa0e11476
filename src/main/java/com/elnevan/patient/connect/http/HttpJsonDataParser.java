/*
 * Reads the numeric "result" of a server reply and acts on it. A result of -1 marks the session as
 * gone, so the manager loses its cookie store and its login flag. Any other result stores the
 * client's cookies in the manager and passes the reply to the handle that HttpHandleFactory picks
 * for the task type. The result is returned to the caller, which decides whether to retry or fail.
 */
package com.elnevan.patient.connect.http;

import android.util.Log;

import com.elnevan.patient.api.UploadUtils;
import com.elnevan.patient.connect.http.handle.HttpHandle;
import com.elnevan.patient.connect.http.handle.HttpHandleFactory;
import com.elnevan.patient.connect.http.imageloader.FromHttpClientMutiThread;

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.AbstractHttpClient;
import org.json.JSONObject;

public class HttpJsonDataParser {

	private static final String TAG = "HttpJsonDataParser";
	private HttpConnectManager connectManager;
	private static int flag = 0;

	public HttpJsonDataParser(HttpConnectManager connectManager) {
		this.connectManager = connectManager;
	}

	public int parse(JSONObject jd, HttpClient client, HttpTask task) throws Exception {
		int result = 1;
		String type = task.getTaskType();
		Log.i(TAG, "rev--->" + jd.toString());
		// getInt throws when "result" is missing or not numeric, and that exception goes to the
		// caller.
		result = jd.getInt("result");
		if (result == -1) {
			connectManager.setCookieStore(null);
			connectManager.setHaveLogin(false);
			flag = 0;
		} else {
			if (client != null) {
				CookieStore cookies;
				cookies = ((AbstractHttpClient) client).getCookieStore();
				connectManager.setCookieStore(cookies);
				// The static flag makes the image loader and uploader receive only the first
				// cookie store seen after start or after an expired session.
				if (flag == 0)
				{
					FromHttpClientMutiThread.setCookieStore(cookies);
					UploadUtils.setCookieStore(cookies);
					flag = 1;
				}
			}
			HttpHandle handle = new HttpHandleFactory(connectManager).createHandle(type);
			if (handle != null) {
				Log.i(TAG, "handle--->" + handle.getClass().getSimpleName());
				handle.handle(jd, client, task);
			} else {
				Log.i(TAG, "type--->" + type + ", handle not found");
			}
		}
		return result;
	}
}
