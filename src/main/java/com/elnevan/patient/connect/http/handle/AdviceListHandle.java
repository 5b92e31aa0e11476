/*
 * Parses a JSON reply into Suggestion objects, adds them to the shared SuggestionCache as old
 * entries and posts a HandlerEvent with the outcome. A result of 0 is success; any other code
 * posts a failure event with no payload.
 */
package com.elnevan.patient.connect.http.handle;

import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.elnevan.Suggestion;
import com.elnevan.patient.elnevan.SuggestionCache;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdviceListHandle extends HttpHandle {
	


	public AdviceListHandle(HttpConnectManager _connectManager) {
		super(_connectManager);
	}

	@Override
	public void handle(JSONObject jsonObj, HttpClient mHttpClient, HttpTask task)
			throws JSONException {
		// getInt throws JSONException when "result" is absent, and that exception reaches the
		// caller.
		int code = jsonObj.getInt("result");
		HandlerEvent event;
		List<Suggestion> list;
		switch (code) {
		case 0:
			list = new ArrayList<Suggestion>();
			if(jsonObj.has("data")){
			JSONArray ary = jsonObj.getJSONArray("data");
			Suggestion container;
			JSONObject obj;
			for (int i = 0, len = ary.length(); i < len; i++) {
				obj = ary.getJSONObject(i);
				if(obj!=null){
					// A malformed item is logged and skipped, so the rest of the list still loads.
					try{
						container = new Suggestion(obj);
						if (container != null) {
							list.add(container);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			}
			// Also runs when "data" is missing, adding an empty list.
			SuggestionCache.getCache().addOldAll(list);
			// Without "param" the event carries the parsed count, e.g. 3 for three items; with it,
			// always 1.
			if(task.getParam("param")==null){
				event = new HandlerEvent("suggestion_old",
						System.currentTimeMillis(), list.size());
				HandlerManager.getManager().sendEvent(event);
			}else{
				event = new HandlerEvent("suggestion_old",
						System.currentTimeMillis(), 1);
				HandlerManager.getManager().sendEvent(event);
			}
			break;
		case 1:
		default:
			// Code 1 and every other value reach here.
			event = new HandlerEvent("suggestion_old_failed",
					System.currentTimeMillis(), null);
			HandlerManager.getManager().sendEvent(event);
			break;
		}

	}
}
