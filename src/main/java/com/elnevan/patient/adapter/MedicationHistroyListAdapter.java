/*
 * BaseAdapter over a list of medication plans. Each row shows the medicine's full name, a dose
 * string, and either a start-to-end date range or a running label. Rows swallow touch events. The
 * list may be set to null, in which case the adapter reports zero rows.
 */
package com.elnevan.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.MathUtils;
import com.elnevan.patient.api.MedicationPlanModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MedicationHistroyListAdapter extends BaseAdapter {

	private Context context;

	/**
	 * setList may replace the list, including with null, so getCount, getItem and getItemId each
	 * guard against null.
	 */
	private List<MedicationPlanModel> list = new ArrayList<MedicationPlanModel>();
	private HashMap<Integer, Float> states = new HashMap<Integer, Float>();

	public MedicationHistroyListAdapter(Context context) {
		this.context = context;
	}

	public List<MedicationPlanModel> getList() {
		return list;
	}

	public void setList(List<MedicationPlanModel> list) {
		// Keeps the caller's own list object, so later changes to it are seen on the next bind.
		this.list = list;
		for (int i = 0; null != list && i < list.size(); i++) {
		}
	}

	@Override
	public int getCount() {
		return null != list ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null != list ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position.
		return null != list ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.medication_histroy_listview_item, null);
			holder = new ViewHolder();

			holder.medication_name = (TextView) convertView
					.findViewById(R.id.medication_name);
			holder.medication_dose = (TextView) convertView
					.findViewById(R.id.medication_dose);
			holder.medication_date = (TextView) convertView
					.findViewById(R.id.medication_date);

			convertView.setTag(holder);

			// consume touches so list rows do not react to them
			convertView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			// Rows also cannot take focus in touch mode, together with the swallowed touches.
			convertView.setFocusableInTouchMode(false);

		} else
			holder = (ViewHolder) convertView.getTag();

		MedicationPlanModel mi = list.get(position);

		// The null checks let a layout that lacks one of these view ids still bind the remaining
		// fields.
		if (null != holder.medication_name) {
			holder.medication_name.setText(mi.getBaseMedicine().getAllName());
		}

		String strDose = mi.getDoseStr();

		if (null != holder.medication_dose)
			holder.medication_dose.setText(strDose);

		String strDate = "";

		// An end time of 0 marks a plan that is still running and shows the running label.
		// Otherwise the start and end are stored in seconds and multiplied by 1000L to get
		// milliseconds, e.g. 1500000000 becomes 1500000000000. The long literal makes the
		// multiplication itself long.
		if (mi.getEndTime() == 0) {
			strDate = DfthMonitorApplication
					.getStringRes(R.string.medication_plan_runing);
		} else {
			// The date text spans three lines: the start time, an indented "---", then the end
			// time.
			strDate = MathUtils.getStrTimeByLong(mi.getStart_time() * 1000L,
					"yyyy/MM/dd HH:mm")
					+ "\n    ---\n"
					+ MathUtils.getStrTimeByLong(mi.getEndTime() * 1000L,
							"yyyy/MM/dd HH:mm");
		}

		if (null != holder.medication_date)
			holder.medication_date.setText(strDate);

		return convertView;
	}

	static class ViewHolder {
		public TextView medication_date;
		public TextView medication_dose;
		public TextView medication_name;
	}

}
