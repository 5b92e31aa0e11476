/*
 * Runs a two-step SMS code request. The first reply names an endpoint type, and doPostSms then
 * posts an encoded phone payload to that endpoint on a fresh client that shares the manager's
 * cookie store. A result of 0 from the second call reports user_code_success and a result of 3
 * triggers a retry. Other result codes, exceptions and the retry limit report user_code_failed
 * with the localized message. At most two posts are made per request.
 */
package com.elnevan.patient.connect.http.handle;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.Base64Utils;
import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpSmsTask;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.connect.http.HttpUtils;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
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

public class GetSmsInterfaceHandle extends HttpHandle{

	public GetSmsInterfaceHandle(HttpConnectManager connectManager) {
		super(connectManager);
	}

	@Override
	public void handle(JSONObject result, HttpClient client, HttpTask httpTask)
			throws JSONException {
		int resultCode = result.getInt("result");
		String interface_type;
		switch (resultCode) {
		case 0x0000:
			// 设置成功之后获取短信的信息
			interface_type = result.optString("type");
			// The task must be an HttpSmsTask, because its phone number is needed for the payload.
			String phone=((HttpSmsTask)httpTask).getTel();
			doPostSms(phone, interface_type,0);
			break;
		default:
			String message2 = DfthMonitorApplication
					.getStringRes(R.string.user_get_code_failed);
			HandlerEvent event3 = new HandlerEvent("user_code_failed", 0, message2);
			HandlerManager.getManager().sendEvent(event3);
			break;
		}
	}
	/*
	 * 发送到sms接口的加密数据
	 */
	private String generateJson(String phone) throws Exception{
		// Builds a fresh payload on each call, so a retry sends a new random value and timestamp.
		// The tel/random/time object and the privateKey object are each encoded and hex-encoded
		// into data1 and data2, and then the outer object is encoded and hex-encoded again.
		JSONObject mJson = new JSONObject();
		JSONObject json1 = new JSONObject();
		json1.put("tel", phone);
		json1.put("random", Base64Utils.smsRandomCode());
		json1.put("time", System.currentTimeMillis());
		byte[] json1_encode1 = Base64Utils.dfthEncode3(json1.toString());
		mJson.put("data1", Base64Utils.toHexString(json1_encode1));

		JSONObject json2 = new JSONObject();
		json2.put("privateKey", Base64Utils.smsRandomCode1());
		byte[] json2_encode2 = Base64Utils.dfthEncode2(json2.toString());
		String json2_encode2hex = Base64Utils.toHexString(json2_encode2);
		mJson.put("data2", json2_encode2hex);

		byte[] mJson_encode1 = Base64Utils.dfthEncode1(mJson.toString());
		return Base64Utils.toHexString(mJson_encode1);
	}
	// 发送Post，返回码为3时重试，第二次重试前放弃
	@SuppressWarnings("deprecation")
	private void doPostSms(final String phone,String url,int exCount) {
		// exCount counts retries. The first call passes 0, a result of 3 recurses with 1, and a
		// second 3 recurses with 2, which stops here with a failure event, so at most two posts
		// are made.
		if(exCount == 2){
			String message2 = DfthMonitorApplication
					.getStringRes(R.string.user_get_code_failed);
			HandlerEvent event3 = new HandlerEvent("user_code_failed", 0, message2);
			HandlerManager.getManager().sendEvent(event3);
			return ;
		}
		// 设置请求参数
		HttpParams httpParam = new BasicHttpParams();
		final int timeoutConnection = 30000;
		HttpConnectionParams.setConnectionTimeout(httpParam, timeoutConnection);
		final int timeoutSocket = 30000;
		HttpConnectionParams.setSoTimeout(httpParam, timeoutSocket);

		// A separate client with 30-second connect and read timeouts is built for each attempt
		// instead of reusing the client passed to handle.
		DefaultHttpClient smsClient = new DefaultHttpClient(httpParam);

		HttpPost smsPost = new HttpPost(HttpUtils.getBaseURL() + url);
		try {
            // Reusing the manager's cookie store carries the first request's session over to this
            // post.
            if (connectManager.getCookieStore() != null) {
                smsClient.setCookieStore(connectManager.getCookieStore());
            }
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("param", generateJson(phone)));

			smsPost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));

			HttpResponse smsResponse = smsClient.execute(smsPost);

			int statuscode = smsResponse.getStatusLine().getStatusCode();
			if (statuscode == 200) {
				HttpEntity entity = smsResponse.getEntity();
				String revResult = EntityUtils.toString(entity);
				JSONObject result=new JSONObject(revResult);
				int resultCode = result.getInt("result");
				if(resultCode == 0x00){
					HandlerEvent event=new HandlerEvent("user_code_success", 0, "0");
					HandlerManager.getManager().sendEvent(event);
				}else if(resultCode == 0x02){
					String message2 = DfthMonitorApplication
							.getStringRes(R.string.user_get_code_failed);
					HandlerEvent event3 = new HandlerEvent("user_code_failed", 0, message2);
					HandlerManager.getManager().sendEvent(event3);
				}else if(resultCode == 0x03){
					// The nested call runs to completion, with its own client, before this
					// attempt's finally block aborts smsPost.
					doPostSms(phone, url, exCount + 1);
				}else{
					String message2 = DfthMonitorApplication
							.getStringRes(R.string.user_get_code_failed);
					HandlerEvent event3 = new HandlerEvent("user_code_failed", 0, message2);
					HandlerManager.getManager().sendEvent(event3);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			String message2 = DfthMonitorApplication
					.getStringRes(R.string.user_get_code_failed);
			HandlerEvent event3 = new HandlerEvent("user_code_failed", 0, message2);
			HandlerManager.getManager().sendEvent(event3);
		} finally {
			// abort releases this post's connection, and closeExpiredConnections tidies the
			// per-attempt client's pool. Both run after success, after failure and after an
			// exception.
			smsPost.abort();
			smsClient.getConnectionManager().closeExpiredConnections();
		}
	}

}
