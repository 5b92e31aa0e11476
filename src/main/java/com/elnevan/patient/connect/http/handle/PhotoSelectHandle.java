/*
 * Loads the list of remote photo paths. On result 0 it copies the path of each entry of files into
 * a String array, stores the array with PhotoCache.setUrlPaths and then posts
 * photo_select_success. Other results are ignored.
 */
package com.elnevan.patient.connect.http.handle;

import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.elnevan.PhotoCache;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoSelectHandle extends HttpHandle {

    public PhotoSelectHandle(HttpConnectManager connectManager) {
        super(connectManager);
    }

    @Override
    public void handle(JSONObject response, HttpClient httpClient,
            HttpTask sendTask) throws JSONException {
        int result = response.getInt("result");
        switch (result) {
        case 0:
        	// Any exception, such as a missing files key or a path that is not a string, is
        	// printed and dropped. In that case the cache is not set and the event is not posted.
        	try {
        		JSONArray array = response.getJSONArray("files");
        		
        		String[] strs = new String[array.length()];
        		for (int i = 0; i < array.length(); i++) {
        			JSONObject object = array.getJSONObject(i);
        			
        			strs[i] = (String) object.get("path");
        		}
        		
        		PhotoCache.setUrlPaths(strs);
        		
        		HandlerEvent event = new HandlerEvent("photo_select_success", System.currentTimeMillis(), null);
                HandlerManager.getManager().sendEvent(event);
        		
        	} catch (Exception e) {
        		e.printStackTrace();
			}
            break;
        default:
        	break;
        }
    }

}
