/*
 * Applies a downloaded user profile to the local default user. When result is 0, handle copies the
 * default user, overwrites its fields from the response JSON, saves the copy through
 * UserManager.updateUser and posts "user_download_ok" after 200 ms. Any other result posts
 * "user_download_faild" at once. Two helpers reshape list fields into colon-joined strings.
 * getDiseaseHistroy also writes a per-account SharedPreferences flag as a side effect.
 */
package com.elnevan.patient.connect.http.handle;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.CityInitHelper;
import com.elnevan.patient.api.MathUtils;
import com.elnevan.patient.api.User;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.connect.http.HttpConnectManager;
import com.elnevan.patient.connect.http.HttpTask;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDownloadHandle extends HttpHandle{

	public UserDownloadHandle(HttpConnectManager connectManager) {
		super(connectManager);
	}

	@Override
	public void handle(JSONObject json, HttpClient httpclient, HttpTask task) throws JSONException{
		int result = json.getInt("result");
		if(result == 0){
			User olduser = UserManager.getUserManager().getDefaultUser();
			// Fields are set on the clone, which is passed to updateUser only at the end. A
			// JSONException from any required key read with getX propagates out before that call,
			// so nothing is saved and no event is sent.
			User user = olduser.clone();
			user.setUserName(json.getString("name"));
			String genderStr = json.getString("gender");
			// An empty gender becomes 0 so that parseInt does not throw NumberFormatException on
			// "".
			if(genderStr.equals("")){
				genderStr="0";
			}
			user.setUserSex(Integer.parseInt(genderStr));
			String userBirth = json.getString("birth_day");
			long useBirthTime = 0l;
			// An empty birth_day leaves the birth time at 0. Otherwise it is parsed as yyyyMMdd,
			// for example "19800115".
			if(!"".equals(userBirth)){
				useBirthTime = MathUtils.getLongTimeByStr(userBirth, "yyyyMMdd");
			}
			user.setUserBirth(useBirthTime);
			user.setIsHaveDisease(json.getInt("standard"));
			JSONArray diseaseHistoryArray = json.getJSONArray("past_disease");
			// This call also stores the ishavedisease preference flag for the account.
			String disease = getDiseaseHistroy(diseaseHistoryArray);
			if(disease.length() == 0){
				disease="";
			}
			user.setDiseaseHistroy(disease);
			long version_time=json.getLong("user_info_version");
			user.setVersionTime(version_time);
			String bindMobile = json.getString("bind_mobile");
			user.setMobliePhoneNum(bindMobile);
			// A comma list becomes a colon list: "a,b" yields "a:b".
			user.setHibitHistory(getHibit(json.getString("habit")));
			user.setUserWeight(json.getInt("weight"));

			// optString returns "" when friend_phone is absent. home_addr, hospital and the other
			// has-guarded keys below keep the clone's values when missing.
			user.setFriendPhone(json.optString("friend_phone"));
			user.setUserHeight(json.getInt("height"));
			if(json.has("home_addr")){
				user.setHomeAddr(json.optString("home_addr"));
			}
			
			// addr_city is required, and the city is resolved by name through a new
			// CityInitHelper.
			user.setUserCity(new CityInitHelper(DfthMonitorApplication.getInstance()).findCityByName(json.getString("addr_city")));
			
			if(json.has("hospital")){
				user.setHospital(json.getString("hospital"));
			}
			
			if(json.has("doctor_name")){
				user.setDoctorName(json.getString("doctor_name"));
			}
			
			if(json.has("medicat_history")){
				user.setMedicatHistory(json.getString("medicat_history"));
			}
			
			if(json.has("surgery_date")){
				try {
					String surgery_date = json.getString("surgery_date");
					// Dates use the yyyy-MM-dd form. An empty value keeps the clone's date. A
					// ParseException is only printed, so the rest of the profile is still saved.
					if(surgery_date!=null&&!"".equals(surgery_date)){
						SimpleDateFormat sdf_yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd");
						Date date = sdf_yyyy_MM_dd.parse(surgery_date);
						user.setSurgeryDate(date);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			
			if(json.has("surgery_summary")){
				user.setSurgerySummary(json.getString("surgery_summary"));
			}
			if(json.has("surgery_evaluate")){
				user.setSurgeryEvaluate(json.getString("surgery_evaluate"));
			}
			
			// Success is delayed by 200 ms, while failure is sent at once.
			UserManager.getUserManager().updateUser(user);
			String description = DfthMonitorApplication.getStringRes(R.string.user_syscro_ok);
			HandlerEvent event = new HandlerEvent("user_download_ok", System.currentTimeMillis(),description);
			HandlerManager.getManager().sendDelayTimeEvent(event, 200);
		}else{
			String description = DfthMonitorApplication.getStringRes(R.string.user_syscro_faild);
			HandlerEvent event = new HandlerEvent("user_download_faild", System.currentTimeMillis(),description);
			HandlerManager.getManager().sendEvent(event);
		}
	}
	
	/**
	 * Joins the array's strings with ':' and returns "" for an empty array. When the array is
	 * non-empty it also sets "<user count>:ishavedisease" to true if either the cdk_id or the
	 * glycuresis_id resource string appears, otherwise false.
	 */
	private String getDiseaseHistroy(JSONArray diseaseHistoryArray){
		String result= "";
			if(diseaseHistoryArray.length()>0){
				StringBuilder sb = new StringBuilder();
				boolean ishaveckd = false;
				boolean ishavegly = false;
				int type = 0;
				try {
					for (int i = 0; i < diseaseHistoryArray.length(); i++) {
						// The cast assumes each element is a String. Any other type throws
						// ClassCastException, which the JSONException catch does not handle.
						String str = (String) diseaseHistoryArray.get(i);
						sb.append(str).append(":");
						if(str.equals(DfthMonitorApplication.getStringRes(R.string.cdk_id))){
							ishaveckd=true;
						}
						if(str.equals(DfthMonitorApplication.getStringRes(R.string.glycuresis_id))){
							ishavegly=true;
						}
					}
					//3: cdk和glycuresis都有, 2: 只有cdk, 1: 只有glycuresis, 0: 都没有
					if(ishaveckd&&ishavegly){
						type=3;
					}else if(ishaveckd){
						type=2;
					}else if(ishavegly){
						type=1;
					}
					
					User defaultUser = UserManager.getUserManager().getDefaultUser();
					SharedPreferences sp = DfthMonitorApplication.getDefaultPreferences();
					Editor edit = sp.edit();
					// The key uses the stored default user's count. commit() writes synchronously.
					edit.putBoolean(defaultUser.getUser_count()+":ishavedisease", type==0?false:true ).commit();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Each element was appended with a trailing ':', so the last one is dropped:
				// ["a","b"] gives "a:b:" and then "a:b".
				if (sb.length() > 0) {
					sb.replace(sb.length() - 1, sb.length(), "");
				}
				result = sb.toString();
			}
		return result;
	}
	
	/**
	 * 获取习惯
	 * @param hibit
	 * @return
	 */
	private String getHibit(String hibit){
		// Splits on ',' and rejoins with ':', returning "" for an empty input. The contains check
		// keeps substring from cutting a string that has no separator.
		String result = "";
		if("".equals(hibit)){
			return result;
		}
		String[]hiArr = hibit.split(",");
		for(int i=0;i<hiArr.length;i++){
			String hi = hiArr[i];
			try {
				result+=hi+":";
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(result.contains(":")){
			result = result.substring(0, result.length()-1);
		}
		return result;
	}
}
