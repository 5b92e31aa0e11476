/*
 * Parses one page of medication reviews. The page offset is recovered from the request URL, and
 * each entry of data becomes a MedicationEvalItemModel. The list and the offset are posted
 * together as an Object array in a medication_reviews_get_success event; only result 0 produces
 * that event.
 */
package com.elnevan.patient.connect.http.handle;

import com.elnevan.patient.api.MedicationEvalItemModel;
import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.connect.http.HttpUrlTask;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicationReviews extends HttpHandle {

    public MedicationReviews(HttpConnectManager connectManager) {
        super(connectManager);
    }

    @Override
    public void handle(JSONObject response, HttpClient httpClient, HttpTask sendTask) throws JSONException {
        int result = response.getInt("result");
        // The task must be an HttpUrlTask. The offset is parsed before the result is checked, so a
        // URL without start or &count throws even when the reply reports failure.
        HttpUrlTask task = (HttpUrlTask) sendTask;
        String url = task.getSendUrl();
        // 从请求地址中取出 start 参数
        int s = url.lastIndexOf("start");
        int e = url.lastIndexOf("&count");
        // s + 6 skips the five letters of start and the following '='. For ...&start=20&count=10
        // this yields 20.
        int start = Integer.parseInt(url.substring(s + 6, e));
        switch (result) {
            case 0:
                JSONArray array = response.getJSONArray("data");
                List<MedicationEvalItemModel> models = new ArrayList<MedicationEvalItemModel>();
                for (int i = 0; i < array.length(); i++) {
                    // Each entry is cast to JSONObject, so an entry that is not an object throws
                    // ClassCastException.
                    JSONObject jsonObject = (JSONObject) array.get(i);
                    MedicationEvalItemModel model = new MedicationEvalItemModel();
                    model.setUserName(jsonObject.getString("userName"));
                    model.setContent(jsonObject.getString("content"));
                    model.setCreateTime(jsonObject.getLong("discussTime"));
                    model.setImagePhoto(jsonObject.getString("imagePath"));
                    model.setUserId(jsonObject.getInt("userId"));
                    models.add(model);
                }
                Object[] objs = new Object[] { models, start };
                HandlerEvent event = new HandlerEvent("medication_reviews_get_success", 0, objs);
                HandlerManager.getManager().sendEvent(event);
                break;
        }
    };
}
