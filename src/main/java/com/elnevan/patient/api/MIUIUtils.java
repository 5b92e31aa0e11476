/*
 * Answers whether the device runs MIUI by reading a system property through reflection on the
 * hidden SystemProperties class.
 */
package com.elnevan.patient.api;

import java.lang.reflect.Method;

/**
 * Detects Xiaomi's MIUI ROM by its system property ro.miui.ui.version.name.
 */
public class MIUIUtils {

	private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

	public static boolean isMIUI() {
		try {
			Class<?> properties = Class.forName("android.os.SystemProperties");
			Method get = properties.getMethod("get", String.class, String.class);
			// An unset property yields the empty default, and so false.
			String version = (String) get.invoke(null, KEY_MIUI_VERSION_NAME, "");
			return version != null && version.length() > 0;
		} catch (Exception e) {
			return false;
		}
	}
}
