/*
 * Turns a successful advice-list reply into Suggestion objects, hands them to the shared
 * SuggestionCache and reports the count through HandlerManager. Any non-zero result only sends a
 * failure event with no payload.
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

public class CurrentAdviceHandle extends HttpHandle {

	public CurrentAdviceHandle(HttpConnectManager connectManager) {
		super(connectManager);
	}

	@Override
	public void handle(JSONObject result, HttpClient httpClient, HttpTask task)
			throws JSONException {
		int resultCode = result.getInt("result");
		switch (resultCode) {
		case 0x00:
			List<Suggestion> datas = new ArrayList<Suggestion>();
			JSONArray datasArray = result.getJSONArray("data");
			if (datasArray.length() != 0) {
				for (int i = 0; i < datasArray.length(); i++) {
					// Entries whose "plan" array is empty are dropped. An entry with no "plan" key
					// makes getJSONArray throw, which ends the whole handle before the cache or
					// any event is touched.
					if (datasArray.getJSONObject(i).getJSONArray("plan")
							.length() > 0) {
						Suggestion suggestion = new Suggestion(
								datasArray.getJSONObject(i));
						datas.add(suggestion);
					}
				}
			}
			// Runs even when nothing was kept, so the cache receives an empty list and the event
			// carries a count of 0.
			SuggestionCache.getCache().addNewAll(datas);
			HandlerEvent event = new HandlerEvent("advice_list_get_success",
					System.currentTimeMillis(), datas.size());
			HandlerManager.getManager().sendEvent(event);
			break;
		default:
			HandlerEvent event1 = new HandlerEvent("advice_list_get_failure",
					System.currentTimeMillis(), null);
			HandlerManager.getManager().sendEvent(event1);
			break;
		}

	}

}
