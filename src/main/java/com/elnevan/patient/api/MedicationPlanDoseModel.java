package com.elnevan.patient.api;

/**
 * One row of the medication plan dose table: the dose taken at a time of a medication plan.
 */
public class MedicationPlanDoseModel {

	private int id;
	/**
	 * Ties the row to its plan, so several rows share the value, one per time of that plan.
	 */
	private int medicationPlanId;
	private int time;
	private int dose;

	public MedicationPlanDoseModel() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMedicationPlanId() {
		return medicationPlanId;
	}

	public void setMedicationPlanId(int medicationPlanId) {
		this.medicationPlanId = medicationPlanId;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getDose() {
		return dose;
	}

	public void setDose(int dose) {
		this.dose = dose;
	}
}
