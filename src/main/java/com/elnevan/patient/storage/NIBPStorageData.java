/*
 * Stores one blood pressure reading's ssy, szy and beat values along with its plan, user and post
 * ids, copied field by field from an API BpData record.
 */
package com.elnevan.patient.storage;

import com.elnevan.patient.api.BpData;
import com.elnevan.patient.measure.nibp.NibpData;

public class NIBPStorageData extends BaseData<NibpData>{
	public final static int SINGLE_MEASURE = -1;
	public final static int PLAN_MEASURE = 1;
	public final static int MANUAL_INPUT = 2;
	public final static int DEMO_MEASURE = -2;
	private int ssy;
	private int szy;
	private int beat;
	private int plan_id;
	private int isSingle;
	private int user_id;
	private int post_id;
	public int getPost_id() {
		return post_id;
	}

	public void setPost_id(int post_id) {
		this.post_id = post_id;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public int getIsSingle() {
		return isSingle;
	}

	public void setIsSingle(int isSingle) {
		this.isSingle = isSingle;
	}

	public int getPlan_id() {
		return plan_id;
	}

	public void setPlan_id(int plan_id) {
		this.plan_id = plan_id;
	}

	public NIBPStorageData(){
		
	}
	
	/**
	 * Copies every value, including the measurement time, straight from the record. The base class
	 * data field is not set on this path.
	 */
	public NIBPStorageData(BpData data) {
		this.ssy = data.getSsy();
		this.szy = data.getSzy();
		this.beat = data.getBeat();
		this.measuretime = data.getMeasureTime();
		plan_id = data.getPlan_id();
		this.isSingle = data.getIsSingle();
		this.user_id = data.getUser_id();
		this.post_id = data.getPost_id();
	}
	
	public long getMeasureTime() {
		return measuretime;
	}

	public void setMeasureTime(long measuretime) {
		this.measuretime = measuretime;
	}

	public int getSsy() {
		return ssy;
	}

	public void setSsy(int ssy) {
		this.ssy = ssy;
	}

	public int getSzy() {
		return szy;
	}

	public void setSzy(int szy) {
		this.szy = szy;
	}

	public int getBeat() {
		return beat;
	}

	public void setBeat(int beat) {
		this.beat = beat;
	}

	/**
	 * True when any of the three values is zero or negative: 120, 80 and 0 give true, while
	 * all-positive values give false.
	 */
	public boolean isZeroData() {
		if (ssy <= 0 || szy <= 0 || beat <= 0)
			return true;
		return false;
	}

	/**
	 * Always "nibp", regardless of field values.
	 */
	public String getType() {
		return "nibp";
	}
}
