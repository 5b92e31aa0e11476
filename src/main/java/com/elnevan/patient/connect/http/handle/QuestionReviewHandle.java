/*
 * Handles the reply to sending a review. On result 0 it builds a message model, appends it to the
 * cached question group and sends REVIEW_SEND_SUCCESS with that model. Result 3 sends a limit
 * event with the server's msg, and every other result sends a failure event carrying the code.
 */
package com.elnevan.patient.connect.http.handle;

import com.elnevan.patient.api.QuestionMessageModel;
import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.connect.http.HttpUtils;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.question.QuestionDataCache;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此Handle用于处理评论信息的事件
 */
public class QuestionReviewHandle extends HttpHandle {
	private static final String TAG = "QuestionReviewHandle";

	public QuestionReviewHandle(HttpConnectManager manager) {
		super(manager);
	}

	@Override
	public void handle(JSONObject json, HttpClient httpClient, HttpTask task)
			throws JSONException {
		int result = json.getInt("result");
		switch (result) {
		case 0:
			QuestionMessageModel messageModel = new QuestionMessageModel();
			messageModel.setTime(json.getLong("time"));
			messageModel.setPlid(0);
			// The text is taken from the message parameter of the URL this task sent, not from the
			// reply; the reply supplies only time, mid and the optional count.
			messageModel.setMessage(HttpUtils.getContent("message",
					task.getSendUrl()));
			messageModel.setName("");
			if (json.has("count")){
				messageModel.setmQuestionCount(json.getInt("count"));
			}
			// Type 1 is the same user type for which QuestionResponesHandle reads u_id.
			messageModel.setUserType(1);
			messageModel.setmMessageId(json.getInt("mid"));
			QuestionDataCache.getCache().getData().addMessageModel(messageModel);

			HandlerEvent event = new HandlerEvent(
					"REVIEW_SEND_SUCCESS", 0, messageModel);
			HandlerManager.getManager().sendEvent(event);
			break;
		case 3:
			// optString gives an empty string when msg is missing, so the limit event is still
			// sent.
			String msg=json.optString("msg");
			HandlerEvent limiteEevnt = new HandlerEvent(
					"REVIEW_SEND_LIMIT_FAILD", 0, msg);
			HandlerManager.getManager().sendEvent(limiteEevnt);
			
			
			break;
		default:
			HandlerEvent faidEevent = new HandlerEvent(
					"REVIEW_SEND_FAILD", 0, result);
			HandlerManager.getManager().sendEvent(faidEevent);
			break;
		}

	}
}
