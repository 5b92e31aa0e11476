/*
 * Provides a lazily created shared pool that hands non-null BluetoothThread tasks to the inherited
 * threadPool's execute. getManager builds it once, with arguments 0 and 50, and returns the same
 * instance afterwards.
 */
package com.elrinex.tkecg_h01.blue;

import com.elnevan.patient.thread.ThreadPoolManager;

public class BlueThreadPoolManager extends ThreadPoolManager<BluetoothThread>{
	
	public BlueThreadPoolManager(int capacity ,int maxWaitCount ) {
		super(capacity, maxWaitCount);
	}
	
	private static BlueThreadPoolManager sManager = null;


	public static BlueThreadPoolManager getManager() {
		if(sManager == null){
			sManager = new BlueThreadPoolManager(0, 50);
		}
		return sManager;
	}

	public void sendSyncTask(BluetoothThread task) {
		if(task != null){
			threadPool.execute(task);
		}
	}


	@Override
	protected void executeTask(BluetoothThread task) {

	}

}
