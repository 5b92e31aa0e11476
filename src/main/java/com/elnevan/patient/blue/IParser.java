/*
 * Contract for a device byte-stream parser that tracks a state, yields received data and stores a
 * heartbeat time.
 */
package com.elnevan.patient.blue;

import com.elnevan.patient.measure.IData;

public interface IParser {
	int get_device_type();

	int get_state();
	
	public int parse(byte[]data,int offset,int length);

	void _set_state(int state);
	
	void stop();
	
	IData get_receive_data();
	
	public void set_prev_heartbeat(long value);
	
	public long get_prev_heartbeat();
}
