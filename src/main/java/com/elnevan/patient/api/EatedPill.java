package com.elnevan.patient.api;

import java.util.List;

/**
 * One recorded "medicine taken" event: the time it was taken and the medicines with their doses
 * (two parallel lists), read by DataBaseImpl.getPills.
 */
public class EatedPill {

	private int id;
	private long time;
	/**
	 * doses.get(i) belongs to medicationList.get(i), so both lists keep the same length and order.
	 */
	private List<String> doses;
	private List<BaseMedicine> medicationList;

	public EatedPill() {
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public List<String> getDoses() {
		return doses;
	}

	public void setDoses(List<String> doses) {
		this.doses = doses;
	}

	public List<BaseMedicine> getMedicationList() {
		return medicationList;
	}

	public void setMedicationList(List<BaseMedicine> medicationList) {
		this.medicationList = medicationList;
	}
}
