package com.elnevan.patient.thread;

import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * A bitmap-loading AsyncTask run by a ThreadPoolManager. Tasks with equal keys are equal, so the
 * manager's queue does not take the same load twice.
 */
public abstract class ThreadPoolTask extends AsyncTask<Void, Void, Bitmap> {
	private final Object key;

	public ThreadPoolTask(Object key) {
		this.key = key;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ThreadPoolTask)) {
			return false;
		}
		// The key must not be null, or equals and hashCode throw; tasks of different subclasses
		// with equal keys also count as equal.
		return key.equals(((ThreadPoolTask) o).key);
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}
}
