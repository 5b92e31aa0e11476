/*
 * Sends a JSON payload as a form POST, logging in first when needed, and reports the outcome on
 * the main thread. run posts OPEN_DIALOG and then calls doPost, after a login when the manager has
 * no login and HttpUtils says the type needs one. It posts doPost's result code to handler. doPost
 * gives its client the manager's cookie store and hands the parsed reply to HttpJsonDataParser; on
 * a result of -1 it logs in through login and resends. The manager must be set before run: a null
 * manager throws inside run's try, and nothing is posted.
 */
package com.elnevan.patient.connect.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.connect.NetworkTask;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class HttpTask extends NetworkTask<String, JSONObject, String> {
	private   static final long serialVersionUID = 1L;
	/**
	 * doPost's return values double as handler message codes, since run posts them with
	 * sendEmptyMessage. The six codes from 10 to 15 must therefore stay distinct.
	 */
	protected static final int TASK_SEND_SUCCESS = 10;
	protected static final int TASK_SEND_FAILED = 11;
	protected static final int TASK_NO_LOGIN = 12;
	protected static final int TASK_OTHER_LOGIN = 13; //用户在其它地方登录
	protected static final int OPEN_DIALOG = 14;
	protected static final int CLOSE_DIALOG = 15;
	protected static final String TAG = "HttpTask";
	
	/**
	 * Name of the single form field that createEntity puts the JSON into. It can be changed
	 * through setParamName.
	 */
	protected String paramName =  "data";
	
	protected HttpConnectManager manager;
	/**
	 * Bound to the main looper, so dialog and toast work happens on the UI thread whichever thread
	 * runs run.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// When isFailedIsHandle() is false, every message, whether a result or a dialog code,
			// only wakes waiters. No dialog, toast or doException happens.
			if (!isFailedIsHandle()) {
				unLock();
				return;
			}
			int code = msg.what;
			switch (code) {
			case TASK_SEND_SUCCESS:
			case TASK_SEND_FAILED:
			case TASK_NO_LOGIN:
			case TASK_OTHER_LOGIN:
				doPostResult(code);
				break;
			case OPEN_DIALOG:{
				// The dialog is shown only when there is text to show. It is shown under the task
				// type, the same key that closeType uses.
				if(failedIsHandle&&failedContent!=null&&!failedContent.equals("")){
					try {
						HttpDialog dialog = HttpDialog.getDialog();
						dialog.show(getTaskType(), failedContent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					Log.e(TAG, "failedcontent is null, can't show dialog!");
				}
				break;
			}
			case CLOSE_DIALOG:{
				
				HttpDialog dialog = HttpDialog.getDialog();
				if(dialog!=null){
					dialog.closeType(getTaskType());
				}
				
				break;
			}
			}
		}
	};



	@Override
	protected String getTaskType() {
		String type = null;
		try {
			// Reads the payload's "datatype" key. A missing key is logged, and the method returns
			// null.
			type = sendContent.getString("datatype");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return type;
	}
	
	protected int doPost() {
		int result;
		// sendCount caps attempts: once it is 3 or more, the method returns TASK_SEND_FAILED
		// without sending. Setting sendCount to 3 before recursing therefore ends the request as
		// failed.
		if (sendCount<3) {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
			HttpConnectionParams.setSoTimeout(httpParameters, 30000);
			DefaultHttpClient client = new DefaultHttpClient(httpParameters);
			HttpPost post = new HttpPost(sendUrl);
			// Reusing the manager's cookie store carries session cookies from earlier replies onto
			// this new client.
			if (manager.getCookieStore() != null) {
				client.setCookieStore(manager.getCookieStore());
			}
			String rev = null;
			try {
			    post.setEntity(createEntity());
				HttpResponse response = client.execute(post);
				if (response.getStatusLine().getStatusCode() == 200) {
					rev = EntityUtils.toString(response.getEntity());
					JSONObject jd = new JSONObject(rev);
					// A login-type task counts as sent whatever result its reply carries. The
					// parser still records the cookies or clears the session.
					if(getTaskType().equals("login")){
						handler.sendEmptyMessage(HttpTask.CLOSE_DIALOG);
						new HttpJsonDataParser(manager).parse(jd, client,this);
						result = TASK_SEND_SUCCESS;
					}else{
						int state = new HttpJsonDataParser(manager).parse(jd, client,this);
						// -1 means the session expired: log in once and resend on success. The
						// resend starts a new doPost with sendCount raised by one, so it stops
						// once sendCount reaches 3.
						if(state==-1){
							int parseResult = login();
							if(parseResult==TASK_SEND_SUCCESS){
								sendCount++;
								return doPost();
							}else if(parseResult==TASK_OTHER_LOGIN){
								return TASK_OTHER_LOGIN;
							}else{
								// Any other login outcome is thrown so that the catch below
								// reports TASK_SEND_FAILED.
								throw new Exception();
							}
						}else{
							handler.sendEmptyMessage(HttpTask.CLOSE_DIALOG);
							result = TASK_SEND_SUCCESS;
						}	
					}
				} else {
					rev = EntityUtils.toString(response.getEntity());
					Log.e(TAG, "rev--->" + rev);
					// A non-200 reply is not retried: with sendCount at 3, the recursive call
					// returns TASK_SEND_FAILED at once.
					sendCount = 3;
					result = this.doPost();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Failures in the request, in JSON parsing, from a missing "result" key or inside
				// a handle all end here as TASK_SEND_FAILED.
				sendCount = 3;
				Log.e(TAG, "rev--->" + rev);
				result = TASK_SEND_FAILED;
			}finally{
				// Aborting releases the connection whatever the outcome. Each call builds its own
				// client.
				post.abort();
				client.getConnectionManager().closeExpiredConnections();
			}
		}else{
			result = TASK_SEND_FAILED;
		}
		return result;
	}
	
	/**
	 * The request body: one form field paramName holding the JSON content. Tasks that post
	 * multipart or plain form fields override it.
	 */
	protected HttpEntity createEntity() throws Exception {
		List <NameValuePair> params = new ArrayList <NameValuePair>();
		params.add(new BasicNameValuePair(paramName, sendContent.toString()));
		return new UrlEncodedFormEntity(params, "utf-8");
	}

	protected int login(){
		// Takes the login task from the manager's sender, gives it this manager and runs its
		// doPost synchronously on the current thread. Returns TASK_NO_LOGIN when no login task is
		// available, and otherwise whatever that doPost returns.
		HttpTask login = manager.getSend().getLoginMessage();
		int parseResult = -1;
		if(login==null){
			parseResult = TASK_NO_LOGIN;
		}else{
			login.setManager(manager);
			parseResult = login.doPost();
		}
		return parseResult;
	}

	public HttpTask(JSONObject content, String sendUrl) {
		super(content, sendUrl);
	}

	public HttpTask(JSONObject content, String sendUrl,
			boolean failedIsHandle, String failedContent) {
		super(content, sendUrl, failedIsHandle, failedContent);
	}
	
	protected void doException(){
		// Reports a failure as a "connect_server_failed" event tagged with the task type.
		// Subclasses may replace this.
		HandlerEvent event = new HandlerEvent("connect_server_failed", 0L, getTaskType());
		HandlerManager.getManager().sendEvent(event);
	}
	
	@Override
	public void run() {
		try {
			// Logs in first only when the manager has no login and the type requires one. The
			// dialog opens before the login, so it covers both requests.
			if (!manager.isHaveLogin() && HttpUtils.isNeedLogin(getTaskType())) {
				try {
					handler.sendEmptyMessage(HttpTask.OPEN_DIALOG);
					int loginResult = login();
					if (loginResult == TASK_SEND_SUCCESS) {
						handler.sendEmptyMessage(doPost());
					} else {
						// After a failed login the request itself is never sent. The code tells
						// the user why and closes the dialog.
						if (loginResult == TASK_NO_LOGIN) {
							handler.sendEmptyMessage(TASK_NO_LOGIN);
						} else {
							handler.sendEmptyMessage(TASK_SEND_FAILED);
						}
						handler.sendEmptyMessage(HttpTask.CLOSE_DIALOG);
					}
					return;
				} catch (Exception e) {
					// An exception on the login path falls through to the plain send below.
					e.printStackTrace();
				}
			}
			handler.sendEmptyMessage(HttpTask.OPEN_DIALOG);
			handler.sendEmptyMessage(doPost());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public HttpConnectManager getManager() {
		return manager;
	}

	public void setManager(HttpConnectManager manager) {
		this.manager = manager;
	}

	/**
	 * Wakes every thread waiting on this task's monitor. It runs after each result and on every
	 * message when failedIsHandle is off.
	 */
	public void unLock() {
		synchronized (this) {
			notifyAll();
		}
	}
	
	protected void doPostResult(int result){
		// Each failure kind calls doException first and then tells the user. Success falls to
		// default and only unlocks.
		switch(result){
		case TASK_OTHER_LOGIN:{
			doException();
			Toast.makeText(DfthMonitorApplication.getInstance().getApplicationContext(), R.string.user_force_un);
			HttpDialog dialog = HttpDialog.getDialog();
			if(dialog!=null){
				dialog.closeType(getTaskType());
			}
			break;
		}
		case TASK_NO_LOGIN:{
			doException();
			Toast.makeText(DfthMonitorApplication.getInstance().getApplicationContext(), R.string.service_sending_login);
			break;
		}
		case TASK_SEND_FAILED:{
			doException();
			HttpDialog dialog = HttpDialog.getDialog();
			if(dialog!=null){
				dialog.closeType(getTaskType());
			}
			Toast.makeText(DfthMonitorApplication.getInstance().getApplicationContext(), R.string.connect_server_failed);
			break;
		}
		default:{
			
		}
		}
		unLock();
	}

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}
	
}
