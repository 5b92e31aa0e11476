package com.elnevan.patient.api;

import com.elnevan.patient.measure.ecg.ECGUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date formatting and parsing for advices, doctors, login data and ECG records.
 */
public class TimeUtils {

	/**
	 * Shared by all callers, so use it only through formatDate, which locks on it.
	 */
	public static final SimpleDateFormat SDF_yyyy_MM_dd_HH_mm_ss = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	private static final String PATTERN_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	private static final String PATTERN_DATE = "yyyy-MM-dd";

	/**
	 * ECG files recorded before this moment may still use the old 12-lead result layout
	 * (2016-01-01 00:00 local time).
	 */
	private static final int ECG_FILE_YEAR = 2016;

	/**
	 * Parses an advice date, "yyyy-MM-dd HH:mm:ss".
	 */
	public static Date parseDate(String s) throws ParseException {
		// A new format per call needs no lock. The text is read in the default time zone.
		return new SimpleDateFormat(PATTERN_DATE_TIME).parse(s);
	}

	/**
	 * Formats date with a shared format; SimpleDateFormat is not thread safe, so it is locked.
	 */
	public static String formatDate(Date date, SimpleDateFormat format) {
		synchronized (format) {
			return format.format(date);
		}
	}

	public static String getTime(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/**
	 * A "yyyy-MM-dd" date as a day count since the epoch, comparable with
	 * System.currentTimeMillis() / 86400000; 0 when it cannot be read.
	 */
	public static long getLongTime(String s) {
		SimpleDateFormat format = new SimpleDateFormat(PATTERN_DATE);
		// In UTC a date's midnight falls on a whole day: "1970-01-02" gives 86400000 / 86400000 =
		// 1. A zone east of UTC would give the previous day.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return format.parse(s).getTime() / 86400000L;
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Parses time with pattern into epoch milliseconds; 0 when it is absent or does not match.
	 */
	public static long getTimeByTimeStr(String time, String pattern) {
		if (time == null) {
			return 0;
		}
		try {
			return new SimpleDateFormat(pattern).parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * An advice date ("yyyy-MM-dd HH:mm:ss") in epoch seconds; 0 when it cannot be read.
	 */
	public static long getSecondLongTime(String s) {
		// The 0 returned for an unreadable date stays 0 after the division.
		return getTimeByTimeStr(s, PATTERN_DATE_TIME) / 1000;
	}

	/**
	 * Local midnight of the day that holds time.
	 */
	public static long getZeroTime(long time) {
		// Midnight in the device's default time zone.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	public static String getDayTime(long time) {
		return getTime(time, PATTERN_DATE);
	}

	/**
	 * Whole years from birth (epoch milliseconds) to today.
	 */
	public static int getAge(long birth) {
		Calendar now = Calendar.getInstance();
		Calendar born = Calendar.getInstance();
		born.setTimeInMillis(birth);
		int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		int month = now.get(Calendar.MONTH) - born.get(Calendar.MONTH);
		// The birthday has not come yet this year: born 15 May 1990, on 10 May 2024 the age is 34
		// - 1 = 33.
		if (month < 0 || (month == 0
				&& now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age;
	}

	public static long getECGFileTime() {
		Calendar c = Calendar.getInstance();
		// Without clear() the current hour, minute and milliseconds would stay in the result.
		c.clear();
		c.set(ECG_FILE_YEAR, Calendar.JANUARY, 1);
		return c.getTimeInMillis();
	}

	/**
	 * A duration as "mm:ss" (minutes are not wrapped into hours).
	 */
	public static String getMAS(long ms) {
		long seconds = ms / 1000;
		// 3725000 ms gives 3725 s, shown as "62:05".
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * A duration as "HH:mm:ss".
	 */
	public static String getHAMAS(long ms) {
		return ECGUtils.getECGRecordTime(ms);
	}
}
