/*
 * Shows the text content of one medication evaluation item on its own screen.
 */
package com.elnevan.patient.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.MedicationEvalItemModel;

@SuppressLint("ValidFragment")
public class MedicationEvalDetailsFragment extends BaseFragment {

	private MedicationEvalItemModel model;

	/**
	 * The model must not be null; its content is read only when the view is created, not here.
	 */
	public MedicationEvalDetailsFragment(MedicationEvalItemModel model) {
		this.model = model;
		this.mStatus = 4294967312L;
		this.mName = DfthMonitorApplication
				.getStringRes(R.string.details_review);
	}

	@Override
	protected View onChildCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medication_eval_item_details,
				null);
		TextView textView = (TextView) view
				.findViewById(R.id.medication_details_content);
		// The content is shown exactly as stored, and is read again each time the view is created.
		textView.setText(model.getContent());
		return view;
	}
}
