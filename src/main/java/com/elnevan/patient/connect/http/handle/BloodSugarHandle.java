/*
 * Handles the server's reply to a blood sugar submission. On a result of 0 it announces success,
 * then marks the matching cached suggestion finished, stores the reading and refreshes the cache.
 * Other result codes are ignored.
 */
package com.elnevan.patient.connect.http.handle;

import android.util.Log;

import com.elnevan.patient.api.TimeUtils;
import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.connect.http.HttpUtils;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.elnevan.Suggestion;
import com.elnevan.patient.elnevan.SuggestionCache;
import com.elnevan.patient.elnevan.api.BloodSugarAdvice;

import java.util.Date;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class BloodSugarHandle extends HttpHandle {

	public BloodSugarHandle(HttpConnectManager connectManager) {
		super(connectManager);
	}

	@Override
	public void handle(JSONObject result, HttpClient httpClient, HttpTask task)
			throws JSONException {
		int resultCode = result.getInt("result");
		switch (resultCode) {
		case 0x00:
			try {
				// The success event goes out before any cache or database work, so it is sent even
				// if a later step throws.
				HandlerEvent event = new HandlerEvent("bloodsugar_get_success",
						System.currentTimeMillis(), null);
				HandlerManager.getManager().sendEvent(event);
				int aid = result.getInt("aid");
				// optLong yields 0 when "end" is missing, and that formats as the start of the
				// epoch.
				long end = result.optLong("end");
				Suggestion suggestion = SuggestionCache.getCache()
						.findSuggestion(aid);
				suggestion.setmStatus(4);
				suggestion.setmFinishDate(TimeUtils.formatDate(new Date(end),
						TimeUtils.SDF_yyyy_MM_dd_HH_mm_ss));
				BloodSugarAdvice bloodSugarAdvice = (BloodSugarAdvice) suggestion
						.getmBaseAdvice();
				// The reading is not in the reply; it is read back from the "value" parameter of
				// the URL this task sent.
				String bloodSugarValue = HttpUtils.getContent("value",
						task.getSendUrl());
				// The raw string is stored before it is parsed, so a non-numeric value reaches the
				// database but leaves the advice unchanged when parseDouble throws.
				DataBaseImpl.getDatabase().addBloodSugar(
						suggestion.getmUId(), aid, bloodSugarValue);
				bloodSugarAdvice.setmValue(Double
						.parseDouble(bloodSugarValue));
				SuggestionCache.getCache().update(suggestion);
			} catch (Exception e) {
				Log.e("BloodSugarHandle", "BloodSugar's aid is null");
			}
			break;
		}
	}

}
