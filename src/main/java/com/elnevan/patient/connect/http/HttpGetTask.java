/*
 * Polls the server for the state of a job until it reports a final state, the time budget runs out
 * or an ecgtemp_faild event stops it. Each doPost call counts one attempt. When the reply is still
 * pending, it sleeps ten seconds and recurses, so all polling happens on the thread running the
 * task. The constructor registers the task as a listener, and notifyView clears the runner flag so
 * the next attempt returns 11. A budget overrun returns TASK_SEND_TIME_OUT, which doPostResult
 * turns into handler code 10.
 */
package com.elnevan.patient.connect.http;

import android.util.Log;

import com.elnevan.patient.connect.tcp.TCPServiceShowHandle;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.handler.NotifyInterface;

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
import org.json.JSONObject;

public class HttpGetTask extends HttpUrlTask implements NotifyInterface{
	private static final long serialVersionUID = 5607775162626277698L;
	
	/**
	 * Cleared on a final state, on timeout or by notifyView; once it is false, doPost returns 11
	 * without contacting the server.
	 */
	private boolean runner = false;
	private long timeOut;
	private static final String TAG = "HttpGetTask";
	public static final int TYPE_BP = 1;
	public static final int TYPE_QUESTION = 2;
	public static final int TYPE_HEART = 3; //心电图 
	public static final int TYPE_SSC = 4; //听诊 
	public static final int TYPE_BASEHEART = 5; //基本心电
	
	public static final int STATE_FAILED = -1;
	public static final int STATE_SUCCESS = 0;
	public static final int STATE_UNKNOWN = 1;
	private long startTime;
	
	
	/**
	 * Each attempt is charged 10 seconds against the budget, matching the pause between polls; the
	 * 60-second connection timeouts are not counted.
	 */
	private final int POST_TIME=10*1000;
	
	/**
	 * The default budget of ten minutes allows 59 network attempts: the 60th call gives 60 × 10000
	 * ≥ 600000 and times out.
	 */
	private static final long DEFAULT_TIME_OUT_TIME=10*60*1000; // 非 正常心电数据获取  的超时时间
	protected static final  int TASK_SEND_TIME_OUT=100; //轮询 超时

	public HttpGetTask(long startTime,String taskType,JSONObject sendContent,String sendUrl,long timeOut){
		super(taskType, sendContent, sendUrl);
		this.timeOut=timeOut;
		sendCount=0;
		this.startTime=startTime;
		HandlerManager.getManager().addEventListener(this, "ecgtemp_faild");
		runner=true;
		Log.e(TAG, "进入get_task");
		
	}
	public HttpGetTask(long startTime,String taskType,JSONObject sendContent,String sendUrl) {
		this(startTime,taskType, sendContent, sendUrl,DEFAULT_TIME_OUT_TIME);
	}

	@Override
	protected void doPostResult(int resultCode) {
		super.doPostResult(resultCode);
		if(resultCode==TASK_SEND_TIME_OUT){
			TCPServiceShowHandle.getHandle().handle(10, null);
		}
	}
	
	@Override
	protected int doPost() {
		Log.e(TAG, "开始get_task");
		int resultCode;
		// The counter rises before the check, so a budget of 30000 allows two network attempts and
		// the third call returns TASK_SEND_TIME_OUT.
		sendCount++;
		if(sendCount*POST_TIME>=timeOut){
			resultCode=TASK_SEND_TIME_OUT;
			runner=false;
		}else{
		
			if (runner == true) {
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 60*1000);
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				HttpConnectionParams.setSoTimeout(httpParameters, 60*1000);
				
				DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
				HttpPost httpPost = new HttpPost(sendUrl);
				
				if (manager.getCookieStore() != null) {
					httpclient.setCookieStore(manager.getCookieStore());
				}
				
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("data", sendContent
							.toString()));
					
					HttpEntity entity = new UrlEncodedFormEntity(params, "utf-8");
					httpPost.setEntity(entity);
					
					HttpResponse response = httpclient.execute(httpPost);
					
					if (response.getStatusLine().getStatusCode() == 200) {
						String rev = EntityUtils.toString(response.getEntity());
						JSONObject jsonObject = new JSONObject(rev);
						int type=jsonObject.getInt("type");
						Log.e(TAG, "type---->"+type);
						// Only types 5 and 4 are examined; any other type, or a final state for
						// these two, ends with 10.
						if(type==HttpGetTask.TYPE_BASEHEART){
							int state=jsonObject.getInt("state");
							Log.e(TAG, "state---->"+state);
							// The value is discarded, but a reply without msg throws and falls
							// into the retry path below.
							jsonObject.getString("msg");
							//finish
							if(state==HttpGetTask.STATE_SUCCESS){
								runner=false;
								TCPServiceShowHandle.getHandle().handle(3, null);
							}
							//failed
							else if(state==HttpGetTask.STATE_FAILED){
								runner=false;
								TCPServiceShowHandle.getHandle().handle(3, null);
							}
							//unknown
							else{
								// A pending state waits ten seconds and polls again by recursion,
								// adding one stack frame per poll.
								Thread.sleep(10*1000); //10秒获取一次状态
								return doPost();
							}
						}else if(type==HttpGetTask.TYPE_SSC){
							int state=jsonObject.getInt("state");
							//finish
							if(state==HttpGetTask.STATE_SUCCESS){
								runner=false;
								TCPServiceShowHandle.getHandle().handle(9, null);
							}
							//failed
							else if(state==HttpGetTask.STATE_FAILED){
								runner=false;
								TCPServiceShowHandle.getHandle().handle(9, null);
							}
							//unknown
							else{
								Thread.sleep(10*1000); //10秒获取一次状态
								return doPost();
							}
						}
						
						resultCode = 10;
					} else {
						// Non-200 replies are retried after the same pause instead of ending the
						// task.
						Thread.sleep(10*1000); //10秒轮寻一次
						resultCode=doPost();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					try {
						Thread.sleep(10*1000); //10秒轮寻一次
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					resultCode=doPost();
				}
			} else {
				resultCode = 11;
			} 
		}
		
		return resultCode;
	}

	@Override
	protected void doException() {
		
		super.doException();
		
		
	}
	/**
	 * Any ecgtemp_faild event ends polling at the next attempt. This is the only place that
	 * removes the listener registered in the constructor.
	 */
	@Override
	public boolean notifyView(HandlerEvent handlerEvent) {
		//异常 结束心电
		this.runner=false;
		
		HandlerManager.getManager().removeListener(this, "ecgtemp_faild");
		return false;
	}
	
	private long getStartTime(){
		return startTime;
	}
}
