/*
 * Shows a white grid tile with the alarm icon and label. A tap replaces the home activity's
 * content frame with the medication plan list when the database holds any plans, and with the plan
 * detail fragment otherwise.
 */
package com.elnevan.patient.widget;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.BitmapCache;
import com.elnevan.patient.command.Command;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.command.FragmentCommand;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.fragment.MedicationPlanDetailFragment;
import com.elnevan.patient.fragment.MedicationPlanFragment;

public class AlarmItemView extends GridChangedItemView {

	public AlarmItemView(Context context) {
		super(context);
	}

	/**
	 * The background and click listener are set before super.initalize(context). The inherited
	 * image and textview fields are used only after that call.
	 */
	@Override
	protected void initalize(Context context) {
		setBackgroundResource(R.color.white);
		setOnClickListener(this);
		super.initalize(context);
		BitmapCache.getCache().loadBitmap(R.drawable.item_alarm, image, 0, 0, true);
		textview.setTextSize(SMALL_FONT);
		textview.setTextColor(Color.BLACK);
		textview.setText(
				DfthMonitorApplication.getStringRes(R.string.item_alarm));
		postInvalidate();
		setClickable(true);
	}

	@Override
	protected void onClickEvent(View v) {

		// A null cursor is treated like an empty one, so both lead to
		// MedicationPlanDetailFragment.
		Cursor cs = DataBaseImpl.getDatabase().findMedicationPlans();
		if(cs != null && cs.getCount() > 0){
			// getContext() must be a HomeActivity, or this cast throws ClassCastException.
			Command c = new FragmentCommand(((HomeActivity) getContext()), MedicationPlanFragment.class,
					R.id.content_frame);
			CommandManager.getInstance().go(c);
		}else{
			Command c = new FragmentCommand(((HomeActivity) getContext()), MedicationPlanDetailFragment.class,
					R.id.content_frame);
			CommandManager.getInstance().go(c);
		}

	}

}
