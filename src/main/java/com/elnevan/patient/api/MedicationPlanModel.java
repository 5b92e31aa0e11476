/*
 * Holds one medication plan: a start time used for ordering, an end time, a run flag with the
 * values MEDICATION_PLAN_STOP or MEDICATION_PLAN_RUNING, and a dose string that getMaps parses
 * into a name-to-dose map on first use. copy takes over another plan's fields, and compareTo sorts
 * plans by start_time.
 */
package com.elnevan.patient.api;

import java.util.HashMap;
import java.util.Map;

public class MedicationPlanModel implements Comparable<MedicationPlanModel> {
	
	public static final int MEDICATION_PLAN_STOP=0;
	public static final int MEDICATION_PLAN_RUNING=1;
	
	public int getEndTime() {
		return endTime;
	}
	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}
	private int endTime;
	private Map<String,String> maps=new HashMap<>();
	
	private String doseStr;
	private int start_time;//选择时区获取的 
	private long zeroTime;//当天本地时区零点时间戳
	private int isrun;
	
	public int getCycle() {
		return 1;
	}

	/**
	 * @return the doseStr
	 */
	public String getDoseStr() {
		return doseStr;
	}
	/**
	 * @param doseStr the doseStr to set
	 */
	public void setDoseStr(String doseStr) {
		this.doseStr = doseStr;
	}
	/**
	 * @return the start_time
	 */
	public int getStart_time() {
		return start_time;
	}
	/**
	 * @param start_time the start_time to set
	 */
	public void setStart_time(int start_time) {
		this.start_time = start_time;
	}
	/**
	 * @return the isrun
	 */
	public int getIsrun() {
		return isrun;
	}
	/**
	 * @param isrun the isrun to set
	 */
	public void setIsrun(int isrun) {
		this.isrun = isrun;
	}
	/**
	 * @return the maps
	 */
	public Map<String, String> getMaps() {
		// Parses only while the map is empty, so once it holds entries a later setDoseStr is not
		// reflected. Each comma-separated entry is split on spaces into key and value: "A 1,B 2"
		// gives A→1 and B→2.
		if(this.maps.size()==0){
			if(doseStr==null){
				return this.maps;
			}
			String maps[]=doseStr.split(",");
			
			for(int i=0;i<maps.length;i++){
				String medi[] = maps[i].split(" ");
				this.maps.put(medi[0], medi[1]);
			}
		}
		
		return this.maps;
	}
	
	public long getZeroTime() {
		return zeroTime;
	}
	public void setZeroTime(long zeroTime) {
		this.zeroTime = zeroTime;
	}
	@Override
	public int compareTo(MedicationPlanModel another) {
		// Orders by start_time ascending, returning -1, 0 or 1.
		return start_time>=another.start_time?(start_time==another.start_time?0:1):-1;
	}
	
	
	public void copy(MedicationPlanModel another) {
		
		this.doseStr=another.getDoseStr();
		this.endTime=another.getEndTime();
		this.isrun=another.getIsrun();
		this.start_time=another.getStart_time();
		this.zeroTime=another.getZeroTime();
		// Leaves maps untouched and points at the same BaseMedicine object as the other plan.
		this.baseMedicine = another.getBaseMedicine();
	}
	private BaseMedicine baseMedicine = new BaseMedicine();
	public BaseMedicine getBaseMedicine() {
		return baseMedicine;
	}
	public void setBaseMedicine(BaseMedicine baseMedicine) {
		this.baseMedicine = baseMedicine;
	}
	
	
}
