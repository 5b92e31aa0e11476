/*
 * Preference keys and defaults for the alarm sound asset and the ring duration in minutes, both
 * read by AlarmDialog.
 */
package com.elnevan.patient.alarm;

public class AlarmUtils {
	public static final long DEFAULT_BELL_TIME_MINUTE = 1;
	public static final String DEFAULT_BELL_PATH = "alarm/Alarm_Beep_03.mp3";
	public static final String ALARM_BELL_KEY = "alarm_bell_key";
	public static final String ALARM_BELL_TIME_KEY = "alarm_bell_time_key";
}
