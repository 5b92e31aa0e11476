/*
 * ECG advice: the blood-pressure plan fields plus a per-time count, all read from the same JSON
 * object.
 */
package com.elnevan.patient.elnevan.api;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心电
 *
 */
public class ECGAdvice extends BloodPressureAdvice implements Serializable{
    private static final long serialVersionUID = 4134898350897370694L;
    private int mPerTime;
    public ECGAdvice(String name,int type,int interval,int times,int per_time,long start,long end,String conclusion){
        super(name, type, interval, times,start,end, conclusion);
        this.mPerTime = per_time;
    }
    public ECGAdvice(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        // per_time is required; a missing key here or any of the parent's required keys makes the
        // constructor throw.
        this.mPerTime = jsonObject.getInt("per_time");
    }
    public int getmPerTime() {
        return mPerTime;
    }
    public void setmPerTime(int mPerTime) {
        this.mPerTime = mPerTime;
    }
}
