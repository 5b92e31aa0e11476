/*
 * Blood-sugar advice holding a numeric value and a glucose type code.
 */
package com.elnevan.patient.elnevan.api;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BloodSugarAdvice extends BaseAdvice implements Serializable{
    private static final long serialVersionUID = -562459514623119849L;
    private double mValue;
    private int mBloodglucosetype;

    /**
     * This constructor leaves the glucose type at 0 and the send time unset, so getmSendData
     * returns 0.
     */
    public BloodSugarAdvice(String name,int type,double value){
        super(name,type);
        this.mValue = value;
    }
    public BloodSugarAdvice(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        // value is required, and getDouble throws when it is missing; blood_glucose_type falls
        // back to 0.
        mValue = jsonObject.getDouble("value");
        mBloodglucosetype = jsonObject.optInt("blood_glucose_type");
    }
    public double getmValue() {
        return mValue;
    }
    public void setmValue(double mValue) {
        this.mValue = mValue;
    }
    public int getmBloodglucosetype() {
        return mBloodglucosetype;
    }
    public void setmBloodglucosetype(int mBloodglucosetype) {
        this.mBloodglucosetype = mBloodglucosetype;
    }
}
