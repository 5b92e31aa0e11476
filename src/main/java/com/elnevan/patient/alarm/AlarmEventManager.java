/*
 * Finds and schedules the next medication alarm. The singleton subscribes to four HandlerManager
 * event names, and every one of them leads through notifyView to updateAlarm. updateAlarm cancels
 * the pending alarm and scans running plans from today through seven days ahead. It picks the
 * earliest dose time at or after now and collects the medicine ids due at that moment. It then
 * schedules an RTC_WAKEUP broadcast, stores the AlarmModel in the database and sends
 * "alarm_start". If no dose is found, it stores a model with time -1 and schedules nothing.
 */
package com.elnevan.patient.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.api.MedicationPlanModel;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.handler.NotifyInterface;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class AlarmEventManager implements NotifyInterface {
	private static final int MAX_BETWEEN_ALARM_DAY = 7;
	private Context context;
	private static AlarmEventManager manager;

	private AlarmEventManager() {
		initalize();
	}

	public static AlarmEventManager getManager() {
		if (manager == null) {
			manager = new AlarmEventManager();
		}
		return manager;
	}

	/**
	 * Replaces the singleton with a new instance, which registers its listeners again.
	 */
	public static AlarmEventManager initManager() {
		manager = new AlarmEventManager();
		return manager;
	}

	private void initalize() {
		HandlerManager.getManager().addEventListener(this,
				"medication_plan_start");
		HandlerManager.getManager().addEventListener(this,
				"alarm_update_next");
		HandlerManager.getManager().addEventListener(this,
				"user_login_ok");
		HandlerManager.getManager().addEventListener(this,
				"user_unrigister");
		this.context = DfthMonitorApplication.getInstance();
	}

	/**
	 * 更新下一个闹钟
	 */
	public void updateAlarm() {
		List<MedicationPlanModel> models = DataBaseImpl.getDatabase()
				.getAllRunMedicationPlan();
		// Holds the ids of medicines due at the chosen time, and size counts the filled slots.
		int [] idss=new int[48];
		cancelAlarm(context);
		long time = System.currentTimeMillis();
		// baseTime starts at now and moves one day further on each day pass. Until a dose time
		// replaces it, it is the exclusive upper bound for candidates.
		long baseTime = time;
		long zeroTime = AlarmTimeUtils.getCurrentZeroTime();
		String alarmTimeKey=null;
		int size=0;
		if (models.size() > 0) {
			// j runs from 0 to 7 inclusive, which covers eight days starting today.
			for (int j = 0; j <= MAX_BETWEEN_ALARM_DAY; j++) {
				baseTime = baseTime + 86400000L;
				// This is midnight of day j, from which that day's dose times are measured.
				long datesTime = zeroTime + 86400000 * j;
				for (MedicationPlanModel model : models) {
					long originalZero = model.getZeroTime();
					int cycle=model.getCycle();
					// This counts whole days since the plan's start, modulo its cycle, and the
					// plan applies on that day when the result is 0. For example, with cycle 2, a
					// start 3 days earlier gives 1 and is skipped, while 4 days earlier gives 0
					// and matches.
					long dates=(datesTime-originalZero)/86400000L%cycle;
					if((datesTime-originalZero)==0||dates==0){
						Map<String, String> maps = model.getMaps();
						Set<String> mapKeys = maps.keySet();
						for (String timeStr : mapKeys) {
							// 应当得到一个毫秒的量
							// 存储时间 HH:mm
							// 计算time
							String[] timestr = timeStr.split(":");
							// For example, "08:30" becomes (8*60+30)*60*1000 = 30600000 ms after
							// midnight.
							int se = (Integer.parseInt(timestr[0]) * 60 + Integer
									.parseInt(timestr[1])) * 60 * 1000;
							// An earlier dose time within [now, baseTime) becomes the new target
							// and discards the ids collected so far.
							if (datesTime + se >= time
									&& datesTime + se < baseTime) {
								baseTime = datesTime + se;
								alarmTimeKey = null;
								size=0;
								AlarmTimeUtils.clearInt(idss);
							}

							// Plans due at the same instant add their ids together, so one alarm
							// covers several medicines.
							if (baseTime == datesTime + se) {
								alarmTimeKey = timeStr;
								idss[size++]=model.getBaseMedicine().getId();// 存储吃的药物的id
							}
						}
					}
				}
				// Days are scanned in ascending order, so the first day that yields ids holds the
				// earliest alarm.
				if (size != 0) {
					break;
				}
			}
		}
		AlarmModel alarmModel=new AlarmModel();
		if (size != 0) {
			// 开启闹钟
			startAlarm(context, baseTime);
			// 存储当前alarmModel
			alarmModel.setTime(baseTime);
			alarmModel.setTimeKey(alarmTimeKey);
			alarmModel.setContent(AlarmTimeUtils.clearSame(idss));
			DataBaseImpl.getDatabase().updataAlarm(alarmModel);
			
			HandlerEvent event=new HandlerEvent("alarm_start", System.currentTimeMillis(),alarmModel);
			HandlerManager.getManager().sendEvent(event);
		} else {
			// 关闭闹钟
			alarmModel.setTime(-1L);
			// With time -1, this content marks that no alarm is pending.
			alarmModel.setContent(new int[]{-Integer.MAX_VALUE});
			alarmModel.setTimeKey(null);
			DataBaseImpl.getDatabase().updataAlarm(alarmModel);
			
			
			HandlerEvent event=new HandlerEvent("alarm_start", System.currentTimeMillis(),alarmModel);
			HandlerManager.getManager().sendEvent(event);
		}

	}

	/**
	 * This uses the same action and request code 0 as startAlarm, so the PendingIntent matches and
	 * the scheduled alarm is removed.
	 */
	public static void cancelAlarm(Context context) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(AlarmReceiver.START_ACTION);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(pi);
	}

	public static void startAlarm(Context context, long time) {
		
			// 获取AlarmManager系统服务
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(AlarmReceiver.START_ACTION);
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			// 按整分钟触发
			long adjustTime = time / 60000;
			am.set(AlarmManager.RTC_WAKEUP, adjustTime * 60000, pi);
		
	}

	@Override
	public boolean notifyView(HandlerEvent event) {
		updateAlarm();
		return false;
	}
}
