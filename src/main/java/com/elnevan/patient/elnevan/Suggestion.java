/*
 * Holds one advice record for a user, with status, dates, free text and a typed advice object,
 * built either from fields or from a server JSON object. The JSON constructor picks the concrete
 * BaseAdvice subclass from the first plan entry's type. Records sort newest finish date first, and
 * changing the unread flag immediately asks the SuggestionCache singleton to recount the unread
 * badge.
 */
package com.elnevan.patient.elnevan;

import com.elnevan.patient.api.TimeUtils;
import com.elnevan.patient.elnevan.api.BaseAdvice;
import com.elnevan.patient.elnevan.api.BloodFatAdvice;
import com.elnevan.patient.elnevan.api.BloodPressureAdvice;
import com.elnevan.patient.elnevan.api.BloodSugarAdvice;
import com.elnevan.patient.elnevan.api.ECGAdvice;
import com.elnevan.patient.elnevan.api.EatAndSportAdvice;
import com.elnevan.patient.elnevan.api.MedicineAdvice;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Suggestion implements Serializable ,Comparable<Suggestion>{

	private static final long serialVersionUID = 6534663625521765650L;
	
	private int mId;
	private int mUId;
	private String mAdvice;
	private int mStatus;
	private BaseAdvice mBaseAdvice;
	private String mConclusion;
	private String mSendDate;
	private String mFinishDate;
	private Date mLastUpdate;
	/**
	 * Set by no constructor and not copied by setSuggestion; the cache treats any nonzero value as
	 * unread.
	 */
	private int mUnRead = 0;
	
	public Suggestion(int id, int uid, String advice, String sendDate,
			String finishDate, int status, String conclusion,
			BaseAdvice baseAdvice) {
		mId = id;
		mUId = uid;
		mAdvice = advice;
		mStatus = status;
		mConclusion = conclusion;
		mBaseAdvice = baseAdvice;
		mSendDate = sendDate;
		mFinishDate = finishDate;
	}
	
	public Suggestion(int id, int uid, String advice, String sendDate,
			String finishDate, int status, String conclusion,
			BaseAdvice baseAdvice, Date lastUpdate) {
		mId = id;
		mUId = uid;
		mAdvice = advice;
		mStatus = status;
		mConclusion = conclusion;
		mBaseAdvice = baseAdvice;
		mSendDate = sendDate;
		mFinishDate = finishDate;
		mLastUpdate = lastUpdate;
	}
	
	/**
	 * Requires "u_id", "status", "senddate" and "plan", so a record missing any of them throws
	 * JSONException. The id comes from "id", else from "notice_url", else stays 0.
	 */
	public Suggestion(JSONObject jsonObj) throws JSONException {
		if (jsonObj.has("id")) {
			mId = jsonObj.getInt("id");
		} else if (jsonObj.has("notice_url")) {
			mId = jsonObj.getInt("notice_url");
		}
		mUId = jsonObj.getInt("u_id");
		mStatus = jsonObj.getInt("status");
		mSendDate = jsonObj.getString("senddate");
		if (jsonObj.has("advice")) {
			mAdvice = jsonObj.getString("advice");
		}
		if (jsonObj.has("conclusion")) {
			mConclusion = jsonObj.getString("conclusion");
		}
		// The same "lastupdate" text fills mFinishDate and, once parsed, mLastUpdate; a parse
		// failure is only logged and leaves mLastUpdate null.
		if (jsonObj.has("lastupdate")) {
			mFinishDate = jsonObj.getString("lastupdate");
			try {
				mLastUpdate = TimeUtils.parseDate(mFinishDate);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		JSONArray planArray = jsonObj.getJSONArray("plan");
		// An empty plan leaves mBaseAdvice null, which SuggestionCache.getOldSuggestion skips and
		// addOldAll treats as needing replacement.
		if (planArray.length() == 0)
			return;
		JSONObject tmpObj = planArray.getJSONObject(0);
		// Only the first plan entry decides the subclass. Type 1 receives the whole record rather
		// than the entry, BloodFatAdvice also gets this record, and an unlisted type such as 5
		// leaves mBaseAdvice null.
		int type = tmpObj.getInt("type");
		switch (type) {
		case 1:
			mBaseAdvice = new MedicineAdvice(jsonObj);
			break;
		case 4:
			mBaseAdvice = new BloodSugarAdvice(tmpObj);
			break;
		case 3:
		case 13:
			mBaseAdvice = new ECGAdvice(tmpObj);
			break;
		case 2:
		case 14:
			mBaseAdvice = new BloodPressureAdvice(tmpObj);
			break;
		case 0:
		case 11:
		case 12:
			mBaseAdvice = new BloodFatAdvice(this, tmpObj);
			break;
		case 15:
			mBaseAdvice = new EatAndSportAdvice(tmpObj);
			break;
		default:
			return;
		}
	}
	
	/**
	 * Copies every field except mUnRead, so the target keeps its own unread state.
	 */
	public void setSuggestion(Suggestion suggestion){
		mId = suggestion.mId;
		mUId = suggestion.mUId;
		mAdvice = suggestion.mAdvice;
		mStatus = suggestion.mStatus;
		mConclusion = suggestion.mConclusion;
		mBaseAdvice = suggestion.mBaseAdvice;
		mSendDate = suggestion.mSendDate;
		mFinishDate = suggestion.mFinishDate;
		mLastUpdate = suggestion.mLastUpdate;
	}

	public String getmSendDate() {
		return mSendDate;
	}

	public void setmSendDate(String mSendDate) {
		this.mSendDate = mSendDate;
	}

	public BaseAdvice getmBaseAdvice() {
		return mBaseAdvice;
	}

	public void setmBaseAdvice(BaseAdvice mBaseAdvice) {
		this.mBaseAdvice = mBaseAdvice;
	}

	public String getmConclusion() {
		return mConclusion;
	}

	public void setmConclusion(String mConclusion) {
		this.mConclusion = mConclusion;
	}

	public int getmId() {
		return mId;
	}

	public void setmId(int mId) {
		this.mId = mId;
	}

	public int getmUId() {
		return mUId;
	}

	public void setmUId(int mUId) {
		this.mUId = mUId;
	}

	public String getmAdvice() {
		return mAdvice;
	}

	public void setmAdvice(String mAdvice) {
		this.mAdvice = mAdvice;
	}

	public int getmStatus() {
		return mStatus;
	}

	public void setmStatus(int mStatus) {
		this.mStatus = mStatus;
	}

	@Override
	public int compareTo(Suggestion another) {
		// Subtracts this record's time from the other's, so the later finish date sorts first:
		// this at 100 against another at 200 gives 100, placing this after it.
		return (int) (TimeUtils.getSecondLongTime(another.getmFinishDate()) - TimeUtils.getSecondLongTime(getmFinishDate()));
	}

	public String getmFinishDate() {
		return mFinishDate;
	}

	public void setmFinishDate(String mFinishDate) {
		this.mFinishDate = mFinishDate;
	}

	public int getmUnRead() {
		return mUnRead;
	}

	/**
	 * Every call makes the cache recount the badge, including calls from addNewAll and update, and
	 * creates the cache singleton if it does not exist yet.
	 */
	public void setmUnRead(int mUnRead) {
		this.mUnRead = mUnRead;
		SuggestionCache.getCache().existsUnread();
	}

}
