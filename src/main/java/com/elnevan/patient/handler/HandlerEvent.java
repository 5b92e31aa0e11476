/*
 * Carries an event name, a time supplied by the caller and an untyped payload; HandlerManager
 * routes an event only by getEventName, and setEventName is the only way to change a field after
 * construction.
 */
package com.elnevan.patient.handler;

public class HandlerEvent{
	private long eventTime;
	private String eventName;
	private Object object;
	public HandlerEvent(String en , long et , Object object) {
		this.eventName = en;
		this.eventTime = et;
		this.object = object;
	}
	public String getEventName() {
		return eventName;
	}
	public long getEventTime() {
		return eventTime;
	}
	/**
	 * 获取对象
	 * @return
	 */
	public Object getData(){
		return object;
	}
	public void setEventName(String eventName) {
		this.eventName = eventName;
	}
}
