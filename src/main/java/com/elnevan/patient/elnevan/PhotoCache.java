/*
 * Shares one static array of paths; setUrlPaths replaces it and getUrlPaths returns that same
 * array.
 */
package com.elnevan.patient.elnevan;

public class PhotoCache {
	private static String[] fileNames;

	public static void setUrlPaths(String[] paths) {
		fileNames = paths;
	}
	public static String[] getUrlPaths() {
		return fileNames;
	}

}
