/*
 * A row that shows a doctor's sale phone number and, when tapped, starts a phone call to that
 * number.
 */
package com.elnevan.patient.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.Doctor;

public class PhoneItemView extends LinearLayout implements View.OnClickListener {

	private TextView mPhone;
	private Doctor mDoctor;

	public PhoneItemView(Context context, AttributeSet set) {
		super(context, set);

		initalize(context);

	}

	protected void initalize(Context context) {

		setBackgroundResource(R.color.background_color);
		setOnClickListener(this);

		// Inflating with this view as root attaches the layout directly, so v is this view itself.
		View v = LayoutInflater.from(context).inflate(R.layout.phone_layout, this);
		mPhone = (TextView) v.findViewById(R.id.sale_number);
	}

	/**
	 * Must run before any tap, because onClick reads the number from the stored doctor.
	 */
	public void setView(Doctor doctor) {
		mDoctor = doctor;
		String number = doctor.getmSalePhone();
		mPhone.setText(DfthMonitorApplication.getStringRes(
				R.string.phone_subtitle, number));
	}

	@Override
	public void onClick(View v) {
		String phone = mDoctor.getmSalePhone();
		Uri uri = Uri.parse("tel:" + phone);
		// ACTION_CALL dials straight away and needs the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, uri);

		getContext().startActivity(intent);

	}
}
