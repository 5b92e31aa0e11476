/*
 * Builds device command frames, each wrapped in a Task. A frame is 0x55 0xAA, a two-byte length, a
 * two-byte sequence id, a command byte, the payload and one checksum byte; the length counts the
 * bytes from the length field through the payload, so the array is length + 3 bytes. The checksum
 * is the byte-wrapping sum of those counted bytes. Most builders advance the shared static
 * sequence counter after using it.
 */
package com.elnevan.patient.blue;

import android.util.Log;

import com.elnevan.patient.api.MathUtils;
import com.elnevan.patient.api.MeasurePlanModel;
import com.elnevan.patient.api.Task;

public class TaskCreator {
	/**
	 * A short, so advancing past 32767 wraps to -32768; the handshake builder reuses the current
	 * value without advancing it.
	 */
	private static short _seq_id = 0;

	/**
	 * Here the checksum sums len bytes starting at index 2, like the other builders. The sequence
	 * id is not advanced.
	 */
	public static Task createSyncTimeTask(int type) {
		byte[] buffer = new byte[12];
		short cur_len = 0;
		buffer[cur_len++] = 0x55;
		buffer[cur_len++] = (byte) 0xAA;
		short len = 9;
		MathUtils.short2bytes(len, buffer, cur_len, true);
		cur_len += 2;
		MathUtils.short2bytes(_seq_id, buffer, cur_len, true);
		cur_len += 2;
		buffer[cur_len++] = (byte) 0xA2;
		// The four-byte type payload is why len is 9 and the array 12 bytes.
		MathUtils.int2bytes(type, buffer, cur_len, true);
		cur_len += 4;
		buffer[cur_len] = 0;
		for (int i = 0; i < len; i++) {
			buffer[cur_len] += buffer[i + 2];
		}
		return new Task(buffer);
	}

	/**
	 * Queued by the receive thread after an idle spell. Example with _seq_id 0: the counted bytes
	 * sum to 6 + 0xA1 = 0xA7, whatever order short2bytes writes the length in.
	 */
	public static Task createHandShockTask() {
		byte[] buffer = new byte[9];
		short cur_len = 0;
		buffer[cur_len++] = 0x55;
		buffer[cur_len++] = (byte) 0xAA;
		short len = 6;
		MathUtils.short2bytes(len, buffer, cur_len, true);
		cur_len += 2;
		MathUtils.short2bytes(_seq_id, buffer, cur_len, true);
		cur_len += 2;
		buffer[cur_len++] = (byte) 0xA1;
		buffer[cur_len++] = 0;
		buffer[cur_len] = 0;
		for (int i = 0; i < len; i++) {
			buffer[cur_len] += buffer[i + 2];
		}
		return new Task(buffer);
	}

	/**
	 * Shares command byte 0xA3 with createEndAcqTask; the payload byte is 1 here and 0 there.
	 */
	public static Task createStartAcqTask() {
		byte[] buffer = new byte[9];
		short cur_len = 0;
		buffer[cur_len++] = 0x55;
		buffer[cur_len++] = (byte) 0xAA;
		short len = 6;
		MathUtils.short2bytes(len, buffer, cur_len, true);
		cur_len += 2;
		MathUtils.short2bytes(_seq_id, buffer, cur_len, true);
		cur_len += 2;
		buffer[cur_len++] = (byte) 0xA3;
		buffer[cur_len++] = (byte) 1;
		buffer[cur_len] = 0;
		for (int i = 0; i < len; i++) {
			buffer[cur_len] += buffer[i + 2];
		}
		// Advancing after the frame is built means this frame carries the pre-increment id.
		_seq_id++;
		return new Task(buffer);
	}

	public static Task createEndAcqTask() {
		byte[] buffer = new byte[9];
		short cur_len = 0;
		buffer[cur_len++] = 0x55;
		buffer[cur_len++] = (byte) 0xAA;
		short len = 6;
		MathUtils.short2bytes(len, buffer, cur_len, true);
		cur_len += 2;
		MathUtils.short2bytes(_seq_id, buffer, cur_len, true);
		cur_len += 2;
		buffer[cur_len++] = (byte) 0xA3;
		buffer[cur_len++] = 0;
		buffer[cur_len] = 0;
		for (int i = 0; i < len; i++) {
			buffer[cur_len] += buffer[i + 2];
		}
		_seq_id++;
		return new Task(buffer);
	}

	/**
	 * Nine-byte frame with len 6 and a zero payload byte, like the next four builders; only the
	 * command byte differs.
	 */
	public static Task createNIBPAcqTask() {
		byte[] buffer = new byte[9];
		short cur_len = 0;
		buffer[cur_len++] = 0x55;
		buffer[cur_len++] = (byte) 0xAA;
		short len = 6;
		MathUtils.short2bytes(len, buffer, cur_len, true);
		cur_len += 2;
		MathUtils.short2bytes(_seq_id, buffer, cur_len, true);
		cur_len += 2;
		buffer[cur_len++] = (byte) 0xC0;
		buffer[cur_len++] = 0;
		buffer[cur_len] = 0;
		for (int i = 0; i < len; i++) {
			buffer[cur_len] += buffer[i + 2];
		}
		_seq_id++;
		return new Task(buffer);
	}

	public static Task createEndNIBPAcqTask() {
		byte[] buffer = new byte[9];
		short cur_len = 0;
		buffer[cur_len++] = 0x55;
		buffer[cur_len++] = (byte) 0xAA;
		short len = 6;
		MathUtils.short2bytes(len, buffer, cur_len, true);
		cur_len += 2;
		MathUtils.short2bytes(_seq_id, buffer, cur_len, true);
		cur_len += 2;
		buffer[cur_len++] = (byte) 0xC1;
		buffer[cur_len++] = 0;
		buffer[cur_len] = 0;
		for (int i = 0; i < len; i++) {
			buffer[cur_len] += buffer[i + 2];
		}
		_seq_id++;
		return new Task(buffer);
	}

	public static Task createStartAdjustTask() {
		byte[] buffer = new byte[9];
		short cur_len = 0;
		buffer[cur_len++] = 0x55;
		buffer[cur_len++] = (byte) 0xAA;
		short len = 6;
		MathUtils.short2bytes(len, buffer, cur_len, true);
		cur_len += 2;
		MathUtils.short2bytes(_seq_id, buffer, cur_len, true);
		cur_len += 2;
		buffer[cur_len++] = (byte) 0xC9;
		buffer[cur_len++] = 0;
		buffer[cur_len] = 0;
		for (int i = 0; i < len; i++) {
			buffer[cur_len] += buffer[i + 2];
		}
		_seq_id++;
		return new Task(buffer);
	}
	
	public static Task createEndAdjustTask() {
		byte[] buffer = new byte[9];
		short cur_len = 0;
		buffer[cur_len++] = 0x55;
		buffer[cur_len++] = (byte) 0xAA;
		short len = 6;
		MathUtils.short2bytes(len, buffer, cur_len, true);
		cur_len += 2;
		MathUtils.short2bytes(_seq_id, buffer, cur_len, true);
		cur_len += 2;
		buffer[cur_len++] = (byte) 0xCA;
		buffer[cur_len++] = 0;
		buffer[cur_len] = 0;
		for (int i = 0; i < len; i++) {
			buffer[cur_len] += buffer[i + 2];
		}
		_seq_id++;
		return new Task(buffer);
	}

	public static Task createCancelSSC() {
		byte[] buffer = new byte[9];
		short cur_len = 0;
		buffer[cur_len++] = 0x55;
		buffer[cur_len++] = (byte) 0xAA;
		short len = 6;
		MathUtils.short2bytes(len, buffer, cur_len, true);
		cur_len += 2;
		MathUtils.short2bytes(_seq_id, buffer, cur_len, true);
		cur_len += 2;
		buffer[cur_len++] = (byte) 0x03;
		buffer[cur_len++] = 0;
		buffer[cur_len] = 0;
		for (int i = 0; i < len; i++) {
			buffer[cur_len] += buffer[i + 2];
		}
		_seq_id++;
		return new Task(buffer);
	}

	/**
	 * The caller's byte fills the payload slot and so enters the checksum.
	 */
	public static Task createCancelService(byte service) {
		byte[] buffer = new byte[9];
		short cur_len = 0;
		buffer[cur_len++] = 0x55;
		buffer[cur_len++] = (byte) 0xAA;
		short len = 6;
		MathUtils.short2bytes(len, buffer, cur_len, true);
		cur_len += 2;
		MathUtils.short2bytes(_seq_id, buffer, cur_len, true);
		cur_len += 2;
		buffer[cur_len++] = (byte) 0xA5;
		buffer[cur_len++] = service;
		buffer[cur_len] = 0;
		for (int i = 0; i < len; i++) {
			buffer[cur_len] += buffer[i + 2];
		}
		_seq_id++;
		return new Task(buffer);
	}

	public static Task createPlanTask(MeasurePlanModel plan) {
		short total_count = plan.getTotalCount();
		// Caps the entries at 49, so len is at most 13 + 98 = 111 and the frame 114 bytes; 3
		// entries give len 19 and 22 bytes.
		if (total_count > 49) {
			total_count = 49;
		}
		// 13 covers length 2, sequence 2, command 1, count 2, alarm time 2 and start time 4; each
		// entry adds two.
		short len = (short) (13 + total_count * 2);
		byte[] buffer = new byte[3 + len];
		short cur_len = 0;
		buffer[cur_len++] = 0x55;
		buffer[cur_len++] = (byte) 0xAA;
		MathUtils.short2bytes(len, buffer, cur_len, true);
		cur_len += 2;
		MathUtils.short2bytes(_seq_id, buffer, cur_len, true);
		cur_len += 2;
		buffer[cur_len++] = (byte) 0xd1;
		MathUtils.short2bytes(total_count, buffer, cur_len, true);
		cur_len += 2;
		int alarmTime = plan.getAlarmTime();
		// Narrowed to a short, so only the low 16 bits of the alarm time are sent.
		MathUtils.short2bytes((short) alarmTime, buffer, cur_len, true);
		cur_len += 2;
		int startTime = plan.getStartTime();
		MathUtils.int2bytes((int) startTime, buffer, cur_len, true);
		cur_len += 4;
		// getSpaceTime() must hold at least total_count values, or the loop throws
		// ArrayIndexOutOfBoundsException.
		short[] plans = plan.getSpaceTime();
		for (int i = 0; i < total_count; i++) {
			MathUtils.short2bytes(plans[i], buffer, cur_len, true);
			cur_len += 2;

		}
		// The checksum lands at index 2 + len, the last byte of the array.
		buffer[cur_len] = 0;
		for (int i = 0; i < len; i++) {
			buffer[cur_len] += buffer[i + 2];
		}
		_seq_id++;
		// Building the frame also stamps the send time in MathUtils, whether or not the task is
		// ever queued.
		MathUtils.setSendTime(System.currentTimeMillis());
		Log.e("MeasureTime", "下发测量计划  MeasureTime--->" + startTime);
		return new Task(buffer);
	}

	/**
	 * Writes the length bytes 0x06, 0 directly instead of through short2bytes, and the
	 * post-increment encodes the id before advancing it.
	 */
	public static Task createQueryMeasureResult() {
		byte[] buffer = new byte[9];
		int cur_len = 0;
		buffer[cur_len++] = 0x55;
		buffer[cur_len++] = (byte) 0xAA;
		buffer[cur_len++] = (byte) 0x06;
		buffer[cur_len++] = 0;
		MathUtils.short2bytes(_seq_id++, buffer, cur_len, true);
		cur_len += 2;
		buffer[cur_len++] = (byte) 0xd5;
		buffer[cur_len++] = 0;
		buffer[cur_len] = 0;
		// Indices 2 to 7 are the same six bytes the len-based loops sum.
		for (int i = 2; i < 8; i++) {
			buffer[cur_len] += buffer[i];
		}
		return new Task(buffer);
	}

	// 查询测量计划
	public static Task createQueryPlan() {
		byte[] buffer = new byte[9];
		short cur_len = 0;
		buffer[cur_len++] = 0x55;
		buffer[cur_len++] = (byte) 0xAA;
		short len = 6;
		MathUtils.short2bytes(len, buffer, cur_len, true);
		cur_len += 2;
		MathUtils.short2bytes(_seq_id, buffer, cur_len, true);
		cur_len += 2;
		buffer[cur_len++] = (byte) 0xd4;
		buffer[cur_len++] = 0;
		buffer[cur_len] = 0;
		for (int i = 0; i < len; i++) {
			buffer[cur_len] += buffer[i + 2];
		}
		_seq_id++;
		return new Task(buffer);
	}

	// 查询准备状态
	public static Task createCheckDeviceStatus() {

		// Same hand-built layout as createQueryMeasureResult, with a different command byte.
		byte[] buffer = new byte[9];
		int cur_len = 0;
		buffer[cur_len++] = 0x55;
		buffer[cur_len++] = (byte) 0xAA;
		buffer[cur_len++] = (byte) 0x06;
		buffer[cur_len++] = 0;
		MathUtils.short2bytes(_seq_id++, buffer, cur_len, true);
		cur_len += 2;
		buffer[cur_len++] = (byte) 0xd8;
		buffer[cur_len++] = 0;
		buffer[cur_len] = 0;
		for (int i = 2; i < 8; i++) {
			buffer[cur_len] += buffer[i];
		}
		return new Task(buffer);
	}

	// 查询设备版本号
	public static Task createQueryVersion() {
		byte[] buffer = new byte[9];
		int cur_len = 0;
		buffer[cur_len++] = 0x55;
		buffer[cur_len++] = (byte) 0xAA;
		buffer[cur_len++] = (byte) 0x06;
		buffer[cur_len++] = 0;
		MathUtils.int2bytes(_seq_id++, buffer, cur_len, true);
		cur_len += 2;
		buffer[cur_len++] = (byte) 0xd0;
		buffer[cur_len++] = 0;
		// Sums indices 2 through 7 into index 8, which starts at zero because the array is new.
		for (int i = 2; i < cur_len; i++) {
			buffer[cur_len] += buffer[i];
		}
		return new Task(buffer);
	}

}
