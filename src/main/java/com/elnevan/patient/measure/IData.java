/*
 * Contract for one measurement's data, of type T, as it moves through a measurement. It covers the
 * raw data and waveform, the heart rate and timing, result bytes, processing, event dispatch,
 * storage and the attached ECGProcessor.
 */
package com.elnevan.patient.measure;

import com.elnevan.patient.measure.ecg.ECGProcessor;
import com.elnevan.patient.measure.ecg.WaveData;
import com.elnevan.patient.storage.IDataStorage;

public interface IData<T> {
	
	public long getEndTime();
	
	public byte[] getResultBuffer();
	
	public int get_hr();
	
	public long getMeasureTime();
	
	public void setData(T matrix);
	
	public T getData();
	
	public WaveData getWaveData();
	
	public void processTask();
	
	public void updataEvent();
	
	public void sendResultEvent();
	
	public IData<T> cloneSelf();
	
	public IDataStorage getDataStorage();
	
	public void storage();
	
	public void setProcessor(ECGProcessor processor);
	
	public ECGProcessor getProcessor();
}
