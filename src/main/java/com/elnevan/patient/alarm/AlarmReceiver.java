/*
 * Handles two broadcasts. CHANGE_ACTION relaunches the app's launch activity with CLEAR_TOP. Any
 * other action loads the stored AlarmModel, records it with addEatPill, shows the AlarmDialog and
 * posts "alarm_update_next" to schedule the following alarm.
 */
package com.elnevan.patient.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;

public class AlarmReceiver extends BroadcastReceiver {
	public static final String START_ACTION="com.elnevan.patient.alarm.start.alarm";
	public static final String CHANGE_ACTION="com.elnevan.patient.alarm.change.action";
	public static final String END_ALARM_MODEL="com.elnevan.patient.end_alarm_model";
	@Override
	public void onReceive(Context context, Intent intent) {
		String action=intent.getAction();
		if(CHANGE_ACTION.equals(action)){
			Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
		}else{
			// This makes sure the manager exists and is subscribed before "alarm_update_next" is
			// sent, because otherwise nothing would handle the event.
			AlarmEventManager.getManager();
			AlarmModel model=DataBaseImpl.getDatabase().findAlarmModel();
			DataBaseImpl.getDatabase().addEatPill(model);
			AlarmDialog.createDialog(context, R.style.custom_dialog_style, model);
			//下一次闹钟的更新
			
			HandlerEvent event=new HandlerEvent("alarm_update_next", System.currentTimeMillis(), END_ALARM_MODEL);
			HandlerManager.getManager().sendEvent(event);
		}
		
	}



}
