/*
 * Measurement-plan advice with an interval, a number of times, a start, an end and an optional
 * conclusion; ECGAdvice extends it to reuse these fields and this JSON parsing.
 */
package com.elnevan.patient.elnevan.api;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BloodPressureAdvice extends BaseAdvice implements Serializable{
    private static final long serialVersionUID = 4208887528675033706L;

    /**
     * Stored as received; nothing here checks it against the Interval constants.
     */
    private int mInterval;
    private int mTimes;
    private String mConclusion;
    private long mStart;
    private long mEnd;
    public BloodPressureAdvice(String name, int type,  int interval, int times,long start,long end,String conclusion) {
        super(name,type);
        this.mInterval = interval;
        this.mTimes = times;
        this.mConclusion = conclusion;
        this.mStart = start;
        this.mEnd = end;

    }
    /**
     * interval, times, begin and end are required: getInt and getLong throw JSONException when a
     * key is missing, which aborts the whole construction.
     */
    public BloodPressureAdvice(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        this.mInterval = jsonObject.getInt("interval");
        this.mTimes = jsonObject.getInt("times");
        this.mStart = jsonObject.getLong("begin");
        this.mEnd = jsonObject.getLong("end");
        // conclusion is the only optional key and stays null when absent.
        if(jsonObject.has("conclusion"))
            this.mConclusion = jsonObject.getString("conclusion");
    }

    public int getmInterval() {
        return mInterval;
    }
    public void setmInterval(int mInterval) {
        this.mInterval = mInterval;
    }
    public int getmTimes() {
        return mTimes;
    }
    public void setmTimes(int mTimes) {
        this.mTimes = mTimes;
    }
    public String getmConclusion() {
        return mConclusion;
    }
    public void setmConclusion(String mConclusion) {
        this.mConclusion = mConclusion;
    }
    public long getmStart() {
        return mStart;
    }
    public void setmStart(long mStart) {
        this.mStart = mStart;
    }
    public long getmEnd() {
        return mEnd;
    }
    public void setmEnd(long mEnd) {
        this.mEnd = mEnd;
    }
}
