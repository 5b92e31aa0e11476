/*
 * Declares native ECG processing entry points implemented in the ecg_mobile library, and none of
 * them can run until that library has loaded.
 */
package com.elrinex.mobliemonitor.measure.ecg;

public class ECGProc {

	static {
		// Runs once when the class is initialised; if the library cannot be found, loadLibrary
		// throws UnsatisfiedLinkError and the class cannot be used.
		System.loadLibrary("ecg_mobile");
	}

	public native boolean InitECGProc(long _beats, long positive,
			long negative, long baseline, double coeff, double threshold,
			int dataLen, int nRate, BeatResult[] recgresult);

	public native ECGResult[][] ProcessData(short[] data, long max, long min,
			long baseline, double coeff);

	public native int CompareECGResult();

	public native void ReleaseECGProc();

	public native String getECGLibVersion();

	public native void Filter(short[] data, int count,long base,short[] result);

	public native void Filter_60Hz(short[] data, int count,long base, short[] result);

	public native void EcgPaceAna(short[] data, short headLen, long base);

	public native void doResult(int[] rhythm, int[] st);

}
