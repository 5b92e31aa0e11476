/*
 * Reports a successful photo deletion by posting photo_delete_success, stamped with the current
 * time and without payload, when result is 0. Every other result is ignored, so a failure produces
 * no event.
 */
package com.elnevan.patient.connect.http.handle;

import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoDeleteHandle extends HttpHandle {

    public PhotoDeleteHandle(HttpConnectManager connectManager) {
        super(connectManager);
    }

    @Override
    public void handle(JSONObject response, HttpClient httpClient,
            HttpTask sendTask) throws JSONException {
        int result = response.getInt("result");
        switch (result) {
        case 0:
        	// The event carries nothing that identifies which photo was deleted.
        	HandlerEvent event = new HandlerEvent("photo_delete_success", System.currentTimeMillis(), null);
            HandlerManager.getManager().sendEvent(event);
            break;
        default:
        	break;
        }
    }

}
