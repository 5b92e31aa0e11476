/*
 * Holds one medication: two IDs, a state value, and Chinese and English names each with an alias.
 * Its two name builders combine the alias and the Chinese name for display.
 */
package com.elnevan.patient.api;

public class BaseMedicine {

	private int mId;
	
	/**
	 * Names start as empty strings because getAllName calls equals on them directly and treats ""
	 * as absent.
	 */
	private String medicationNameCN = "";

	private String medicationNameAliase = "";

	private String medicationNameUK = "";

	private String medicationNameAliaseUk = "";

	private int mMedicationId;
	
	private int state;
	
	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getMedicationNameCN() {
		return medicationNameCN;
	}

	public void setMedicationNameCN(String medicationNameCN) {
		this.medicationNameCN = medicationNameCN;
	}

	public String getMedicationNameAliase() {
		return medicationNameAliase;
	}

	public void setMedicationNameAliase(String medicationNameAliase) {
		this.medicationNameAliase = medicationNameAliase;
	}

	public String getMedicationNameUK() {
		return medicationNameUK;
	}

	public void setMedicationNameUK(String medicationNameUK) {
		this.medicationNameUK = medicationNameUK;
	}

	public String getMedicationNameAliaseUk() {
		return medicationNameAliaseUk;
	}

	public void setMedicationNameAliaseUk(String medicationNameAliaseUk) {
		this.medicationNameAliaseUk = medicationNameAliaseUk;
	}

	public int getMedicationId() {
		return mMedicationId;
	}

	public void setMedicationId(int mMedicationId) {
		this.mMedicationId = mMedicationId;
	}

	
	/**
	 * Equal names or an empty alias give the Chinese name, and an empty Chinese name gives the
	 * alias. Otherwise the alias is followed by the Chinese name in brackets, e.g. alias "A" and
	 * name "B" give "A(B)".
	 */
	public String getAllName() {
		String name = "";
		if (medicationNameCN.equals(medicationNameAliase)) {
			name = medicationNameCN;
		} else {
			if ( medicationNameAliase.equals("") ) {
				name = medicationNameCN;
			}else {
				if (("").equals(medicationNameCN)){
					name = medicationNameAliase;
				}else
					name = medicationNameAliase + "(" + medicationNameCN
							+ ")";
			}

		}
		return name;
	}
	
	/**
	 * 别名，中文名不为空时在括号中附上中文名
	 */
	public String getAllDisplayName(){
		// Unlike getAllName this keeps the alias even when empty or equal, so an empty alias gives
		// "(B)" and two names of "B" give "B(B)".
		return medicationNameAliase
				+ ( ("").equals(medicationNameCN) ? "" : "(" + medicationNameCN+ ")");
	}

	

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
	
}
