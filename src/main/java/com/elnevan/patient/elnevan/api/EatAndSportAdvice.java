/*
 * Diet and exercise advice holding free text plus a start and an end.
 */
package com.elnevan.patient.elnevan.api;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class EatAndSportAdvice extends BaseAdvice implements Serializable{
    private String mContent;

    /**
     * Leaves the content null and the start and end at 0.
     */
    public EatAndSportAdvice(String name, int type) {
        super(name, type);
    }
    private long mStart;
    private long mEnd;
    public EatAndSportAdvice(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        // The advice text is required; begin and end are optional and default to 0.
        mContent = jsonObject.getString("advice");
        mStart = jsonObject.optLong("begin");
        mEnd = jsonObject.optLong("end");
    }
    public String getmContent() {
        return mContent;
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

    public void setmContent(String mContent) {
        this.mContent = mContent;
    }
}
