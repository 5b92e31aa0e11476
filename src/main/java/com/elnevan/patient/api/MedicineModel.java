/*
 * Plain bean of rating counters for one medicine, keyed by its id. Each field is set and read one
 * by one with no checks, so any value, even a negative one, is kept as given.
 */
package com.elnevan.patient.api;

/**
 * Rating counters of one medicine (good, bad, people who take it, reviews), kept in the medicine
 * table.
 */
public class MedicineModel {

	/**
	 * Key of the row; all the counters below refer to this medicine.
	 */
	private int medicationId;
	private int goodCount;
	private int badCount;
	private int eatPeople;
	private int discussPeople;

	public MedicineModel() {
	}

	public int getMedicationId() {
		return medicationId;
	}

	public void setMedicationId(int medicationId) {
		this.medicationId = medicationId;
	}

	public int getGoodCount() {
		return goodCount;
	}

	public void setGoodCount(int goodCount) {
		this.goodCount = goodCount;
	}

	public int getBadCount() {
		return badCount;
	}

	public void setBadCount(int badCount) {
		this.badCount = badCount;
	}

	public int getEatPeople() {
		return eatPeople;
	}

	public void setEatPeople(int eatPeople) {
		this.eatPeople = eatPeople;
	}

	public int getDiscussPeople() {
		return discussPeople;
	}

	public void setDiscussPeople(int discussPeople) {
		this.discussPeople = discussPeople;
	}
}
