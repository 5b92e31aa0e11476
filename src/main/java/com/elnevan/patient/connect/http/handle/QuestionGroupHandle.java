/*
 * HTTP response handler built on a connection manager whose handle callback takes no action on the
 * reply, plus a private helper that looks up a question group by its plid.
 */
package com.elnevan.patient.connect.http.handle;

import com.elnevan.patient.api.QuestionGroupModel;
import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpTask;

import java.util.Iterator;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionGroupHandle extends HttpHandle {
	private static final String TAG = "QuestionGroupHandle";

	public QuestionGroupHandle(HttpConnectManager manager) {
		super(manager);
	}

	@Override
	public void handle(JSONObject json, HttpClient httpClient, HttpTask task)
			throws JSONException {
	}

	/**
	 * Scans the list in order and returns the first model whose plid matches, so with duplicate
	 * plids the earliest one wins. A null or empty list, or no match, gives null.
	 */
	private QuestionGroupModel getModel(int plid,
			List<QuestionGroupModel> models) {
		if (models == null || models.size() <= 0) {
			return null;
		}
		for (QuestionGroupModel model : models) {
			if (model.getPlid() == plid) {
				return model;
			}
		}
		return null;
	}
}
