/*
 * Holds a user and a list of medication plans for an HTTP data task. checkIsHaveDataSend reports
 * whether either holds anything.
 */
package com.elnevan.patient.connect.http;

import com.elnevan.patient.api.MedicationPlanModel;
import com.elnevan.patient.api.User;

import java.util.List;

public class HttpDataModel {
	private User user;
	private List<MedicationPlanModel> medicationPlanModels;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public List<MedicationPlanModel> getMedicationPlanModels() {
		return medicationPlanModels;
	}

	public void setMedicationPlanModels(
			List<MedicationPlanModel> medicationPlanModels) {
		this.medicationPlanModels = medicationPlanModels;
	}

	/**
	 * True when a user is set, or when the plan list is non-null and non-empty. For example, a
	 * null user with an empty list gives false, and a null user with one plan gives true.
	 */
	public boolean checkIsHaveDataSend() {
		boolean isMedicationPlanModel = false;
		boolean isUser = false;
		if (medicationPlanModels == null) {
			isMedicationPlanModel = false;
		} else if (medicationPlanModels.size() == 0) {
			isMedicationPlanModel = false;
		} else {
			isMedicationPlanModel = true;
		}
		if (user != null) {
			isUser = true;
		}
		return isUser || isMedicationPlanModel;
	}
}
