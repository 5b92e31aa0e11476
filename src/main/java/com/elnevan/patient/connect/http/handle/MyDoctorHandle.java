/*
 * Syncs the locally stored doctor with the server reply. Result 2 deletes the stored doctor and
 * posts mydoctor_not_exist with the server message. Result 0 builds a Doctor from the reply,
 * inserts or updates it and posts mydoctor_get_success, and result -1 posts session_error. Other
 * results do nothing, and every event carries the current time as its second argument.
 */
package com.elnevan.patient.connect.http.handle;

import com.elnevan.patient.api.Doctor;
import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *	获取主刀医生信息响应
 */
public class MyDoctorHandle extends HttpHandle {

    public MyDoctorHandle(HttpConnectManager connectManager) {
        super(connectManager);
    }

    @Override
    public void handle(JSONObject response, HttpClient httpClient,
            HttpTask sendTask) throws JSONException {
        int result = response.getInt("result");
        switch (result) {
            case 2://没有绑定医生
                DataBaseImpl.getDatabase().deleteDoctor();
                String msg = response.getString("msg");
                HandlerEvent event1 = new HandlerEvent("mydoctor_not_exist", System.currentTimeMillis(), msg);
                HandlerManager.getManager().sendEvent(event1);
                break;
            case 0://绑定医生
                // Failures while building or storing the doctor are printed and dropped, so no
                // success event is sent in that case.
                try {
                    Doctor doctor = new Doctor(response);
                    // Chooses insert or update by whether selectDoctor currently finds a stored
                    // doctor.
                    if(DataBaseImpl.getDatabase().selectDoctor() == null){
                    	DataBaseImpl.getDatabase().addDoctor(doctor);
                    }else{
                    	DataBaseImpl.getDatabase().updateDoctor(doctor);
                    }
                    HandlerEvent event2 = new HandlerEvent("mydoctor_get_success", System.currentTimeMillis(), doctor);
                    HandlerManager.getManager().sendEvent(event2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                break;
            case -1://session过期
            	HandlerEvent event = new HandlerEvent("session_error", System.currentTimeMillis(), null);
                HandlerManager.getManager().sendEvent(event);
                break;
        }
    }

}
