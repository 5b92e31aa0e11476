/*
 * Fetches rating statistics for one medicine. On result 0 it copies the good, bad, eat and total
 * counts into a MedicineModel keyed by the medicine id from the request URL. It stores that model
 * with DataBaseImpl.updateMedicineInfo and posts medication_info_success with it. Any other result
 * posts medication_info_failed with no payload.
 */
package com.elnevan.patient.connect.http.handle;

import com.elnevan.patient.api.MedicineModel;
import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicationPraises extends HttpHandle {

    public MedicationPraises(HttpConnectManager connectManager) {
        super(connectManager);
    }

    @Override
    public void handle(JSONObject response, HttpClient httpClient, HttpTask sendTask) throws JSONException {
        int result = response.getInt("result");
        // The id is everything after the first '=' in the sent URL, so a URL ending in ?id=42
        // yields "42". It is parsed as an integer only in the success branch.
        String medicationId = sendTask.getSendUrl().substring(sendTask.getSendUrl().indexOf("=") + 1);
        switch (result) {
            case 0:
                int goodCount = response.getInt("goodCount");
                int badCount = response.getInt("badCount");
                int eatCount = response.getInt("userEatCount");
                int totalCount = response.getInt("totalCount");
                MedicineModel data = new MedicineModel();
                data.setMedicationId(Integer.parseInt(medicationId));
                data.setBadCount(badCount);
                data.setGoodCount(goodCount);
                data.setEatPeople(eatCount);
                // userEatCount becomes the eat-people figure and totalCount the discuss-people
                // figure.
                data.setDiscussPeople(totalCount);
                DataBaseImpl.getDatabase().updateMedicineInfo(data);
                HandlerEvent event = new HandlerEvent("medication_info_success", 0, data);
                HandlerManager.getManager().sendEvent(event);
                break;
            default:
                HandlerEvent failedEvent = new HandlerEvent("medication_info_failed", 0, null);
                HandlerManager.getManager().sendEvent(failedEvent);
                break;
        }
        
    }

}
