/*
 * Holds one measurement record with its time, plan id, the szy, ssy and beat values, a press
 * array, and user and post ids; compareTo orders records newest first.
 */
package com.elnevan.patient.api;

public class BpData implements Comparable<BpData>{
	public static final int PLAN_MEASURE = 1;//随访计划中的测量
	public static final int SINGLE_MEASURE = -1;//单次测量
	private long measureTime;
	private int plan_id;
	private int isSingle;
	private int szy;
	private int ssy;
	private int beat;
	private int user_id;//用户id
    public short[] getPress() {
		return press;
	}
	public void setPress(short[] press) {
		this.press = press;
	}
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public int getPost_id() {
		return post_id;
	}
	public void setPost_id(int post_id) {
		this.post_id = post_id;
	}
	private int post_id;//病患id
    private short[] press;

	public long getMeasureTime() {
		return measureTime;
	}
	public void setMeasureTime(long measureTime) {
		this.measureTime = measureTime;
	}
	public int getPlan_id() {
		return plan_id;
	}
	public void setPlan_id(int plan_id) {
		this.plan_id = plan_id;
	}
	public int getIsSingle() {
		return isSingle;
	}
	public void setIsSingle(int isSingle) {
		this.isSingle = isSingle;
	}
	public int getSzy() {
		return szy;
	}
	public void setSzy(int szy) {
		this.szy = szy;
	}
	public int getSsy() {
		return ssy;
	}
	public void setSsy(int ssy) {
		this.ssy = ssy;
	}
	public int getBeat() {
		return beat;
	}
	public void setBeat(int beat) {
		this.beat = beat;
	}
	
	/**
	 * Copies measureTime, plan_id, isSingle, user_id, ssy, szy and beat into a new object, while
	 * press and post_id keep their defaults in the copy; super.clone is not called, so no
	 * CloneNotSupportedException is raised here.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		BpData newObj = new BpData();
		newObj.setBeat(beat);
		newObj.setIsSingle(getIsSingle());
		newObj.setMeasureTime(getMeasureTime());
		newObj.setPlan_id(getPlan_id());
		newObj.setUser_id(getUser_id());
		newObj.setSsy(ssy);
		newObj.setSzy(szy);
		return newObj;
	}
	public boolean isCorrectData()
	{
		// True only when ssy is strictly above szy, e.g. ssy 120 and szy 80; equal values give
		// false.
		return ssy > szy;
	}
	public boolean isZeroData()
	{
		// True if any one of ssy, szy or beat is zero or negative.
		return ssy <= 0 || szy <= 0 || beat <= 0;
	}
	/**
	 * Newest first: a later measureTime sorts earlier. Equal times compare as 0.
	 */
	@Override
	public int compareTo(BpData another) {
		// Uses relational operators rather than subtraction, so a large time gap cannot overflow
		// an int result.
		long val1 = getMeasureTime();
		long val2 = another.getMeasureTime();
		return (val1 < val2) ? 1 : ((val1 == val2) ? 0 : -1);
	}
	

}
