/*
 * Runs HTTP tasks through the inherited network manager, with the shared database and an
 * HttpJsonDataSend sender. Tasks either go through the asynchronous queue or run inline on the
 * caller's thread. The manager also holds the login flag and the cookie store that tasks read when
 * they build requests.
 */
package com.elnevan.patient.connect.http;

import com.elnevan.patient.connect.NetworkConnectManager;
import com.elnevan.patient.db.DataBaseImpl;

import org.apache.http.client.CookieStore;

public class HttpConnectManager extends
		NetworkConnectManager<HttpTask, HttpJsonDataSend> {
	private static final String TAG = "HttpConnectManager";

	private boolean isHaveLogin = false;
	private CookieStore cookieStore;

	public HttpConnectManager() {
		dataBase = DataBaseImpl.getDatabase();
		send = new HttpJsonDataSend();
	}

	public DataBaseImpl getDataBase() {
		return dataBase;
	}

	@Override
	public void sendTask(HttpTask task) {
		if (task != null) {
			// Null tasks are ignored.
			addAnyncTask(task);
		}
	}

	public void sendSyncTask(HttpTask task) {
		if (task != null) {
			// The manager has to be set before run, because doPost reads the cookie store through
			// it.
			task.setManager(this);
			task.run();
		}
	}

	@Override
	protected void executeTask(HttpTask task) {
		// The same manager injection as the synchronous path, done before the task is handed to
		// the pool.
		task.setManager(this);
		threadPool.execute(task);
		waitThread(task);
	}

	public CookieStore getCookieStore() {
		return cookieStore;
	}

	public void setCookieStore(CookieStore cookieStore) {
		this.cookieStore = cookieStore;
	}

	public void setHaveLogin(boolean isHaveLogin) {
		this.isHaveLogin = isHaveLogin;
	}

	public boolean isHaveLogin() {
		return isHaveLogin;
	}

	public void clearTask() {
		// Locks on the manager itself while emptying the shared task list.
		synchronized (this) {
			tasks.clear();
		}
	}
}
