/*
 * Started service whose own thread repeatedly uploads the ECG records that the database lists as
 * not yet uploaded for the default user. The run loop repeats while runner is true. onDestroy
 * clears runner and calls notifyLock, so a waiting thread wakes and can stop at its next check.
 */
package com.elrinex.tkecg.ecg;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elnevan.patient.api.UserManager;
import com.elnevan.patient.connect.NetworkCheckReceiver;
import com.elnevan.patient.connect.SendTaskManager;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.storage.ECGStorageData;

import java.util.ArrayList;
import java.util.List;

public class SingleECGUploadService extends Service implements
Runnable {

	/**
	 * 上传线程是否处于运行状态
	 */
	private boolean runner = false;
	/**
	 * Static so that the static notifyLock can wake the worker without a service instance.
	 */
	private static final Object lock = new Object();

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * 从缓存中获取没有上传的信息
	 * 
	 * @return
	 */
	private List<ECGStorageData> getDatas() {
		int userId = UserManager.getUserManager().getDefaultUser().getmId();
		List<ECGStorageData> list;
		// A user id of zero or below, or a null or empty result, gives an empty list, which makes
		// run wait 60 s.
		if (userId <= 0) {
			list = new ArrayList<ECGStorageData>();
		} else {
			DataBaseImpl db = DataBaseImpl.getDatabase();
			list = db.getUnUploadECG(userId);
			if (list == null || list.size() == 0) {
				list = new ArrayList<ECGStorageData>();
			}
		}

		return list;
	}

	@Override
	public void run() {

		while (runner) {

			List<ECGStorageData> list = getDatas();
			for (ECGStorageData data : list) {
				// 通念发送上传指令
				final SendTaskManager sendTaskManager = SendTaskManager
						.getInstance(getApplicationContext());
				boolean s = NetworkCheckReceiver.getNetwork();

				// Online: queues task 52 with the record and 0, then pauses 30 s. Offline: waits
				// up to 180 s or until notifyLock, then moves on without sending this record.
				if (s) {// 有网络

					Object[] obj = { data, Integer.valueOf(0) };
					sendTaskManager.sendTask(52,
							obj);
					try {
						Thread.sleep(30000L);// 30s
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {// 没网络，则此队列等待指令，
					synchronized (lock) {
						try {
							lock.wait(180000L);
						} catch (InterruptedException e) {

							e.printStackTrace();
						}
					}
				}
			}
			if (list.size() == 0) {
				synchronized (lock) {
					try {
						lock.wait(60000L);

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		runner = false;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		runner = false;
		notifyLock();
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!runner) {
			runner = true;
			Thread newThread = new Thread(this);
			newThread.start();
		}
		// The runner check stops a repeated start from creating a second thread; START_STICKY asks
		// the system to recreate the service after it is killed.
		return START_STICKY;
	}

	public static void notifyLock() {
		synchronized (lock) {
			lock.notifyAll();
		}
	}

}
