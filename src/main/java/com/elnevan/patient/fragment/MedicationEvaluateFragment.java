/*
 * Hosts a MedicationEvaluate editor for one medication plan. The soft-keyboard mode is switched to
 * ADJUST_RESIZE once the activity is created and set back to ADJUST_PAN when the view is
 * destroyed.
 */
package com.elnevan.patient.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.DisplayUtils;
import com.elnevan.patient.api.MedicationPlanModel;
import com.elnevan.patient.widget.medication.MedicationEvaluate;

@SuppressLint("ValidFragment")
public class MedicationEvaluateFragment extends BaseFragment {

	public MedicationEvaluateFragment(MedicationPlanModel model) {
		this.mStatus = 4294967312L;
		this.mName = DfthMonitorApplication
				.getStringRes(R.string.f_medication_ev);
		this.currentModel = model;
	}

	public MedicationPlanModel currentModel;
	private MedicationEvaluate view;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// view is assigned only in onChildCreateView, so this assumes a view was created before
		// the fragment is destroyed.
		view.onDestory();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With ADJUST_RESIZE the window resizes around the keyboard, so input fields in the
		// evaluate view stay reachable while typing.
		DisplayUtils.changeKeyboard(getActivity(),
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	protected View onChildCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		view = new MedicationEvaluate(getActivity(), currentModel);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// This restores pan mode on leaving, so other screens keep the default keyboard behaviour.
		DisplayUtils.changeKeyboard(getActivity(),
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

}
