package com.elnevan.patient.alarm;

import java.io.Serializable;

/**
 * The next scheduled medication alarm: trigger time in ms (-1 = off), the "HH:mm" dose key into
 * MedicationPlanModel.getMaps() and the ids of the medicines to take ({-Integer.MAX_VALUE} = none).
 * Stored in the alarm table by AlarmBuilder and passed to AlarmActivity as a serializable extra.
 */
public class AlarmModel implements Serializable {

	/**
	 * The id is kept fixed so an instance stored or passed as an extra still deserialises after
	 * compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private long time;
	private String timeKey;
	/**
	 * {-Integer.MAX_VALUE} means no medicine, so readers must check for it before using the ids.
	 */
	private int[] content;

	public AlarmModel() {
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getTimeKey() {
		return timeKey;
	}

	public void setTimeKey(String timeKey) {
		this.timeKey = timeKey;
	}

	public int[] getContent() {
		return content;
	}

	public void setContent(int[] content) {
		this.content = content;
	}
}
