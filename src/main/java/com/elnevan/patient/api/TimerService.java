package com.elnevan.patient.api;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Bound service that runs the countdown of the ambulatory blood-pressure plan. While the timer is
 * started it ticks once a second: for a running plan it reports the milliseconds left until the
 * next planned measurement, and once the plan's 24 hours have passed it stops and reports the end.
 */
public class TimerService extends Service {

	/**
	 * Receives the countdown of the running plan.
	 */
	public interface MeasurePlanListener {
		/**
		 * @param time milliseconds until the next planned measurement
		 */
		void updateTime(long time);

		/**
		 * The plan's 24 hours are over.
		 */
		void overPlan();
	}

	public class LocalBinder extends Binder {
		public TimerService getService() {
			return TimerService.this;
		}
	}

	private static final long TICK = 1000L;
	private static final long PLAN_LENGTH = 24 * 60 * 60 * 1000L;

	private final IBinder binder = new LocalBinder();
	/**
	 * On the main looper, so ticks, check() and the listener calls all run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MeasurePlanListener listener;
	private boolean running;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!running) {
				return;
			}
			check();
			// check() stops the timer once the plan is over, and then no further tick may be
			// posted.
			if (running) {
				handler.postDelayed(this, TICK);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		stopTimer();
		super.onDestroy();
	}

	public void setMeasurePlanListener(MeasurePlanListener l) {
		listener = l;
	}

	/**
	 * Starts ticking; a timer already running keeps its pace.
	 */
	public void startTimer() {
		if (!running) {
			// A second post here would tick twice a second.
			running = true;
			handler.post(tick);
		}
	}

	public void stopTimer() {
		running = false;
		// Setting running to false also stops a tick that is already running from posting itself
		// again.
		handler.removeCallbacks(tick);
	}

	private void check() {
		MeasurePlanModel plan = MeasurePlanManager.getManager(this).getDefaultModel();
		// With no listener or no running plan, the timer keeps ticking but reports nothing.
		if (listener == null || !plan.isRun()) {
			return;
		}
		long now = System.currentTimeMillis();
		// The plan start is held in seconds.
		long start = plan.getStartTime() * 1000L;
		long end = start + PLAN_LENGTH;
		if (now >= end) {
			stopTimer();
			listener.overPlan();
			return;
		}
		// Planned measurements are minute offsets from the start; the next one still ahead.
		long next = end;
		int count = plan.getTotalCount();
		short[] offsets = plan.getSpaceTime();
		// Takes the first offset after now, so offsets must be in ascending order. When none lies
		// ahead, the countdown runs to the plan's end. An offset of 90 means start + 5400000 ms.
		for (int i = 0; i < count && i < offsets.length; i++) {
			long t = start + offsets[i] * 60000L;
			if (t > now) {
				next = t;
				break;
			}
		}
		listener.updateTime(next - now);
	}
}
