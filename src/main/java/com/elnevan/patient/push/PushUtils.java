package com.elnevan.patient.push;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;

/**
 * Push helpers for the login request.
 */
public class PushUtils {

	/**
	 * The push tag of this build, chosen by version_t as PushServiceManager.setTag does: "3"
	 * development, "2" test, anything else formal.
	 */
	public static String getTag() {
		String version = DfthMonitorApplication.getStringRes(R.string.version_t);
		// Comparing from the literal keeps a missing version_t from throwing; null, empty or
		// unknown values all get the formal tag.
		if ("3".equals(version)) {
			return PushServiceManager.DEV_TAG;
		} else if ("2".equals(version)) {
			return PushServiceManager.TEST_TAG;
		}
		return PushServiceManager.FORMAL_TAG;
	}
}
