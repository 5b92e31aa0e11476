/*
 * A base Runnable for looping workers. run sets a thread priority chosen by name, calls executeRun
 * repeatedly while the volatile mRunner flag holds, and then calls end. cancel clears the flag.
 */
package com.elrinex.tkecg_h01.blue;

import android.os.Process;

public abstract  class BluetoothThread implements Runnable {
	
	private volatile boolean mRunner = false;
	
	private static final String TAG = BluetoothThread.class.getSimpleName();
	
	protected final String mName;
	
	public BluetoothThread(String name){
		mName = name;
	}
	
	public String getName(){
		return mName;
	}

	@Override
	public void run() {
		if (mName.equals("process_thread")) {
		}
		if (mName.equals("receiver_thread")) {
			Process.setThreadPriority(-20);
		}
		if(mName.equals("wave thread")) {
			Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
		}
		mRunner = true;
		// cancel takes effect only between iterations, so an executeRun that blocks keeps the loop
		// alive until it returns.
		while(mRunner) {
			executeRun();
		};
		mRunner = false;
		end();
	}
	
	/**
	 * 停止线程循环
	 */
	public void cancel(){
		mRunner = false;
	}
	
	public abstract void executeRun();
	
	protected boolean isRunning(){
		return mRunner;
	}
	

	protected abstract void end() ;

	protected void threadStart(){

	}

}
