/*
 * Mutable holder for one history entry built from BpData readings. It carries a type, a day time,
 * start and end times, an id, and max and min values for the szy and ssy series. It also holds
 * three record counts and a times value. There is no logic beyond getters and setters, and every
 * int and long field is 0 until it is set.
 */
package com.elnevan.patient.api;

import java.util.ArrayList;
import java.util.List;

public class HistoryTypeModel {

    private int type;
    private long dayTime;
    private long startTime;
    private long endTime;
    private int palyId;

    private int szyMaxValue;
    private int szyMinValue;
    private int ssyMaxValue;
    private int ssyMinValue;

    /**
     * Starts as an empty ArrayList, so the no-argument and three-argument constructors give a
     * usable list. The four-argument constructor and setDatas store the caller's list reference
     * instead, which may be null.
     */
    private List<BpData> datas = new ArrayList<BpData>();
    //自动测量测量总数
    private int autoCount;
    //手动测量测量总数
    private int handCount;
    //手工录入记录总数
    private int handInputCount;

    public int getSsyMaxValue() {
        return ssyMaxValue;
    }

    public void setSsyMaxValue(int ssyMaxValue) {
        this.ssyMaxValue = ssyMaxValue;
    }



    public int getSsyMinValue() {
        return ssyMinValue;
    }

    public void setSsyMinValue(int ssyMinValue) {
        this.ssyMinValue = ssyMinValue;
    }

    public int getSzyMaxValue() {
        return szyMaxValue;
    }

    public void setSzyMaxValue(int szyMaxValue) {
        this.szyMaxValue = szyMaxValue;
    }

    public int getSzyMinValue() {
        return szyMinValue;
    }

    public void setSzyMinValue(int szyMinValue) {
        this.szyMinValue = szyMinValue;
    }

    /**
     * Ordinary field placed among the accessors; it is 0 until setTimes is called.
     */
    private int times;

    public HistoryTypeModel() {
    }

    /**
     * Sets only the times and the id. Type, dayTime, times, the four max/min values and the three
     * counts stay 0.
     */
    public HistoryTypeModel(long startTime, long endTime, int palyId) {
        super();

        this.startTime = startTime;
        this.endTime = endTime;
        this.palyId = palyId;
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes by the caller show through
     * getDatas.
     */
    public HistoryTypeModel(long startTime, long endTime, int palyId, List<BpData> datas) {
        super();
        this.startTime = startTime;
        this.endTime = endTime;
        this.palyId = palyId;
        this.datas = datas;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getPalyId() {
        return palyId;
    }

    public void setPalyId(int palyId) {
        this.palyId = palyId;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    /**
     * Returns the live list, so adding to it changes this model.
     */
    public List<BpData> getDatas() {
        return datas;
    }

    public void setDatas(List<BpData> datas) {
        this.datas = datas;
    }

    public int getAutoCount() {
        return autoCount;
    }

    public void setAutoCount(int autoCount) {
        this.autoCount = autoCount;
    }

    public int getHandCount() {
        return handCount;
    }

    public void setHandCount(int handCount) {
        this.handCount = handCount;
    }

    public int getHandInputCount() {
        return handInputCount;
    }

    public void setHandInputCount(int handInputCount) {
        this.handInputCount = handInputCount;
    }
}
