/*
 * On result 0, turns each entry of devices into a DeviceModel with its type, address, deadline and
 * account list, then hands the whole list to the database in one addDevice call. Other results are
 * ignored.
 */
package com.elnevan.patient.connect.http.handle;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.User;
import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.device.DeviceModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindDeviceHandle extends HttpHandle {

	public BindDeviceHandle(HttpConnectManager _connectManager) {
		super(_connectManager);
	}

	@Override
	public void handle(JSONObject jsonObj, HttpClient mHttpClient, HttpTask task)
			throws JSONException {
		int result=jsonObj.getInt("result");
		switch(result){
		case 0:
			JSONArray devices = jsonObj.getJSONArray("devices");
			List<DeviceModel> deviceList=new ArrayList<DeviceModel>();
			for (int i = 0; i < devices.length(); i++) {
				JSONObject tmp=devices.getJSONObject(i);
				DeviceModel dm=new DeviceModel();
				dm.setModel(tmp.getString("type"));
				dm.setMacAddress(tmp.getString("addr"));
				dm.setTime(tmp.getLong("deadline"));
				dm.setBinded(10);
				JSONArray userlist = tmp.getJSONArray("userlist");
				List<User> l=new ArrayList<User>();
				for (int j = 0; j < userlist.length(); j++) {
					JSONObject user = userlist.getJSONObject(j);
					// A malformed user entry is printed and skipped, and the rest are kept. A
					// missing device-level field instead throws JSONException out of handle, so
					// nothing from this reply is saved.
					try{
					User u=new User();
					String counting=user.getString("account");
					u.setUser_count(counting);
					// Keeps the last four characters of the account; for example "abc12345" gives
					// "2345", and shorter accounts are used whole. An empty name becomes the user
					// label plus this suffix.
					String last4=counting.length()>=4?counting.substring(counting.length()-4,counting.length()):counting;
					u.setUserName("".equals(user.getString("name"))?DfthMonitorApplication.getStringRes(R.string.user)+last4:user.getString("name"));
					l.add(u);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				dm.setUserList(l);
				deviceList.add(dm);
			}
			DataBaseImpl.getDatabase().addDevice(deviceList);
			break;
		default:
			break;
		}

	}

}
