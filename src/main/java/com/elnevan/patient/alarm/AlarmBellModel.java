/*
 * A plain holder for an alarm bell's display name and path, with getters and setters and no other
 * logic.
 */
package com.elnevan.patient.alarm;

/**
 * 闹铃模型
 *
 */
public class AlarmBellModel {
	
	private String  bellName;
	private String  path;
	
	
	public AlarmBellModel(){
		
	}
	public String getBellName() {
		return bellName;
	}
	public void setBellName(String bellName) {
		this.bellName = bellName;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	
	
}
