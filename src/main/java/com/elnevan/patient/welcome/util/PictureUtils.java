/*
 * Reports whether a URL string can be opened as a stream: true only if opening succeeds, false on
 * any exception.
 */
package com.elnevan.patient.welcome.util;

import java.net.URL;

public class PictureUtils {
	public static boolean isUrlAvailable(String url) {

		boolean return_value = false;
		try {
			URL url_instance = new URL(url);
			url_instance.openStream();
			return_value = true;
		} catch (Exception e) {
		}
		return return_value;
	}
}
