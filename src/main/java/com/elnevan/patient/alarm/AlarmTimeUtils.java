package com.elnevan.patient.alarm;

import com.elnevan.patient.api.TimeUtils;

import java.util.Arrays;

/**
 * Helpers for computing the next medication alarm: today's local midnight and the id buffer used
 * while collecting the medicines due at one time.
 */
public class AlarmTimeUtils {

	/**
	 * 当天本地时区零点时间戳
	 */
	public static long getCurrentZeroTime() {
		return TimeUtils.getZeroTime(System.currentTimeMillis());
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
		// The result can never be longer than the input, so a buffer of the same size needs no
		// growing.
		int[] result = new int[ids.length];
		int size = 0;
		for (int id : ids) {
			// 0 marks an unused slot left by clearInt. For example {3, 0, 5, 3} gives {3, 5}.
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
		// The result is trimmed to the ids found, so an all-zero buffer gives an empty array.
		return Arrays.copyOf(result, size);
	}
}
