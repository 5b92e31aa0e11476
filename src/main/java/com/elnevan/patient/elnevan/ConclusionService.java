/*
 * Bound-only service whose binder's getService hands in-process clients this very instance to call
 * directly.
 */
package com.elnevan.patient.elnevan;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class ConclusionService extends Service {
	private final LocalBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	final class LocalBinder extends Binder {
		public ConclusionService getService() {
			return ConclusionService.this;
		}
	}
}
