/*
 * Posts login data with 15-second timeouts and reports whether the session is usable. With
 * HANDLE_LOGIN, any reply with status 200 counts as success. Otherwise the parsed result must be
 * 0, a 4 means the user is logged in elsewhere, and anything else is a failure.
 */
package com.elnevan.patient.connect.http;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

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
import org.json.JSONObject;

public class HttpLoginTask extends HttpTask{
	/**
	 * Values for method. A task built without a method keeps 0 and takes the same checked path as
	 * AUTO_LOGIN.
	 */
	public static final int AUTO_LOGIN  = 10;
	public static final int HANDLE_LOGIN  = 11;
	private static final long serialVersionUID = 1L;
	private int method;
	
	public int getMethod() {
		return method;
	}
	
	public void setMethod(int method) {
		this.method = method;
	}

	public HttpLoginTask(JSONObject content, String sendUrl){
		super(content, sendUrl);
	}
	
	public HttpLoginTask(JSONObject content, String sendUrl, int method){
		super(content, sendUrl);
		this.method = method;
	}
	
	public HttpLoginTask(JSONObject content, String sendUrl,
			int method, boolean failedIsHandle, String failedContent) {
		super(content, sendUrl,failedIsHandle,failedContent);
		this.method = method;
	}

	@Override
	protected int doPost() {
		int result;
		// Each non-200 reply retries through addSendCount. The recursion ends with
		// TASK_SEND_FAILED once sendCount is 3 or more.
		if (sendCount<3) {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
			HttpConnectionParams.setSoTimeout(httpParameters, 15000);
			DefaultHttpClient client = new DefaultHttpClient(httpParameters);
			HttpPost post = new HttpPost(sendUrl);
			if (manager.getCookieStore() != null) {
				client.setCookieStore(manager.getCookieStore());
			}
			try {
			    List <NameValuePair> params = new ArrayList <NameValuePair>();
			    params.add(new BasicNameValuePair("data", sendContent.toString()));
			    // The form field is always named data here, whatever paramName holds.
			    post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				HttpResponse response = client.execute(post);
				if (response.getStatusLine().getStatusCode() == 200) {
					String rev = EntityUtils.toString(response.getEntity());
					JSONObject jd = new JSONObject(rev);
					// A manual login skips the result check. The parser still stores cookies or
					// clears the session, but the task reports success.
					if(method==HANDLE_LOGIN){
						handler.sendEmptyMessage(CLOSE_DIALOG);
						new HttpJsonDataParser(manager).parse(jd, client,this);
						return TASK_SEND_SUCCESS;
					}else{
						int parseResult = new HttpJsonDataParser(manager).parse(jd, client,this);						
						if(parseResult==4)//用户在其它地方登录，而不是session失效
						{							
							Log.e(TAG, "用户在其它地方登录");
							return TASK_OTHER_LOGIN;
						}else if(parseResult!=0){
							throw new Exception("session失效");
						}else{
							handler.sendEmptyMessage(CLOSE_DIALOG);
						}
					}					
					result = TASK_SEND_SUCCESS;
				} else {
					addSendCount();
					result = this.doPost();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Setting sendCount to 3 makes the recursive call return TASK_SEND_FAILED without
				// sending another request.
				sendCount = 3;
				result = this.doPost();
			}
		}else{
			result = TASK_SEND_FAILED;
		}
		return result;
	}
}
