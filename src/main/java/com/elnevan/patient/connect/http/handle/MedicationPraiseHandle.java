/*
 * Turns the reply to a medication rating submission into a UI event; the result field is the only
 * part of the reply that is read.
 */
package com.elnevan.patient.connect.http.handle;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicationPraiseHandle extends HttpHandle {
    private final static String TAG = "MedicationPraiseHandle";


    public MedicationPraiseHandle(HttpConnectManager connectManager) {
        super(connectManager);
    }

    @Override
    public void handle(JSONObject response, HttpClient httpClient, HttpTask sendTask) throws JSONException {
        int result = response.getInt("result");
        // Success and failure post the same medication_praise_success event name. Only the string
        // resource id in the payload differs, so that id is what separates the two outcomes.
        if (result == 0) {
            HandlerEvent event = new HandlerEvent("medication_praise_success", 0, R.string.medication_praise_success);
            HandlerManager.getManager().sendEvent(event);
        } else {
            HandlerEvent event = new HandlerEvent("medication_praise_success", 0, R.string.medication_praise_failed);
            HandlerManager.getManager().sendEvent(event);
        }
    }
}
