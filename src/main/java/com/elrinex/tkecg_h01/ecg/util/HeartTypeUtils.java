/*
 * Maps a beat-type code to a display colour and a label taken from resources. Codes 0, 1, 2 and -1
 * each get their own resource, and any other code falls back to the normal-beat resource. Both
 * methods use DfthMonitorApplication's static resource helpers, so the application must already be
 * created.
 */
package com.elrinex.tkecg_h01.ecg.util;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;

public class HeartTypeUtils {
	public static final int OFFSET = 61;
	public static int getHeartType(short mHeart) {
		int mReault = DfthMonitorApplication.getColorRes(R.color.normal_heart_beat);
		switch (mHeart) {
		case 0:
			mReault = DfthMonitorApplication.getColorRes(R.color.normal_heart_beat);
			break;
		case 1:
			mReault = DfthMonitorApplication.getColorRes(R.color.ventricular_heart_beat);
			break;
		case 2:
			mReault = DfthMonitorApplication.getColorRes(R.color.atrial_heart_beat);
			break;
		case -1:
			mReault = DfthMonitorApplication.getColorRes(R.color.distrub_heart_beat);
			break;
		}

		return mReault;
	}

	public static String getHeartTypeName(short mHeart) {
		String mReault = DfthMonitorApplication.getStringRes(R.string.normal_heart_beat);
		switch (mHeart) {
		case 0:
			mReault = DfthMonitorApplication.getStringRes(R.string.normal_heart_beat);
			break;
		case 1:
			mReault = DfthMonitorApplication.getStringRes(R.string.ventricular_heart_beat);
			break;
		case 2:
			mReault = DfthMonitorApplication.getStringRes(R.string.atrial_heart_beat);
			break;
		case -1:
			mReault = DfthMonitorApplication.getStringRes(R.string.distrub_heart_beat);
			break;
		}
		return mReault;
	}

}
