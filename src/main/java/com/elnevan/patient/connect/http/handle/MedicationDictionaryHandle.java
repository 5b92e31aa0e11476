/*
 * Downloads the medication dictionary page by page. Each successful reply is parsed into
 * BaseMedicine objects and handed to MedicationDictionarySaveThread. After that, either the next
 * page is requested as SendTaskManager task 5 with the page number and version, or, on the last
 * page, the version is stored under medication_version_key in the default preferences. Result 1
 * and unknown results do nothing, so no further page is requested.
 */
package com.elnevan.patient.connect.http.handle;

import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.api.BaseMedicine;
import com.elnevan.patient.connect.SendTaskManager;
import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.db.MedicationDictionarySaveThread;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicationDictionaryHandle extends HttpHandle {

    public MedicationDictionaryHandle(HttpConnectManager connectManager) {
        super(connectManager);
    }

    @Override
    public void handle(JSONObject response, HttpClient httpClient,
            HttpTask sendTask) throws JSONException {
        int result = response.getInt("result");
        switch (result) {
            case 0:
                handleResultOk(response);
                break;
            case 1:
                break;
        }
    }
    
    private void handleResultOk(JSONObject response){
        // Any exception from parsing, saving or sending is caught and dropped, so a faulty page
        // stops the paging without storing the version.
        try {
            int version = response.getInt("version");
            int pagesize = response.getInt("page_size");
            int pagenum = response.getInt("page_num");
            int total_record = response.getInt("total_record");
            JSONArray jsonArray = response.getJSONArray("data");
            ParserMedicationArray(jsonArray);
            int totalpage = 0;
            // Rounds the page count up: 25 records at page size 10 become 35 / 10 = 3 pages, while
            // 20 records give exactly 2. A page size of 0 throws ArithmeticException, which the
            // catch below swallows.
            if(total_record % pagesize != 0){
               total_record = total_record + pagesize;
            }
            totalpage = total_record / pagesize;
            // Page numbers count from 1 here, so page 3 of 3 is the last. The version is written
            // only after the final page, so an interrupted download leaves the old version stored.
            if(pagenum < totalpage){
            	// 请求下一页药品字典
            	SendTaskManager.getInstance(DfthMonitorApplication.getInstance()).sendTask(5, new int[] {pagenum + 1, version});
            }else{
	            Editor editor = DfthMonitorApplication.getDefaultPreferences().edit();
	            editor.putInt("medication_version_key", version);
	            editor.commit();
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Reads id, m_id, name, aliase, state, engName and vsName from every entry. A missing key
     * throws JSONException before anything is saved, because the list reaches the save thread only
     * after the loop.
     */
    public static void ParserMedicationArray(JSONArray array)throws JSONException{
        Log.e("Test", "-----start time = "+System.currentTimeMillis());
        List<BaseMedicine> list = new ArrayList<BaseMedicine>();
        for(int i =0;i<array.length();i++){
            JSONObject obj = array.getJSONObject(i);
            int id = obj.getInt("id");
            int m_id = obj.getInt("m_id");
            String name = obj.getString("name");
            String aliase = obj.getString("aliase");
            int state = obj.getInt("state");
            String engName = obj.getString("engName");
            String vsName = obj.getString("vsName");
            BaseMedicine model = new BaseMedicine();
            model.setId(id);
            model.setMedicationId(m_id);
            model.setMedicationNameCN(name);
            model.setMedicationNameAliase(aliase);
            model.setMedicationNameUK(engName);
            model.setMedicationNameAliaseUk(vsName);
            model.setState(state);
            list.add(model);
        }
        MedicationDictionarySaveThread.getSaveManager(DfthMonitorApplication.getInstance()).saveData(list);
    }

}
