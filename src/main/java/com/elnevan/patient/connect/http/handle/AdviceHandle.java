/*
 * Logs the advice reply. On result 0 with a non-empty data array, it caches the first entry as a
 * Suggestion when that entry's plan list is non-empty, then sends an advice_get_success event
 * carrying that suggestion's id.
 */
package com.elnevan.patient.connect.http.handle;

import android.util.Log;

import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.elnevan.Suggestion;
import com.elnevan.patient.elnevan.SuggestionCache;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdviceHandle extends HttpHandle{

	public AdviceHandle(HttpConnectManager _connectManager) {
		super(_connectManager);
	}
	public static final String TAG="AdviceHandle";
	@Override
	public void handle(JSONObject jsonObj, HttpClient mHttpClient, HttpTask task)
			throws JSONException {
		int code = jsonObj.getInt("result");
		switch (code) {
		case 0:
			try {
				Log.e(TAG, jsonObj.toString());
				JSONArray jsonSugArray = jsonObj.getJSONArray("data");
				if(jsonSugArray.length()!=0){
					int aid=0;
					// The bound of 1 means only the first element of data is read; later entries
					// are ignored.
					for(int i=0;i<1;i++){
						JSONArray jsonplan=jsonSugArray.getJSONObject(i).getJSONArray("plan");
						if(jsonplan.length()>0){
							Suggestion suggestion = new Suggestion(jsonSugArray.getJSONObject(i));
							aid=suggestion.getmId();
							SuggestionCache.getCache().add(suggestion);
						}
					}
					// Sent even when the first plan is empty, in which case aid is still 0. An
					// exception thrown earlier in the try is printed and prevents the event.
					HandlerEvent event = new HandlerEvent("advice_get_success",
							System.currentTimeMillis(), aid);
					HandlerManager.getManager().sendEvent(event);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
			break;
		default:

			break;
		}

	}

}
