/*
 * Keeps a compact summary of one beat and converts it between an ECGResult, a 40-byte record and
 * seven ints. The byte form carries the 12 ST values, but the int form does not.
 */
package com.elrinex.mobliemonitor.measure.ecg;

public class ECGStroageResult {

	public short _Rhythm;

	public short _Axis;

	public short _Waveform;

	public int _Peak;

	public short _Rhythm2;

	public short _hr;

	public short _beat_type;

	public short _ST[] = new short[12];

	public ECGStroageResult() {

	}

	/**
	 * A non-null element must have _beat and _diagnose set. Each cast keeps the low 16 bits, and
	 * _Peak is Main_Peak minus PEAK_OFFSET, so 1061 gives 1000. _ST stays zero unless the source
	 * has exactly 12 values.
	 */
	public ECGStroageResult(ECGResult element) {
		if (element != null) {
			_Rhythm = (short) element._diagnose._Rhythm;
			_Axis = (short) element._diagnose._Axis;
			_Waveform = (short) element._diagnose._Waveform;
			_Peak = (int) (element._beat.Main_Peak - ECGResult.PEAK_OFFSET);
			_Rhythm2 = (short) element._diagnose._Rhythm2;
			_hr = (short) element._beat.MeanHR;
			_beat_type = (short) element._diagnose._Classify;
			if (element._diagnose._ST == null
					|| element._diagnose._ST.length != 12) {
				return;
			}
			for (int i = 0; i < _ST.length; i++) {
				_ST[i] = (short) element._diagnose._ST[i];
			}
		}
	}

	/**
	 * Reads 40 bytes starting at offset: 12 ST shorts, then _Rhythm, _Axis, _Waveform, the 4-byte
	 * _Peak, _hr, _beat_type and _Rhythm2, the same order getByte writes.
	 */
	public ECGStroageResult(byte[] data, int offset) {
		int pos = offset;
		for (int i = 0; i < 12; i++) {
			_ST[i] = Utils.bytes2short(data, pos, _LE);
			pos += 2;
		}
		_Rhythm = Utils.bytes2short(data, pos, _LE);
		pos += 2;
		_Axis = Utils.bytes2short(data, pos, _LE);
		pos += 2;
		_Waveform = Utils.bytes2short(data, pos, _LE);
		pos += 2;
		_Peak = Utils.bytes2int(data, pos, _LE);
		pos += 4;
		_hr = Utils.bytes2short(data, pos, _LE);
		pos += 2;
		_beat_type = Utils.bytes2short(data, pos, _LE);
		pos += 2;
		_Rhythm2 = Utils.bytes2short(data, pos, _LE);
	}

	/**
	 * Reads data[offset] to data[offset+6] in the same order generateResult writes them. _ST keeps
	 * its zeros, and a null array leaves every field at its default.
	 */
	public ECGStroageResult(int[] data, int offset) {
		if (data != null) {
			_Rhythm = (short) data[offset + 0];
			_Axis = (short) data[offset + 1];
			_Waveform = (short) data[offset + 2];
			_Rhythm2 = (short) data[offset + 3];
			_Peak = (int) data[offset + 4];
			_hr = (short) data[offset + 5];
			_beat_type = (short) data[offset + 6];

		}
	}

	/**
	 * Passed as the byte-order flag to every conversion, so getByte and the byte constructor
	 * agree.
	 */
	public final static boolean _LE = false;

	public byte[] getByte() {
		// 12 ST values, 6 shorts and one int
		byte[] data = new byte[12 * 2 + 2 * 6 + 4];
		int pos = 0;
		for (int i = 0; i < 12; i++) {
			Utils.short2bytes(_ST[i], data, pos, _LE);
			pos += 2;
		}
		Utils.short2bytes(_Rhythm, data, pos, _LE);
		pos += 2;
		Utils.short2bytes(_Axis, data, pos, _LE);
		pos += 2;
		Utils.short2bytes(_Waveform, data, pos, _LE);
		pos += 2;
		Utils.int2bytes(_Peak, data, pos, _LE);
		pos += 4;
		Utils.short2bytes(_hr, data, pos, _LE);
		pos += 2;
		Utils.short2bytes(_beat_type, data, pos, _LE);
		pos += 2;
		Utils.short2bytes(_Rhythm2, data, pos, _LE);
		return data;
	}

	public void generateResult(int[] data, int offset) {
		data[offset + 0] = _Rhythm;
		data[offset + 1] = _Axis;
		data[offset + 2] = _Waveform;
		data[offset + 3] = _Rhythm2;
		data[offset + 4] = _Peak;
		data[offset + 5] = _hr;
		data[offset + 6] = _beat_type;
	}
}
