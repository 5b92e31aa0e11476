package com.elnevan.patient.handler;

/**
 * The receiver side of HandlerManager; notifyView is called on the main thread or on the sender's
 * thread, depending on how the event was sent.
 */
public interface NotifyInterface {
	/**
	 * 消息通知
	 * @param event
	 * @return
	 */
	public boolean notifyView(HandlerEvent event);
}
