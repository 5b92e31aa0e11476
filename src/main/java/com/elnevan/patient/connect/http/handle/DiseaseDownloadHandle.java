/*
 * Stores the disease catalogue from a successful download reply. The raw array is parsed into
 * DiseaseModel rows and written to the database on an AsyncTask worker, while the version of a
 * versioned task is saved to preferences on the calling thread.
 */
package com.elnevan.patient.connect.http.handle;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.connect.http.HttpVersionTask;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.measure.ecg.DiseaseModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiseaseDownloadHandle extends HttpHandle{

	public DiseaseDownloadHandle(HttpConnectManager connectManager) {
		super(connectManager);
	}

	@Override
	public void handle(JSONObject result, HttpClient httpClient, HttpTask task)
			throws JSONException {
		int resultCode = result.getInt("result");
		switch (resultCode) {
		case 0x0000:
			JSONArray disease_array = result.getJSONArray("data");
			DBTask dbTask=new DBTask();
			dbTask.execute(disease_array);
			// This write does not wait for DBTask, so the version key can be committed before the
			// database insert finishes, or without it finishing at all.
			if(task instanceof HttpVersionTask){
				SharedPreferences preferences=DfthMonitorApplication.getDefaultPreferences();
				Editor editor = preferences.edit();
				editor.putString("ecg_disease_key", ((HttpVersionTask) task).getVersion()).commit();
			}
			break;
		}
	}
	
	/**
	 * Parses each entry on its own. An entry that throws JSONException is logged and skipped, and
	 * the rest are still stored in one addDiseaseModels call.
	 */
	final class DBTask extends AsyncTask<JSONArray, Void, Void>{

		@Override
		protected Void doInBackground(JSONArray... arg0) {
			JSONArray disease_array = arg0[0];
			List<DiseaseModel> models=new ArrayList<DiseaseModel>();
			for (int i = 0; i < disease_array.length(); i++) {
				try {
					JSONObject jsonObject = disease_array.getJSONObject(i);
					int type = jsonObject.getInt("id");
					String disease_ch = jsonObject.getString("desc");
					// The level is not kept, but an entry without a numeric level throws here and
					// is skipped.
					jsonObject.getInt("level");
					String explain_content = jsonObject.getString("link");
					DiseaseModel model=new DiseaseModel();
					model.setDisease_ch(disease_ch);
					model.setType(type);
					model.setExplain(explain_content);
					models.add(model);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			DataBaseImpl.getDatabase().addDiseaseModels(models);
			return null;
		}
		
	}
}
