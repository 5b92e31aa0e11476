package com.elrinex.mobliemonitor.measure.ecg;

import com.elnevan.patient.api.MathUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Byte codec for the native algorithm's result records (BeatResult, ECGStroageResult) and the TCP
 * frames, plus the date/time text written into those frames. The 2/4-byte and float helpers are
 * the ones of MathUtils; the 8-byte long and the allocating forms are added here. The last
 * argument is the byte order: true = little endian, false = big endian.
 */
public class Utils {

	public static short bytes2short(byte[] data, int offset, boolean littleEndian) {
		return MathUtils.bytes2short(data, offset, littleEndian);
	}

	public static int bytes2int(byte[] data, int offset, boolean littleEndian) {
		return MathUtils.bytes2int(data, offset, littleEndian);
	}

	public static float bytes2float(byte[] data, int offset, boolean littleEndian) {
		return MathUtils.bytes2float(data, offset, littleEndian);
	}

	/**
	 * Reads 8 bytes at offset as a signed long.
	 */
	public static long bytes2long(byte[] data, int offset, boolean littleEndian) {
		long value = 0;
		for (int i = 0; i < 8; i++) {
			// Little endian starts at offset + 7, so in both orders the most significant byte is
			// shifted in first.
			int index = littleEndian ? offset + 7 - i : offset + i;
			// The 0xff mask stops a negative byte from being sign-extended over the bits already
			// read.
			value = (value << 8) | (data[index] & 0xff);
		}
		return value;
	}

	public static void short2bytes(short v, byte[] dest, int offset, boolean littleEndian) {
		MathUtils.short2bytes(v, dest, offset, littleEndian);
	}

	public static void int2bytes(int v, byte[] dest, int offset, boolean littleEndian) {
		MathUtils.int2bytes(v, dest, offset, littleEndian);
	}

	public static void float2bytes(float v, byte[] dest, int offset, boolean littleEndian) {
		MathUtils.float2bytes(v, dest, offset, littleEndian);
	}

	public static byte[] short2bytes(short v, boolean littleEndian) {
		byte[] data = new byte[2];
		MathUtils.short2bytes(v, data, 0, littleEndian);
		return data;
	}

	public static byte[] float2bytes(float v, boolean littleEndian) {
		byte[] data = new byte[4];
		MathUtils.float2bytes(v, data, 0, littleEndian);
		return data;
	}

	public static byte[] long2bytes(long v, boolean littleEndian) {
		byte[] data = new byte[8];
		for (int i = 0; i < 8; i++) {
			// Byte i holds bits 8i to 8i + 7. Little endian puts the lowest byte at index 0 and
			// big endian at index 7, so 1 gives {1, 0, ..., 0} or {0, ..., 0, 1}.
			int index = littleEndian ? i : 7 - i;
			data[index] = (byte) (v >>> (8 * i));
		}
		return data;
	}

	/**
	 * "yyyy-MM-dd", 10 ASCII characters for the TCP frame.
	 */
	public static String getDateString(Date date) {
		// A new formatter on each call, since SimpleDateFormat is not thread safe. Locale.US keeps
		// the digits ASCII whatever the device language.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}

	/**
	 * "HH:mm:ss", 8 ASCII characters for the TCP frame.
	 */
	public static String getTimeString(Date date) {
		return new SimpleDateFormat("HH:mm:ss", Locale.US).format(date);
	}
}
