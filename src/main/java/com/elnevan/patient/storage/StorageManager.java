/*
 * Keeps one shared instance that chooses an IDataStorage implementation from a Bluetooth
 * connection task's name and a creation time. It also exposes the folder for stored data on
 * external storage.
 */
package com.elnevan.patient.storage;

import android.content.Context;
import android.os.Environment;

import com.elnevan.patient.blue.BluetoothConnectTask;
import com.elnevan.patient.storage.ecg.ECGDataStorage;
import com.elnevan.patient.storage.nibp.NIBPDataStorage;

public class StorageManager {
	private static StorageManager manager = null;
	public static final String StoreFolder = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/cardio_monitor/store/";
	private IDataStorage storage;

	/**
	 * Creates the shared instance on the first call and returns it on every later call. The
	 * context is accepted, but the constructor does nothing with it.
	 */
	public static StorageManager getManager(Context context) {
		if (manager == null) {
			manager = new StorageManager(context);
		}
		return manager;
	}

	/**
	 * Returns null until the context-taking overload has run once.
	 */
	public static StorageManager getManager() {
		return manager;
	}

	private StorageManager(Context context) {

	}

	/**
	 * Each call with a matching task name builds a new storage. An unmatched name returns the
	 * storage from the previous call, or null if none was ever built.
	 */
	public IDataStorage getStorage(BluetoothConnectTask connectTask,
                                   long createtime) {
		if (connectTask == null) {
			return null;
		}
		if (connectTask.getTaskName().equals("TKBP-H01")) {
			storage = new NIBPDataStorage(createtime);
		} else if (connectTask.getTaskName().equals("TKECG-70")) {
			storage = new ECGDataStorage(createtime);
		} else if (connectTask.getTaskName().equals("TKECG_H01")) {
			storage = new com.elrinex.tkecg_h01.ecg.ECGDataStorage(createtime);
		}
		return storage;
	}
}
