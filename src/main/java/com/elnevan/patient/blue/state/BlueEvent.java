/*
 * Holds an event name, which picks both the transition and the handler, together with its data.
 */
package com.elnevan.patient.blue.state;

public class BlueEvent {
	private String eventName;
	private Object object;
	public BlueEvent(String string, Object flag) {
		eventName = string;
			object=flag;
	}
	public String getEventName(){
		return eventName;
	}
	public Object getData(){
		return object;
	}
}
