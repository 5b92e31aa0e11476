/*
 * Pairs one beat's measurements with its diagnosis; ProcessData returns these in arrays.
 */
package com.elrinex.mobliemonitor.measure.ecg;

public class ECGResult {

	public BeatResult _beat;

	public DiagnoseResult _diagnose;

	public final static short PEAK_OFFSET = 61;

	private final static Exception END = null;
}
