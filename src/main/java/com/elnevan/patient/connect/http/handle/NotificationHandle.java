/*
 * Receives the reply to a notification request. It reads result, which throws JSONException to the
 * caller when absent, and takes no action for any value.
 */
package com.elnevan.patient.connect.http.handle;

import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpTask;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHandle extends HttpHandle {

    public NotificationHandle(HttpConnectManager connectManager) {
        super(connectManager);
    }

    @Override
    public void handle(JSONObject response, HttpClient httpClient,
            HttpTask sendTask) throws JSONException {
        int result = response.getInt("result");
        switch (result) {
        
            default:
                break;
        }
        
    }

}
