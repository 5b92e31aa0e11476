/*
 * Plays back a recorded ECG file through a DataReader that uses DfthECGFormat. seek_to moves the
 * reader and caches _step samples from the new point. It also records the position and notifies
 * observers. start does nothing, so data only moves when seek_to is called.
 */
package com.elnevan.patient.measure.ecg;

import android.os.Handler;

import java.io.RandomAccessFile;

/*
 * 回放器
 */
public class FileAcquisition extends IRandomAcquisition {
	protected DataReader _reader;
	protected Object _data;
	/**
	 * The sample count fetched on each seek; set_step affects only later seeks.
	 */
	protected int _step;
	protected Handler _handler;
	private long _pos;

	public FileAcquisition(RandomAccessFile file, Handler handler,
			String filename) {
		_reader = null;
		_data = null;
		_step = 1000;
		_pos = 0;
		_handler = handler;
		DataFormat f = _getFormat(file);
		_reader = new DataReader(file, f);
	}

	public void set_step(int step) {
		_step = step;
	}

	public Object getData(int pos, int len) {
		return _reader.getData(pos, len);
	}

	public long Length() {
		return _reader.length();
	}

	public void seek_to(int samplePointIndex) {
		_reader.seek_to(samplePointIndex);
		_data = getData(samplePointIndex, _step);
		_pos = samplePointIndex;

		notify_observer();
	}

	public void start() {
	}

	/**
	 * Closes the reader, so later seeks or reads go through a closed reader.
	 */
	public void stop() {
		_reader.close();
	}

	public Object getData()
	{
		return _data;
	}

	private DataFormat _getFormat(RandomAccessFile file) {
		return new DfthECGFormat(file);
	}

	@Override
	public long Pos() {
		return _pos;
	}
}
