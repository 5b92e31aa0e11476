/*
 * Contract for factories that open an acquisition source from varied arguments, expose it, and
 * close it.
 */
package com.elnevan.patient.storage.ecg;

import com.elnevan.patient.measure.ecg.IAcquisition;

import java.io.FileNotFoundException;

public interface IAcquisitionFactory {
	public void connect(Object... object) throws FileNotFoundException;

	public void close();

	public IAcquisition getAcquisition();
}
