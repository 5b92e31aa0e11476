/*
 * Static helpers for display text: day intervals become localized strings, bytes become two-digit
 * lowercase hex, and the device id is read from the telephony service.
 */
package com.elnevan.patient.elnevan;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;

public class StringUtils {
	/**
	 * Counts 1 to 7, 10, 15 and 30 have their own resources, with 15 using the every_2_week text;
	 * any other value, such as 8 or 0, is passed as the format argument to every_n_day.
	 */
	public static String getIntervalString(int timeInterval) {
		String value;
		switch (timeInterval) {
		case 1:
			value = DfthMonitorApplication.getStringRes(R.string.every_day);
			break;
		case 2:
			value = DfthMonitorApplication.getStringRes(R.string.every_2_day);
			break;
		case 3:
			value = DfthMonitorApplication.getStringRes(R.string.every_3_day);
			break;
		case 4:
			value = DfthMonitorApplication.getStringRes(R.string.every_4_day);
			break;
		case 5:
			value = DfthMonitorApplication.getStringRes(R.string.every_5_day);
			break;
		case 6:
			value = DfthMonitorApplication.getStringRes(R.string.every_6_day);
			break;
		case 7:
			value = DfthMonitorApplication.getStringRes(R.string.every_week);
			break;
		case 10:
			value = DfthMonitorApplication.getStringRes(R.string.every_10_day);
			break;
		case 15:
			value = DfthMonitorApplication.getStringRes(R.string.every_2_week);
			break;
		case 30:
			value = DfthMonitorApplication.getStringRes(R.string.every_month);
			break;
		default:
			value = DfthMonitorApplication.getStringRes(R.string.every_n_day,
					timeInterval);
		}
		return value;
	}

	/**
	 * True for null or the empty string; whitespace-only text counts as non-empty.
	 */
	public static boolean isNull(String paramString) {
		return (paramString == null) || (paramString.equals(""))
				|| (paramString.length() == 0);
	}

	/**
	 * len is an exclusive end index, not a count: begin 2 with len 4 formats bytes 2 and 3, and
	 * the loop also stops at the array end. Each byte gets two hex digits and a trailing space, so
	 * {0x05, 0xFF} gives "05 ff "; a null or empty array returns null.
	 */
	public static String bytesToHexString(byte[] src, int begin, int len) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = begin; i < len && i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv).append(" ");
		}
		return stringBuilder.toString();
	}

	/**
	 * Masking with 0xFF turns negative bytes positive first, so -1 gives "ff" and 5 is padded to
	 * "05".
	 */
	public static String bytesToHexString(byte src) {
		int v = src & 0xFF;
		String hv = Integer.toHexString(v);
		if (hv.length() < 2) {
			hv = "0" + hv;
		}
		return hv;
	}

	public static String getPhoneImei(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
}
