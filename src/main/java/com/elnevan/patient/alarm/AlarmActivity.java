/*
 * Shows the medication alarm from an activity. It reads the AlarmModel passed in the ALARM_MODEL
 * extra and lets AlarmDialog build and show the reminder.
 */
package com.elnevan.patient.alarm;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.elnevan.patient.activity.R;

public class AlarmActivity extends Activity implements AlarmDialog.AlarmDialogClose{

	public static final String ALARM_MODEL="alarm_model";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		AlarmModel model=(AlarmModel) getIntent().getSerializableExtra(ALARM_MODEL);
		AlarmDialog alarmDialog=AlarmDialog.createDialog(this, R.style.custom_dialog_style, model);
		// Registering this activity as the close callback means that dismissing the dialog
		// finishes the activity.
		alarmDialog.setClose(this);
	}

	@Override
	public void close() {
		this.finish();
	}

}
