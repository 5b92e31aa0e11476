/*
 * Shared sync constants: status codes passed to SyncDataInterface.onComplete, wait times in
 * milliseconds, and a size limit.
 */
package com.elnevan.patient.sync;

/**
 *
 *@Description: 同步 Utils
 */
public class SyncUtils {

	/*******数据同步的对象******/
	public static final long BIG_SIZE = 1024 * 1024 * 30;
	
	public static final int SYNC_CANCEL = 12;
	public static final int SYNC_WIFI = 11;
	public static final int SYNC_3G = 10;
	/**************************/
	
	public static final int DOWNLOAD_SUCCESS = 6;
	public static final int NO_DATA_SYNC = 5;
	public static final int NO_ALLOWED = 4;
	public static final int NEED_WIFI = 3;
	public static final int HAVE_UPLOADED = 2;
	public static final int UPLOADER_SUCCESS = 1;
	public static final int NETWORK_ERROR = 0;
	/**
	 * 5 minutes = 300,000 ms; SyncDataTask waits this long for the user's answer, and no answer
	 * counts as refusal.
	 */
	public static final long WAIT_TIME = 1000 * 60 * 5;
	public static final long WAIT_TIME_1 = 1000 * 60 * 15;
	
	public static final String SYNC_TIME_KEY = "sync_time_key";

	
}
