package com.elnevan.patient.api;

import com.elnevan.patient.connect.http.HttpUtils;

import org.apache.http.client.CookieStore;

/**
 * Upload session data: the address prefix of advice images and attachments (relative paths from
 * the server are appended to it) and the session cookie store handed over after login.
 */
public class UploadUtils {

	/**
	 * Read once, when the class loads. A later change of HttpUtils.getBaseURL() reaches it only if
	 * this field is set again.
	 */
	public static String ADVICE_ICON = HttpUtils.getBaseURL() + "/";

	private static CookieStore cookieStore;

	public static void setCookieStore(CookieStore store) {
		cookieStore = store;
	}
}
