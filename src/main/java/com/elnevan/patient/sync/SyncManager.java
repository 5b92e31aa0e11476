/*
 * Queues single-record sync tasks on a thread pool and keeps at most one task per measurement
 * time. postData rebinds the listener if the running task (mTasking) or a queued one has the same
 * measure time, otherwise it enqueues a new task; setData only rebinds and never enqueues. A
 * listener rebound to the running task is sent its current progress at once, while a queued or new
 * task reports -1.
 */
package com.elnevan.patient.sync;

import com.elnevan.patient.storage.ECGStorageData;
import com.elnevan.patient.thread.ThreadPoolManager;

import java.util.Iterator;

/**
 * 
 * @Description:数据同步管理者，具备发送和下载。线程池管理
 *
 */
public class SyncManager extends ThreadPoolManager<SyncSingleDataTask> {

	private static SyncManager sManager;
	public static void postData(ECGStorageData data,SyncSingleDataInterface listener){
		sManager =getManager();
		// Measure time identifies a record here: a match means this data is already being synced.
		if(sManager.mTasking!=null && sManager.mTasking.getData().getMeasuretime() == data.getMeasuretime()){
			sManager.mTasking.mListener=listener;
			if(sManager.mTasking.mListener!=null){
				sManager.mTasking.mListener.onUpdate(data, sManager.mTasking.getProgress());
			}
			return;
		}
		SyncSingleDataTask task = sManager.contains(data.getMeasuretime());
		if(task == null){
			task = new SyncSingleDataTask(data, listener);
			sManager.addAnyncTask(task);
		}else{
			task.mListener=listener;
		}
		if(listener!=null){
			listener.onUpdate(data, -1);
		}
	}
	
	public static void setData(ECGStorageData data,SyncSingleDataInterface listener){
		sManager =getManager();
		if(sManager.mTasking!=null && sManager.mTasking.getData().getMeasuretime() == data.getMeasuretime()){
			sManager.mTasking.mListener=listener;
			if(sManager.mTasking.mListener!=null){
				sManager.mTasking.mListener.onUpdate(data, sManager.mTasking.getProgress());
			}
			return;
		}
		SyncSingleDataTask task = sManager.contains(data.getMeasuretime());
		if(task != null){
			task.mListener=listener;
			if(listener!=null){
				listener.onUpdate(data, -1);
			}
		}
	}

	private static SyncManager getManager() {
		if(sManager==null){
			sManager = new SyncManager();
		}
		return sManager;
	}

	/**
	 * Scans only the waiting queue; both callers check the running task separately through
	 * mTasking.
	 */
	private SyncSingleDataTask contains(long measuretime) {
		Iterator<SyncSingleDataTask> iterator = asyncTasks.getQuene().iterator();
		while (iterator.hasNext()) {
			SyncSingleDataTask d = iterator.next();
			if(d.getData().getMeasuretime()==measuretime)
				return d;
		}
		return null;
	}

	private SyncManager() {
		super(0, 10);
	}

	@Override
	protected void executeTask(SyncSingleDataTask task) {
		threadPool.execute(task);
		waitThread(task);
	}
}
