/*
 * Processes the reply to a medication-plan upload sent as an HttpDataTask. Result 0 marks every
 * sent plan with state 1 in the local database. Result 1 drops the plans whose base medicine id
 * the server lists in data, marks the rest with state 1 and shows a failure toast. Any other
 * result only shows the toast.
 */
package com.elnevan.patient.connect.http.handle;

import android.widget.Toast;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.MedicationPlanModel;
import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpDataModel;
import com.elnevan.patient.connect.http.HttpDataTask;
import com.elnevan.patient.connect.http.HttpTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicationHandle extends HttpHandle {

    public MedicationHandle(HttpConnectManager connectManager) {
        super(connectManager);
    }

    @Override
    public void handle(JSONObject response, HttpClient httpClient,
            HttpTask sendTask) throws JSONException {
        int result = response.getInt("result");
        switch (result) {
            case 0:
                // The cast requires the task to be an HttpDataTask; any other task type throws
                // ClassCastException.
                HttpDataModel httpDataModel = ((HttpDataTask)sendTask).getData();
                connectManager.getDataBase().updateHttpDataMedication(httpDataModel.getMedicationPlanModels(), 1);
                break;
            case 1:
                HttpDataModel dataModel = ((HttpDataTask)sendTask).getData();
                List<MedicationPlanModel>  list = dataModel.getMedicationPlanModels();
                List<MedicationPlanModel>  temp = new ArrayList<MedicationPlanModel>();
                JSONArray array = response.getJSONArray("data");
                // Nothing is written when either the sent list or the returned id array is empty,
                // but the toast below is still shown.
                if(list != null && list.size()>0 && array != null && array.length() > 0){
                    for(MedicationPlanModel plan : list){
                         for(int i =0 ;i<array.length();i++){
                         	int planid = array.getInt(i);
                         	if(plan.getBaseMedicine().getId() == planid){
                         		temp.add(plan);
                         	}
                         }
                    }
                    // Matches are collected first and removed after the loops, since removing from
                    // list while iterating it would throw ConcurrentModificationException. For
                    // example, plans with ids 4, 7 and 9 and data [7] leave 4 and 9 to be marked.
                    list.removeAll(temp);
                    connectManager.getDataBase().updateHttpDataMedication(list, 1);
                }
                Toast.makeText(DfthMonitorApplication.getInstance(), R.string.send_messge_faild, Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(DfthMonitorApplication.getInstance(), DfthMonitorApplication.getStringRes(R.string.send_messge_faild), Toast.LENGTH_SHORT).show();
                break;
        }
    }

}
