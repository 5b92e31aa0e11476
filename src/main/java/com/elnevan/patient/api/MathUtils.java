package com.elnevan.patient.api;

import com.elnevan.patient.connect.http.HttpJsonDataSend;
import com.elnevan.patient.measure.ecg.ECGUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Byte codec of the Bluetooth frames (TaskCreator / DfthParser), the TCP messages (TcpByteSend /
 * TcpParser) and the ECG file headers, plus the time strings the screens and the uploads use.
 * The last argument of the byte helpers is the byte order: true = little endian (device frames and
 * file headers), false = big endian.
 */
public class MathUtils {

	/**
	 * When the last measurement plan was handed to the blood-pressure monitor.
	 */
	private static long sendTime;

	/**
	 * Reads a signed 16-bit value at offset.
	 */
	public static short bytes2short(byte[] data, int offset, boolean littleEndian) {
		if (littleEndian) {
			// & 0xff stops sign extension of each byte. For example {0x34, 0x12} little endian
			// gives 0x1234, and {0xff, 0xff} gives -1.
			return (short) ((data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8));
		}
		return (short) (((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff));
	}

	/**
	 * Reads a signed 32-bit value at offset.
	 */
	public static int bytes2int(byte[] data, int offset, boolean littleEndian) {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			// Little endian reads from the last byte down, so the first byte ends up lowest:
			// {0x78, 0x56, 0x34, 0x12} gives 0x12345678.
			int index = littleEndian ? offset + 3 - i : offset + i;
			value = (value << 8) | (data[index] & 0xff);
		}
		return value;
	}

	/**
	 * Reads an IEEE-754 float at offset.
	 */
	public static float bytes2float(byte[] data, int offset, boolean littleEndian) {
		return Float.intBitsToFloat(bytes2int(data, offset, littleEndian));
	}

	/**
	 * Writes the 2 bytes of value at offset.
	 */
	public static void short2bytes(short value, byte[] dest, int offset, boolean littleEndian) {
		if (littleEndian) {
			dest[offset] = (byte) value;
			// The shift is arithmetic, but the byte cast keeps only the low 8 bits, so the sign
			// does not matter.
			dest[offset + 1] = (byte) (value >> 8);
		} else {
			dest[offset] = (byte) (value >> 8);
			dest[offset + 1] = (byte) value;
		}
	}

	/**
	 * Writes the 4 bytes of value at offset.
	 */
	public static void int2bytes(int value, byte[] dest, int offset, boolean littleEndian) {
		for (int i = 0; i < 4; i++) {
			// Byte i of value (i = 0 is the lowest) goes to offset + i in little endian, or to
			// offset + 3 - i in big endian.
			int index = littleEndian ? offset + i : offset + 3 - i;
			dest[index] = (byte) (value >> (8 * i));
		}
	}

	/**
	 * Writes the IEEE-754 bits of value at offset.
	 */
	public static void float2bytes(float value, byte[] dest, int offset, boolean littleEndian) {
		int2bytes(Float.floatToIntBits(value), dest, offset, littleEndian);
	}

	/**
	 * Two lower-case hex digits per byte, without separators.
	 */
	public static String getStringToHex(byte[] data) {
		return HttpJsonDataSend.byte2Str(data);
	}

	/**
	 * True when every element equals value.
	 */
	public static boolean checkBoolsIsSame(boolean[] values, boolean value) {
		return ECGUtils.judgeBooleanIs(values, value);
	}

	/**
	 * True for a non-empty string of decimal digits.
	 */
	public static boolean isNumber(String s) {
		// Only ASCII digits match; signs, decimal points and spaces fail, while a string too long
		// for an int still passes.
		return s != null && s.matches("[0-9]+");
	}

	public static String getStrTimeByLong(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/**
	 * Parses time with pattern into epoch milliseconds; 0 when it does not match.
	 */
	public static long getLongTimeByStr(String time, String pattern) {
		try {
			// A new format per call because SimpleDateFormat is not thread-safe; it uses the
			// default time zone.
			return new SimpleDateFormat(pattern).parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			// 0 is also a real epoch time, so callers cannot tell it apart from a parse failure.
			return 0;
		}
	}

	/**
	 * Local midnight of the given date in epoch milliseconds; month is 0-based, as a DatePicker
	 * gives it to its callers.
	 */
	public static long getLongTime(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time of day, which Calendar.getInstance() would otherwise
		// keep.
		c.clear();
		// month 0 is January.
		c.set(year, month, day);
		return c.getTimeInMillis();
	}

	/**
	 * Full date and time, e.g. shown above a service message.
	 */
	public static String getTotalTimeString(long time) {
		return getStrTimeByLong(time, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * The date part of an ECG history line.
	 */
	public static String getStartEndTimeByLong(long time) {
		return getStrTimeByLong(time, "yyyy-MM-dd");
	}

	/**
	 * The clock part ("HH:mm") of an ECG history line.
	 */
	public static String getTime(long time) {
		return ECGUtils.getECGStartTime(time);
	}

	/**
	 * A duration in milliseconds as "HH:mm:ss".
	 */
	public static String getHMS(long time) {
		return ECGUtils.getECGRecordTime(time);
	}

	/**
	 * Date of a notification, "yyyy-MM-dd HH:mm".
	 */
	public static String getStringTime(long time) {
		return getStrTimeByLong(time, "yyyy-MM-dd HH:mm");
	}

	/**
	 * A service deadline, "yyyy-MM-dd".
	 */
	public static String getDeadLineTime(long time) {
		return getStrTimeByLong(time, "yyyy-MM-dd");
	}

	public static void setSendTime(long time) {
		sendTime = time;
	}
}
