/*
 * Reads a user-status response and stores the returned status, address, port and dev on the shared
 * TCP task-type handle from NetworkTaskFactory. After storing them it posts "user_status_success".
 * It then sends task 13 with the server's ver when that value exceeds the stored "ecg_disease_key"
 * version.
 */
package com.elnevan.patient.connect.http.handle;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.connect.NetworkTaskFactory;
import com.elnevan.patient.connect.SendTaskManager;
import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class UserStatusHandle extends HttpHandle{

	
	public UserStatusHandle(HttpConnectManager connectManager){
		super(connectManager);
	}

	@Override
	public void handle(JSONObject json, HttpClient httpclient, HttpTask task) throws JSONException {
		int result = json.getInt("result");
		switch(result){
			case 0:
					// A non-zero result is ignored, and no event is posted.
					handleUserStatus(json);
				break;
		}
	}
	
	/**
	 * 处理user_status
	 * @param json
	 */
	private void handleUserStatus(JSONObject json){
		try {
			// All keys are read before any setter runs, so a missing key means nothing is stored
			// and no event is sent.
			int userstatus = json.getInt("user_status");
			String address=json.getString("addr");
			String port = json.getString("port");
			String version  = json.getString("ver");
			String dev = json.getString("dev");
			NetworkTaskFactory.getFactory().getTcpTaskTypeHandle().setUserStatus(userstatus);
			NetworkTaskFactory.getFactory().getTcpTaskTypeHandle().setIpAddress(address);
			NetworkTaskFactory.getFactory().getTcpTaskTypeHandle().setPort(port);
			NetworkTaskFactory.getFactory().getTcpTaskTypeHandle().setDev(dev);
			
			// The default "0000" parses to 0, so the first run triggers the send whenever ver is
			// positive.
			String currentVersion = DfthMonitorApplication.getDefaultPreferences().getString("ecg_disease_key", "0000");
			HandlerManager.getManager().sendEvent(new HandlerEvent("user_status_success", 0, null));
			// parseInt throws NumberFormatException on non-numeric text, and the JSONException
			// catch does not handle it.
			if(Integer.parseInt(currentVersion)<Integer.parseInt(version)){
				SendTaskManager.getInstance(DfthMonitorApplication.getInstance()).sendTask(13,version);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
