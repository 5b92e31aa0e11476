/*
 * Finishes a photo upload. On result 0 it builds a Photo from the server path and aid, the local
 * file named in the sent URL and the default user's id. It updates that photo in the database,
 * posts photo_upload_success, and marks the matching suggestion in SuggestionCache with status 3
 * and a finish date. Result 89 does the same update only when path and aid are present and posts
 * no event; any other result posts photo_upload_failure.
 */
package com.elnevan.patient.connect.http.handle;

import com.elnevan.patient.api.Photo;
import com.elnevan.patient.api.TimeUtils;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.connect.http.HttpUtils;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.elnevan.Suggestion;
import com.elnevan.patient.elnevan.SuggestionCache;

import java.util.Date;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoUploadHandle extends HttpHandle {

    public PhotoUploadHandle(HttpConnectManager connectManager) {
        super(connectManager);
    }
    
    @Override
    public void handle(JSONObject response, HttpClient httpClient,
            HttpTask sendTask) throws JSONException {
        int result = response.getInt("result");
        switch (result) {
        case 0:
        	{
        		String urlPath = response.getString("path");
        		// The local file path is the value HttpUtils.getContent returns for the thefile
        		// parameter of the sent URL.
        		String localPath = HttpUtils.getContent("thefile", sendTask.getSendUrl());
        		String[] strs = urlPath.split("_");
                // optLong yields 0 when end is absent, so the finish date is then built from time
                // 0.
                long end = response.optLong("end");
        		// The item type is the third underscore-separated field of the server path. For
        		// example, a_b_3_x.jpg splits into a, b, 3 and x.jpg and gives 3. A path with
        		// fewer than three fields throws ArrayIndexOutOfBoundsException.
        		int itemType = Integer.valueOf(strs[2]);
        		int uid = UserManager.getUserManager().getDefaultUser().getmId();
        		int aid = response.getInt("aid");
        		
        		Photo photo = new Photo(aid, uid, itemType, urlPath, localPath, true);
        		
        		DataBaseImpl.getDatabase().updatePhoto(photo);
        		
        		HandlerEvent event = new HandlerEvent("photo_upload_success", System.currentTimeMillis(), photo);
        		HandlerManager.getManager().sendEvent(event);
        		
        		// The suggestion returned for aid is used without a null check, so one must exist
        		// in the cache.
        		Suggestion s = SuggestionCache.getCache().findSuggestion(aid);
        		s.setmStatus(3);
        		s.setmFinishDate(TimeUtils.formatDate(new Date(end), TimeUtils.SDF_yyyy_MM_dd_HH_mm_ss));
        		SuggestionCache.getCache().update(s);
        	}
            break;
        case 89:
            if(response.has("path") && response.has("aid")){
                String urlPath = response.getString("path");
                long end = response.optLong("end");
                String localPath = HttpUtils.getContent("thefile", sendTask.getSendUrl());
                String[] strs = urlPath.split("_");
                int itemType = Integer.valueOf(strs[2]);
                int uid = UserManager.getUserManager().getDefaultUser().getmId();
                int aid = response.getInt("aid");
                Photo photo = new Photo(aid, uid, itemType, urlPath, localPath, true);     
                DataBaseImpl.getDatabase().updatePhoto(photo);
                Suggestion s = SuggestionCache.getCache().findSuggestion(aid);
                s.setmStatus(3);
                // Unlike result 0, the finish date here is formatted with TimeUtils.getDayTime.
                s.setmFinishDate(TimeUtils.getDayTime(end));
                SuggestionCache.getCache().update(s);
            }
            break;
        default:
        	HandlerEvent event = new HandlerEvent("photo_upload_failure", System.currentTimeMillis(), null);
        	HandlerManager.getManager().sendEvent(event);
        	break;
        }
    }
    
}
