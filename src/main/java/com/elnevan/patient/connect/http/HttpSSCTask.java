/*
 * An HttpUrlTask that carries a position pair and its creation time, and keeps a static doing flag
 * that every construction raises until setDoing clears it. After the base result handling, a
 * successful send queues SendTaskManager task 27 with the creation time and 4. Failures replace
 * the base connect_server_failed event with ServiceTaskUtils.cancelSSC, because the base
 * doPostResult calls doException.
 */
package com.elnevan.patient.connect.http;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.connect.SendTaskManager;
import com.elnevan.patient.connect.ServiceTaskUtils;

import org.json.JSONObject;

public class HttpSSCTask extends HttpUrlTask {
	private static final long serialVersionUID = 1L;
	private long time;

	private long lat = 0;
	private long lon = 0;
	/**
	 * Static, so all instances share it. Constructing any one task makes isDoing true everywhere.
	 */
	private static boolean doing = false;

	public long getLat() {
		return lat;
	}

	public void setLat(long lat) {
		this.lat = lat;
	}

	public long getLon() {
		return lon;
	}

	public void setLon(long lon) {
		this.lon = lon;
	}
	
	public HttpSSCTask(String type, JSONObject content, String sendUrl,long lat,long lon) {
		super(type, content, sendUrl);
		this.lat = lat;
		this.lon = lon;
		time = System.currentTimeMillis();
		doing = true;
	}

	public HttpSSCTask(String type, JSONObject content, String sendUrl,boolean failedIsHandle, String failedContent,long lat,long lon) {
		super(type, content, sendUrl, failedIsHandle, failedContent);
		this.lat = lat;
		this.lon = lon;
		time = System.currentTimeMillis();
		doing = true;
	}
	
	public static boolean isDoing() {
		return doing;
	}

	public static void setDoing(boolean doing) {
		HttpSSCTask.doing = doing;
	}

	protected void doPostResult(int result) {
		super.doPostResult(result);
		if(result==TASK_SEND_SUCCESS){
			Long args[] = {time,4L};
			SendTaskManager manager = SendTaskManager.getInstance(DfthMonitorApplication.getInstance());
			manager.sendTask(27, args);
		}
	}
	
	protected void doException(){
		ServiceTaskUtils.cancelSSC();
	}
}
