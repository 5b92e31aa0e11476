/*
 * Builds the list of doctors the patient can bind to from the reply's "data" array and publishes
 * it as a bind_doctor_list_event with timestamp 0.
 */
package com.elnevan.patient.connect.http.handle;

import com.elnevan.patient.bind.BDoctor;
import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorListHandle extends HttpHandle {

	public DoctorListHandle(HttpConnectManager connectManager) {
		super(connectManager);
	}

	@Override
	public void handle(JSONObject result, HttpClient client,
			HttpTask httpTask) throws JSONException {
		int resultCode = result.getInt("result");
		// Created before the switch so that a non-zero result still sends an event, carrying an
		// empty list.
		List<BDoctor> doctors=new ArrayList<BDoctor>();
		switch (resultCode) {
		case 0x0000:
			JSONArray doctorsArray=result.getJSONArray("data");
			for(int i=0;i<doctorsArray.length();i++){
				BDoctor doctor=new BDoctor();
				// Every field is read with a throwing getter, so one incomplete entry aborts the
				// loop and no event is sent at all.
				JSONObject doctorJSONObject=doctorsArray.getJSONObject(i);
				doctor.setmId(doctorJSONObject.getInt("id"));
				doctor.setmName(doctorJSONObject.getString("name"));
				doctor.setmGender(doctorJSONObject.getString("gender"));
				doctor.setmPic(doctorJSONObject.getString("picture"));
				doctor.setmPosition(doctorJSONObject.getString("position"));
				// The birth value is taken as a long exactly as sent; no unit conversion happens
				// here.
				doctor.setmBirthTime(doctorJSONObject.getLong("birth"));
				doctor.setmHospital(doctorJSONObject.getString("workunit"));
				doctors.add(doctor);
			}
			break;
		}
		HandlerEvent event=new HandlerEvent("bind_doctor_list_event", 0, doctors);
		HandlerManager.getManager().sendEvent(event);
	}

}
