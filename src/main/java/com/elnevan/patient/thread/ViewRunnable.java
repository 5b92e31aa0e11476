/*
 * Base for tasks given to RunableExecutor: subclasses call super.run() to mark themselves running,
 * report through publishProgress and finish with end, which clears the flag.
 */
package com.elnevan.patient.thread;

public abstract class ViewRunnable implements Runnable {
	private RunableExecutor mExecutor;
	protected boolean mRunning = false;
	
	public void setExecutor(RunableExecutor executor) {
		this.mExecutor = executor;
	}

	public void publishProgress(int values) {
		// Relies on the executor that RunableExecutor sets before running the task.
		mExecutor.publish(values);
	}
	
	public void end(Object t) {
		mExecutor.end(t);
		mRunning = false;
	}

	@Override
	public void run() {
		mRunning = true;
	}
	
	public boolean isRunning() {
		return mRunning;
	}

}
