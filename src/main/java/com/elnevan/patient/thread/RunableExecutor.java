/*
 * Runs a ViewRunnable on a new thread or on the caller's thread and turns its progress and end
 * calls into HandlerManager events for the PublishListener. Event names are random per instance,
 * so events sent by one executor are not matched by another. Both names are registered before each
 * run and removed once the end event arrives.
 */
package com.elnevan.patient.thread;

import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;
import com.elnevan.patient.handler.NotifyInterface;

import java.util.UUID;

public class RunableExecutor implements NotifyInterface {
	/**
	 * Random names keep the progress and end events of separate executors apart.
	 */
	private final String UPDATE_EVENT = UUID.randomUUID().toString(); 
	private final String END_EVENT = UUID.randomUUID().toString();
	private PublishListener mListener;
	
	public RunableExecutor(PublishListener listener) {
		this.mListener = listener;
	}
	
	public void executor(ViewRunnable runnable) {
		// Registration comes before the task starts, so events the task sends are matched to this
		// executor.
		addEvent();
		runnable.setExecutor(this);
		new Thread(runnable).start();
	}
	
	public void excecutorSync(ViewRunnable runnable) {
		addEvent();
		runnable.setExecutor(this);
		runnable.run();
	}
	public void publish(int progress) {
		// Without a listener no progress event is sent; end events are sent regardless, so the
		// registrations still get removed.
		if(mListener != null) {
			HandlerEvent event = new HandlerEvent(UPDATE_EVENT, 0L, progress);
			HandlerManager.getManager().sendEvent(event);
		}
	}
	
	private void addEvent() {
		HandlerManager.getManager().addEventListener(this, UPDATE_EVENT);
		HandlerManager.getManager().addEventListener(this, END_EVENT);
	}
	
	private void removeEvent() {
		HandlerManager.getManager().removeListener(this, UPDATE_EVENT);
		HandlerManager.getManager().removeListener(this, END_EVENT);
	}
	
	public void end(Object t) {
		HandlerEvent event = new HandlerEvent(END_EVENT, 0L, t);
		HandlerManager.getManager().sendEvent(event);
	}

	public static interface PublishListener {
		void onProgress(int progress);
		void endProgress(Object t);
	}

	@Override
	public boolean notifyView(HandlerEvent event) {
		String eventName = event.getEventName();
		if(eventName.equals(UPDATE_EVENT)) {
			if(mListener != null) {
				// The data is the int boxed by publish; any event other than UPDATE_EVENT is
				// treated as the end.
				mListener.onProgress((Integer)event.getData());
			}
		} else {
			if(mListener != null) {
				mListener.endProgress(event.getData());
			}
			removeEvent();
		}
		return false;
	}
}
