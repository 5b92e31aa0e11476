/*
 * Callbacks for one record's sync: progress through onUpdate, final status through onResult.
 */
package com.elnevan.patient.sync;

import com.elnevan.patient.storage.ECGStorageData;

/**
 * 
 * @Description:同步单个文件
 *
 */

public interface SyncSingleDataInterface {

	void onResult(ECGStorageData data , int statue);
	void onUpdate(ECGStorageData data , int progress); 
}
