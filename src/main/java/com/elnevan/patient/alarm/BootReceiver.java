/*
 * On any broadcast it receives, this rebuilds the next alarm through AlarmEventManager and
 * registers push with the PushServiceManager.
 */
package com.elnevan.patient.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.push.PushServiceManager;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Creating the manager first subscribes it to "alarm_update_next", so the event sent next
		// reaches updateAlarm.
		AlarmEventManager.getManager();
		HandlerEvent event=new HandlerEvent("alarm_update_next", System.currentTimeMillis(), null);
		HandlerManager.getManager().sendEvent(event);
		//注册推送
		PushServiceManager.getInstance(DfthMonitorApplication.getInstance()).registerPush();
	}

}
