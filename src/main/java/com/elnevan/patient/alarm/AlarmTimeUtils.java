package com.elnevan.patient.alarm;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Helpers for computing the next medication alarm: today's local midnight and the id buffer used
 * while collecting the medicines due at one time.
 */
public class AlarmTimeUtils {

	/**
	 * 当天本地时区零点时间戳
	 */
	public static long getCurrentZeroTime() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * Zeroes the id buffer.
	 */
	public static void clearInt(int[] ids) {
		Arrays.fill(ids, 0);
	}

	/**
	 * Returns the distinct non-zero ids of the buffer, in their first order.
	 */
	public static int[] clearSame(int[] ids) {
		int[] result = new int[ids.length];
		int size = 0;
		for (int id : ids) {
			if (id == 0) {
				continue;
			}
			boolean same = false;
			for (int i = 0; i < size; i++) {
				if (result[i] == id) {
					same = true;
					break;
				}
			}
			if (!same) {
				result[size++] = id;
			}
		}
		return Arrays.copyOf(result, size);
	}
}
