/*
 * Keeps the database's ECG records in step with the .ecg files in the default user's store
 * directory. init loads that user's records into the shared static list and calls statistics.
 * statistics drops records whose file is gone and imports recent .ecg files that have no record,
 * adding each to the list and to the "ecg" table. syncFileData does the same over a three-year
 * window with a temporary list. getDatas returns the list init fills, so callers see it change
 * whenever init runs again.
 */
package com.elrinex.tkecg_h01.ecg.util;

import android.content.ContentValues;

import com.elnevan.patient.api.User;
import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.storage.ECGStorageData;
import com.elnevan.patient.storage.ecg.ECGStorageDataBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ECGStorageDataStatistics {

	
	private User u;
	private static ECGStorageDataStatistics ecgStorageDataStatistics;
	
	private static List<ECGStorageData> sDatas = new ArrayList<ECGStorageData>();
	private static final boolean IS_READ_FILE_ADD = true;
	private static final String SUFFIX = ".ecg";
	/**
	 * One year in milliseconds: 365 × 86,400,000 = 31,536,000,000.
	 */
	private static final long BETWEEN_TIME = 365l * 24 * 60 * 60 * 1000;

	private ECGStorageDataStatistics() {

	}

	static ECGStorageDataStatistics getInstance() {
		if (ecgStorageDataStatistics == null) {
			ecgStorageDataStatistics = new ECGStorageDataStatistics();
		}
		
		return ecgStorageDataStatistics; 
	}

	public static void init() {
		ECGStorageDataStatistics man = ECGStorageDataStatistics.getInstance();
		
		man.u = UserManager.getUserManager().getDefaultUser();
		// A user id of -1 skips loading and leaves the list's previous contents in place.
		if (man.u.getmId() != -1) {
			sDatas.clear();
			DataBaseImpl.getDatabase().findEcgItemsBetweenByTime(sDatas, 0, System.currentTimeMillis(),
					2);
			statistics(sDatas,BETWEEN_TIME);
		}
	}

	public static List<ECGStorageData> getDatas() {
		return sDatas;
	}

	/**
	 * 
	 * @param datas
	 * @param between_time 时间间隔，毫秒
	 */
	public static void statistics( List<ECGStorageData> datas , long between_time){
		if (IS_READ_FILE_ADD && datas != null) {
			User u = UserManager.getUserManager().getDefaultUser();
			// Files are kept per user under ECG_STORE_PATH/<user id>/; if that directory is
			// missing, the list is left unchanged.
			File root_path = new File(FileUtils.ECG_STORE_PATH + '/' + u.getmId() + '/');
			if (root_path.exists()) {
				List<File> sct_file_list = pickFiles(root_path.listFiles());

				// 从原集合中清除文件已不存在的记录
				pickData(datas);
				List<File> ecg_files = getAllFiles(datas);
				for (File file : sct_file_list) {
					// A file is imported only if it is not the file being measured, has no record
					// yet (compared as File paths), and changed within between_time; with one
					// year, a file last changed 400 days ago is skipped.
					if (!FileUtils.isMeasuringFile(file.getAbsolutePath()) && !ecg_files.contains(file)
							&& System.currentTimeMillis() - file.lastModified() < between_time) {
						ECGStorageData data = ECGStorageData.createFromECGFile(file);
						if (data != null) {
							datas.add(data);
							addItem(data);
						}
					}
				}
			}
		}
	}

	public static void addItem(ECGStorageData ecgData) {
		int user_id = UserManager.getUserManager().getDefaultUser().getmId();
		ECGStorageDataBuilder builder = new ECGStorageDataBuilder();
		ContentValues cv = builder.deconstruct(ecgData);
		cv.put("user_id", user_id);
		// The record goes into the database as well as the list, so a later scan that loads
		// records from the database does not import the file twice.
		DataBaseImpl.getDatabase().getDb().insert("ecg", null, cv);
	}
	
	public static List<File> getAllFiles(List<ECGStorageData> ds) {
		List<File> fs = new ArrayList<File>();
		for (ECGStorageData d : ds) {
			// Paths that already contain ".ecg" are used as they are, and others get the suffix,
			// matching the two forms pickData accepts.
			if (d.getStoragePath().contains(SUFFIX)) {
				fs.add(new File(d.getStoragePath()));
			} else {
				fs.add(new File(d.getStoragePath() + SUFFIX));
			}
		}
		return fs;
	}

	private static void pickData(List<ECGStorageData> ds) {
		Iterator<ECGStorageData> iterator = ds.iterator();
		while (iterator.hasNext()) {
			ECGStorageData d = iterator.next();
			File f = new File(d.getStoragePath());
			// A record is kept if its path exists either bare or with ".ecg" appended; removal
			// edits the caller's list in place.
			if (!f.exists() && !new File(d.getStoragePath() + SUFFIX).exists()) {
				iterator.remove();
			}

		}
	}

	private static List<File> pickFiles(File[] files) {
		List<File> fs = new ArrayList<File>();
		if (files != null) {
			for (File f : files) {
				// Matches ".ecg" anywhere in the name, not only at the end.
				if (f.getName().contains(SUFFIX)) {
					fs.add(f);
				}
			}
		}

		return fs;
	}

	/**
	 * 同步存储目录中近三年的心电文件
	 */
	public static void syncFileData() {
		List<ECGStorageData> datas = new ArrayList<ECGStorageData>();
		// Three years is 94,608,000,000 ms; multiplying by 365l turns the int product 86,400,000
		// into a long before it can overflow.
		DataBaseImpl.getDatabase().findEcgItemsBetweenByTime(datas, 
				System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 365l * 3, 
				System.currentTimeMillis(),
				2);
		statistics(datas,1000 * 60 * 60 * 24 * 365l * 3);
	}

}
