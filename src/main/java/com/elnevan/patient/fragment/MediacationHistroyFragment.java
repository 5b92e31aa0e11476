/*
 * Wraps a MedicationPlanHistroy widget as a full screen and passes onResume on to it.
 */
package com.elnevan.patient.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.widget.medication.MedicationPlanHistroy;

@SuppressLint("ValidFragment")
public class MediacationHistroyFragment extends BaseFragment {

	public MediacationHistroyFragment() {

		this.mStatus = 4294967312L;

		this.mName = DfthMonitorApplication
				.getStringRes(R.string.f_medication_history);
	}

	private MedicationPlanHistroy detailMedication;

	@Override
	protected View onChildCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		detailMedication = new MedicationPlanHistroy(getActivity());
		return detailMedication;
	}

	@Override
	public void onResume() {
		super.onResume();
		// detailMedication is used without a null check, so this relies on onChildCreateView
		// having run before onResume.
		detailMedication.onResume();
	}

}
