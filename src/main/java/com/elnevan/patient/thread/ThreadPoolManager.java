/*
 * Queues tasks and dispatches them from one background thread. addAnyncTask stores a task unless
 * it is already queued and starts the dispatcher. The dispatcher repeatedly takes the next task
 * from the LockLinkedList and passes it to the subclass's executeTask. Subclasses decide how a
 * task runs on threadPool and can call waitThread to block the dispatcher until it finishes. stop
 * interrupts the dispatcher and shuts the pool down.
 */
package com.elnevan.patient.thread;

import android.os.AsyncTask;

import com.elnevan.patient.api.LockLinkedList;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ThreadPoolManager<H>{
	public static final int TYPE_FIFO = 0;
	public static final int TYPE_LIFO = 1;
	
	private static final int WAIT_TIME = 30 * 1000;//最大等待时间
	protected ExecutorService threadPool;
	protected LockLinkedList<H> asyncTasks;
	private Thread poolThread;
	
	private static final int MIN_POOL_SIZE = 1;
	private static final int MAX_POOL_SIZE = 10;
	private int type;
	protected H mTasking;
	private int poolSize;
	
	
	/**
	 * Any type other than TYPE_FIFO becomes TYPE_LIFO, and poolSize is clamped to 1..10, so 0
	 * becomes 1 and 25 becomes 10.
	 */
	public ThreadPoolManager(int type, int poolSize) {
		this.type = TYPE_FIFO;
		if(type != TYPE_FIFO) {
			this.type = TYPE_LIFO;
		}
		if(poolSize < MIN_POOL_SIZE) {
			poolSize = MIN_POOL_SIZE;
		}
		if(poolSize > MAX_POOL_SIZE) {
			poolSize = MAX_POOL_SIZE;
		}
		this.poolSize = poolSize;
		threadPool = Executors.newCachedThreadPool();
		asyncTasks = new LockLinkedList<H>(100, 500L);
	}


	public void addAnyncTask(H task) {
		// Adding a task that contains already finds in the queue leaves a single entry.
		if(!asyncTasks.contains(task)) {
			asyncTasks.addObject(task);
			start();
		}
	}
	
	private H getAsyncTask() {
		H task = null;
		try {
			// A failed take yields null, and the dispatcher simply loops again.
			task = asyncTasks.getObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return task;
	}
	
	public void start() {
		if(poolThread == null) {
			poolThread = new Thread(new PoolRunnable());
			poolThread.start();
		}
	}
	
	public void stop() {
		if(poolThread != null) {
			poolThread.interrupt();
			threadPool.shutdown();
		}
	}
	
	/**
	 * An AsyncTask is waited on until it finishes; a Runnable is waited on for at most 30 seconds
	 * unless something notifies on it earlier.
	 */
	protected void waitThread(H task) {
		try {
			if(task instanceof AsyncTask) {
				((AsyncTask<?, ?, ?>)task).get();
			}
			if(task instanceof Runnable) {
				synchronized (task) {
					task.wait(WAIT_TIME);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected abstract void executeTask(H task);
	
	private class PoolRunnable implements Runnable {

		@Override
		public void run() {
			while(!poolThread.isInterrupted()) {
				mTasking = getAsyncTask();
				if(mTasking != null) {
					// A pool shut down by stop is replaced before the next task is handed over.
					if(threadPool.isShutdown()) {
						threadPool = Executors.newCachedThreadPool(); 
					}
					executeTask(mTasking);
					// Cleared so mTasking is null while the dispatcher waits for the next task.
					mTasking = null;
				}
			}
		}
		
	}

}
