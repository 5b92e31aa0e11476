package com.elnevan.patient.api;

/**
 * One row of the bundled city table (see CityInitHelper); getId() is the value kept in
 * User.userCity.
 */
public class CityInfo {

	private int id;
	/**
	 * Set from the table but never read here; the stored city value is getId(), not this.
	 */
	private int city_id;
	private String city_name;

	public CityInfo() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}
}
