/*
 * Listener for device status; MeasureBind registers or unregisters such listeners and exposes stop
 * and the current DeviceStatus.
 */
package com.elnevan.patient.api;

public interface DeviceStatusChange {
	
	
	void startBlue(DeviceStatus deviceStatus);
	
	void change(DeviceStatus deviceStatus);

	public enum DeviceStatus{
		DISCONNECTED,
		CONNECTED,
		START,
		STOP
	}
	public interface MeasureBind
	{
		void bind(DeviceStatusChange change);
		void unBind(DeviceStatusChange change);
		void stop();
		DeviceStatus getDeviceStatus();
	}
}
