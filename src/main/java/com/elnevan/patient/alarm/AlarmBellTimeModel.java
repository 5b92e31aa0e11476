package com.elnevan.patient.alarm;

/**
 * 闹铃时长: one choice of the ring duration in settings, its label and its length in minutes.
 */
public class AlarmBellTimeModel {

	private String bellTime;
	/**
	 * The ring length in minutes; bellTime is only the label shown for this choice.
	 */
	private long minute;

	public AlarmBellTimeModel() {
	}

	public String getBellTime() {
		return bellTime;
	}

	public void setBellTime(String bellTime) {
		this.bellTime = bellTime;
	}

	public long getMinute() {
		return minute;
	}

	public void setMinute(long minute) {
		this.minute = minute;
	}
}
