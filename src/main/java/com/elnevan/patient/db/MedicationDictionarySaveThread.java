/*
 * Saves batches of BaseMedicine records on a background thread. saveData queues a non-empty list
 * and starts a worker if none is running. The worker drains the queue batch by batch into the
 * database and exits when it finds the queue empty.
 */
package com.elnevan.patient.db;

import android.content.Context;
import android.util.Log;

import com.elnevan.patient.api.BaseMedicine;

import java.util.ArrayList;
import java.util.List;

public class MedicationDictionarySaveThread implements Runnable{

	private static MedicationDictionarySaveThread manager;
	private boolean isSaveing=false;
	/**
	 * Queue of pending batches, guarded by the instance lock in saveData, clearTasks and run.
	 */
	List<List<BaseMedicine>> tasks=new ArrayList<List<BaseMedicine>>();
	private DataBaseImpl dataBase;
	
	private MedicationDictionarySaveThread(Context context) {
		dataBase=DataBaseImpl.getDatabase();
	}
	
	public static MedicationDictionarySaveThread getSaveManager(Context context){
		if (manager==null) {
			manager=new MedicationDictionarySaveThread(context);
		}
		return manager;
	}
	
	
	/**
	 * isSaveing is set here, before the thread starts, so a second call while a thread is saving only
	 * queues its batch.
	 */
	private void start(){
		if(!isSaveing){
			isSaveing=true;
			new Thread(this).start();
		}
	}
	
	/**保存数据
	 * @param data
	 */
	public void saveData(List<BaseMedicine> data){
		if (data!=null &&data.size()>0) {
			synchronized (this) {
				tasks.add(data);
				start();
			}
		}
	}
	
	/**
	 * 清空保存任务列表
	 */
	public void clearTasks(){
		// manager is the only instance, so this is the same lock that saveData and run use.
		synchronized (manager) {
			if (tasks!=null) {
				tasks.clear();
			}			
		}
	}
	
	@Override
	public void run() {
		
		Log.e("Test", "-----Thread start time = "+System.currentTimeMillis());
		while (true) {
			try {
				// Sleeps 100 ms before every queue check, including the one that ends the thread.
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			List<BaseMedicine> data;
			synchronized (this) {
				// isSaveing is cleared under the same lock saveData holds, so a batch queued now
				// is either seen here or starts a new worker.
				if (tasks.size()==0) {
					isSaveing=false;
					break;
				}
				data = tasks.get(0);
				
				if (data==null||data.size()==0) {
					tasks.remove(0);
					continue;
				}
				
				data=tasks.remove(0);
			}
			// Every model is passed to addMedication, whatever its state.
			for (BaseMedicine model:data) {
				if (model.getState()==0){
					dataBase.addMedication(model);
					continue;
				}
				else{
					dataBase.addMedication(model);
					continue;
				}
			}
		}
		Log.e("Test", "-----Thread end time = "+System.currentTimeMillis());
	}

}
