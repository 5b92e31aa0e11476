/*
 * Turns a successful reply (result 0) into a list of message models and appends them to the
 * question group held by QuestionDataCache. It then sends a RESPONES_GET_SUCCESS event carrying
 * the number of entries. Any other result leaves the cache untouched and sends nothing.
 */
package com.elnevan.patient.connect.http.handle;

import com.elnevan.patient.api.QuestionGroupModel;
import com.elnevan.patient.api.QuestionMessageModel;
import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.question.QuestionDataCache;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此Handle用于处理关于回复信息的事件
 */
public class QuestionResponesHandle extends HttpHandle {
	private static final String TAG = "QuestionResponesHandle";

	public QuestionResponesHandle(HttpConnectManager manager) {
		super(manager);
	}

	@Override
	public void handle(JSONObject json, HttpClient httpClient, HttpTask task)
			throws JSONException {
		int result = json.getInt("result");
		switch (result) {
		case 0:
			List<QuestionMessageModel> messageList = new ArrayList<QuestionMessageModel>();
			JSONArray dataList = json.getJSONArray("data");
			int dataLength = dataList.length();
			// If any entry lacks name, id, nametype, message or time, JSONException is thrown and
			// the whole batch is dropped before anything reaches the cache.
			for (int index = 0; index < dataLength; index++) {
				QuestionMessageModel model = new QuestionMessageModel();
				JSONObject dataJSON = dataList.getJSONObject(index);
				model.setName(dataJSON.getString("name"));
				model.setmMessageId(dataJSON.getInt("id"));
				int userType = dataJSON.getInt("nametype");
				model.setUserType(userType);
				// nametype picks the id field: 1 reads u_id, 2 reads d_id only when present, and
				// any other value reads e_id. A type-2 entry without d_id keeps id 0.
				int id = 0;
				if (userType == 1) {
					id = dataJSON.getInt("u_id");
				} else if (userType == 2) {
					if (dataJSON.has("d_id")) {
						id = dataJSON.getInt("d_id");
					}
				} else {
					id = dataJSON.getInt("e_id");
				}
				model.setmId(id);
				model.setMessage(dataJSON.getString("message"));
				model.setTime(dataJSON.getLong("time"));

				// Attachment fields are optional; when a key is absent its setter is not called,
				// so the model keeps its default.
				int attchmentType = 0;
				if (dataJSON.has("attachment_type")) {
					attchmentType = dataJSON.getInt("attachment_type");
					model.setmAttchmentType(attchmentType);
				}
				String attchmentUri = null;
				if (dataJSON.has("attachment_uri")){
					attchmentUri = dataJSON.getString("attachment_uri");
					model.setmAttchmentUri(attchmentUri);
				
				}
				model.setmOtherHeadPicture(json.optString("headpicture", ""));
				messageList.add(model);
			}

			// The cache must already hold a group. The whole batch is appended before the event
			// goes out, so listeners that read the cache see the new messages.
			QuestionGroupModel groupModel = QuestionDataCache.getCache()
					.getData();
			groupModel.addMessageModels(messageList);
			// The data is the count of parsed entries. An empty data array gives 0 and the event
			// is still sent.
			HandlerEvent event = new HandlerEvent(
					"RESPONES_GET_SUCCESS", 0,
					messageList.size());
			HandlerManager.getManager().sendEvent(event);
			break;
		}

	}
}
