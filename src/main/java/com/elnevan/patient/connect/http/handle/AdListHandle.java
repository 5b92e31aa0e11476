/*
 * Handles the ad-list reply. On result 0 it saves the reply's ver under ad_list_time_key. Then,
 * unless the request URL's from value is "0", it turns each data entry into an Ad and collects
 * those not yet in AdDataCache. Ids stored under notify_change_key are pending notifications: a
 * new ad with a pending id triggers a notification broadcast unless the ads screen is current.
 * Each matched id is removed before the remaining set is written back, and the collected ads are
 * appended to the cache last.
 */
package com.elnevan.patient.connect.http.handle;

import android.content.Intent;
import android.content.SharedPreferences;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.NotifcationReceiver;
import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.notification.Ad;
import com.elnevan.patient.notification.AdDataCache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdListHandle extends HttpHandle {

	public AdListHandle(HttpConnectManager _connectManager) {
		super(_connectManager);
	}

	@Override
	public void handle(JSONObject jsonObj, HttpClient mHttpClient, HttpTask task)
			throws JSONException {
		int code = jsonObj.getInt("result");
		switch (code) {
		case 0:
			String url=task.getSendUrl();
			int form_s=url.indexOf("?from");
			int form_e=url.indexOf("&appid");
			// Takes the text between "?from=" (6 characters, hence +6) and "&appid"; for example
			// "...?from=1&appid=7" gives "1". If "&appid" is missing, form_e is -1 and substring
			// throws.
			String from=url.substring(form_s+6,form_e);
			long ver=jsonObj.getLong("ver");
			SharedPreferences defaultSharedPreferences = DfthMonitorApplication.getDefaultPreferences();
			defaultSharedPreferences.edit().putLong("ad_list_time_key", ver).commit();
			JSONArray ary = jsonObj.getJSONArray("data");
			Ad ad;
			List<Ad> ads=new ArrayList<Ad>();
			// the set returned by SharedPreferences must not be modified, so work on a copy
			Set<String> storedIds = defaultSharedPreferences.getStringSet("notify_change_key", null);
			Set<String> idlist = storedIds == null ? null : new HashSet<String>(storedIds);
			
			JSONObject obj;
			JSONObject notify;

			String id;
			if(!from.equals("0")){
				for (int i = 0, len = ary.length(); i < len; i++) {
					obj = (JSONObject) ary.get(i);
					ad = new Ad(obj);
					id=obj.getString("id");
					// Membership uses Ad's equals. An ad already cached is neither re-added nor
					// notified, though its id is still cleared from the pending set.
					if (!AdDataCache.getCache().getDatas().contains(ad)) {
						ads.add(ad);
						
						if(idlist!=null&&idlist.contains(id)){
							idlist.remove(id);
							//发送通知
							if(!HandlerManager.isCurrentAdsFragment()){
								{
									notify=new JSONObject();
									notify.put("group", 1);
									notify.put("type", 4);
									notify.put("id", id);
									Intent notifyIntent = NotifcationReceiver.getNotificationIntent(DfthMonitorApplication.getInstance(), "dfth_monitor_push_notification_send", R.drawable.app_icon, ad.getmTitle(), ad.getmAbstract_str(), HomeActivity.class);
									notifyIntent.putExtra("text_content", notify.toString());
									DfthMonitorApplication.getInstance().sendBroadcast(notifyIntent);
								}
							}
						}
					}else if(idlist!=null&&idlist.contains(id)){
							idlist.remove(id);
					}
				}
				
			}
			if(idlist!=null){
				// An emptied set is stored as null, which removes the key. The next reply then
				// reads null and skips all id handling.
				defaultSharedPreferences.edit().putStringSet("notify_change_key", idlist.size()==0?null:idlist).commit();
			}
			if(ads!=null&&ads.size()>0){
				AdDataCache.getCache().addAll(ads);
			}
			break;
		case 1:
			break;
		default:
			break;
		}

	}

}
