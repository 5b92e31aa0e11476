/*
 * Hosts a MedicationPlanDetail editor for one plan model and its owning MedicationPlan view.
 * Through FragmentTopInterface, save() forwards to the editor once it exists, and add() does
 * nothing. copy() takes the model and plan from another instance of this class and reapplies them
 * to the editor when one is present.
 */
package com.elnevan.patient.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.FragmentTopInterface;
import com.elnevan.patient.api.MedicationPlanModel;
import com.elnevan.patient.widget.medication.MedicationPlan;
import com.elnevan.patient.widget.medication.MedicationPlanDetail;

@SuppressLint("ValidFragment")
public class MedicationPlanDetailFragment extends BaseFragment implements
		FragmentTopInterface {

	public MedicationPlanDetailFragment(MedicationPlanModel model,
			MedicationPlan plan) {
		this.mStatus = 4311744528L;
		this.mName = DfthMonitorApplication
				.getStringRes(R.string.f_medication_plan);
		this.currentModel = model;
		this.planView = plan;
	}

	/**
	 * This leaves currentModel and planView null until copy() supplies them.
	 */
	public MedicationPlanDetailFragment() {
		this.mStatus = 4311744528L;
		this.mName = DfthMonitorApplication
				.getStringRes(R.string.f_medication_plan);
	}

	private MedicationPlanDetail detailMedication;
	private MedicationPlanModel currentModel;
	private MedicationPlan planView;

	@Override
	protected View onChildCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		detailMedication = new MedicationPlanDetail(getActivity());
		// The fields are read at view creation, so values set by copy() before the view exists are
		// applied here.
		detailMedication.setCurrentModel(currentModel, planView);
		return detailMedication;
	}

	@Override
	public void save() {

		// Before the view is created there is no editor, and save does nothing.
		if (detailMedication != null) {
			detailMedication.save();
		}
	}

	@Override
	public void add() {

	}

	/**
	 * Fragments of any other class, and null, are ignored. The fields are always copied, but they
	 * are pushed into the editor only when it exists and the copied plan is not null.
	 */
	@Override
	public void copy(BaseFragment fragment) {
		if (fragment != null
				&& fragment instanceof MedicationPlanDetailFragment) {
			MedicationPlanDetailFragment beFragment = (MedicationPlanDetailFragment) fragment;
			this.currentModel = beFragment.currentModel;
			this.planView = beFragment.planView;
			if (detailMedication != null && planView != null) {
				detailMedication.setCurrentModel(currentModel, planView);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

}
