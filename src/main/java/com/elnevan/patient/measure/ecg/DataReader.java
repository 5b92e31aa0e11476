/*
 * Binds one open RandomAccessFile to a DataFormat and forwards seek, length and read calls to that
 * format, passing the stream each time. close shuts the stream and only prints any IOException.
 */
package com.elnevan.patient.measure.ecg;

import java.io.IOException;
import java.io.RandomAccessFile;

public class DataReader {

	protected RandomAccessFile   _in_stream = null;
	protected DataFormat         _format    = null;
	
	public DataReader(RandomAccessFile stream, DataFormat format) {
		_in_stream = stream;
		_format    = format;
	}
	
	public boolean seek_to(int pos) {
		return _format.seek_to(_in_stream, pos);
	}
	
	public long length() {
		return _format.length(_in_stream);
	}
	
	public Object getData(int pos, int len) {
		return _format.getData(_in_stream, pos, len);
	}
	
	public void close() {
		try {
			_in_stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
