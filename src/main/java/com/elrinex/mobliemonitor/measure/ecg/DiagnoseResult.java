/*
 * Holds one beat's diagnosis codes as ints; _ST starts out null.
 */
package com.elrinex.mobliemonitor.measure.ecg;

public class DiagnoseResult {
	public int _Rhythm;

	public int _Waveform;

	public int _Axis;

	public int _Classify;

	public int _Rhythm2;

	public int _TPeak;

	public int[] _ST = null;
}
