/*
 * Serializable base for advice items, holding a name, an int type and a send time. The send time
 * is kept as text and parsed into epoch milliseconds on each read. Subclasses build from the same
 * JSON object and add their own fields.
 */
package com.elnevan.patient.elnevan.api;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseAdvice implements Serializable{
    private static final long serialVersionUID = -3889267020007935525L;
    private String mName;
    protected int mType;
    private String mSendData;

    public BaseAdvice(String name,int type){
        this.mName = name;
        this.mType = type;
    }

    /**
     * A missing "name" becomes an empty string and a missing "type" becomes 0, which equals
     * AdviceType.OTHER; a missing "senddate" gets the epoch default.
     */
    public BaseAdvice(JSONObject jsonObject) throws JSONException {
        mName = jsonObject.optString("name");
        mType = jsonObject.optInt("type");
        mSendData = jsonObject.optString("senddate", "1970-01-01 00:00:00 000");
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    /**
     * Parses on every call using the device's default time zone. An unparsable value, or the null
     * left by the name-and-type constructor, yields 0 instead of throwing.
     */
    public long getmSendData() {
        long result = 0;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
            Date dateTime = formatter.parse(mSendData);
            result = dateTime.getTime();
        } catch (Exception e) {

        }
        return result;
    }

    public void setmSendData(String mSendData) {
        this.mSendData = mSendData;
    }
}
