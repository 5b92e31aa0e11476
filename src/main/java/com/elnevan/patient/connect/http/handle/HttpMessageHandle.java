/*
 * Handles the server's reply to sending a question message, either text or an attachment. On
 * success it rebuilds the message locally from the reply and the original request, stores it in
 * QuestionDataCache and posts REVIEW_SEND_SUCCESS. A limit refusal (result 3) and any other
 * failure each post their own event instead.
 */
package com.elnevan.patient.connect.http.handle;

import com.elnevan.patient.api.QuestionMessageModel;
import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpPostFromTask;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.question.QuestionDataCache;
import com.elnevan.patient.voice.VoiceUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpMessageHandle extends HttpHandle {
	private static final String TAG="HttpMessageHandle";
	public HttpMessageHandle(HttpConnectManager httpConnectManager) {
		super(httpConnectManager);
	}

	@Override
	public void handle(JSONObject jsonObject, HttpClient httpClient, HttpTask httpTask)
			throws JSONException {
		int result = jsonObject.getInt("result");
		if(result == 0){
			QuestionMessageModel model = new QuestionMessageModel();
			model.setTime(jsonObject.getLong("time"));
			// Values that the reply does not carry are filled with constants: plid 0, an empty
			// name and user type 1.
			model.setPlid(0);
			model.setName("");
			model.setUserType(1);
			model.setmMessageId(jsonObject.getInt("mid"));
			if(jsonObject.has("count")){
				model.setmQuestionCount(jsonObject.getInt("count"));
			}

			// The reply does not echo the text, so it is read back from the sent content and
			// URL-decoded as UTF-8. If decoding throws, the model keeps no message but is still
			// stored and announced.
			if (httpTask.getSendContent().has("text")) {
				String string = httpTask.getSendContent().getString("text");
				try {
					string = URLDecoder.decode(string, "utf-8");
					model.setMessage(string);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				int type = httpTask.getSendContent().getInt("type");
				model.setmAttchmentType(type);
				// The cast requires attachment sends to go through HttpPostFromTask; any other
				// task type throws ClassCastException here.
				File sourceFile = ((HttpPostFromTask) httpTask).getmFile();
				// The server path becomes the attachment URI, and the local file sent in the
				// request is renamed to the file name VoiceUtils derives from that URI.
				String sourceStr = jsonObject.getString("path");
				model.setmAttchmentUri(sourceStr);
				// save file
				VoiceUtils.renameVoiceFile(sourceFile, VoiceUtils.getFileNameByVoiceUrl(model.getmAttchmentUri()));
			}
			QuestionDataCache.getCache().getData().addMessageModel(model);
			HandlerEvent event = new HandlerEvent("REVIEW_SEND_SUCCESS", 0, model);
			HandlerManager.getManager().sendEvent(event);
		}else if(result == 3){
			// optString yields an empty string when the reply has no "msg", so the event always
			// carries a string.
			String msg = jsonObject.optString("msg");
			HandlerEvent event = new HandlerEvent("REVIEW_SEND_LIMIT_FAILD", 0, msg);
			HandlerManager.getManager().sendEvent(event);
		}
		else{
			// The raw result code is passed as the event payload so listeners can tell failures
			// apart.
			HandlerEvent event = new HandlerEvent("REVIEW_SEND_FAILD", 0,result);
			HandlerManager.getManager().sendEvent(event);
		}

	}

}
