/*
 * Holds one three-axis acceleration sample as shorts. Raw readings above 512 are folded back into
 * range. The sample gives a Euclidean magnitude for LocalSportAlgorithm and packs itself with a
 * status into 8 bytes for LocalSportLog.
 */
package com.elrinex.tkecg.sport;

import com.elnevan.patient.api.MathUtils;

import java.io.IOException;
import java.io.Serializable;

/**
 * FileName: SportLocal.java 加速度记录测试类
 */
public class SportLocal implements Serializable {
	private short mX, mY, mZ;

	public SportLocal() {
		this.mX = 0;
		this.mY = 0;
		this.mZ = 0;
	}

	/**
	 * 获取X,Y,Z方向上的加速度信息，计算出摆动的幅度
	 * @param datas
	 * @param offset
	 */
	public SportLocal(short[] datas, int offset) {
		// Needs datas[offset] through datas[offset + 2]. Readings above 512 become 1024 - value,
		// e.g. 600 → 424 and 1000 → 24; 512 is kept.
		mX = datas[offset];
		if (mX > 512) {
			mX = (short) (1024 - mX);
		}

		mY = datas[offset + 1];
		if (mY > 512) {
			mY = (short) (1024 - mY);
		}

		mZ = datas[offset + 2];
		if (mZ > 512) {
			mZ = (short) (1024 - mZ);
		}
	}

	public void setX(short x) {
		this.mX = x;
	}

	public void setY(short y) {
		this.mY = y;
	}

	public void setZ(short z) {
		this.mZ = z;
	}

	public short getX() {
		return this.mX;
	}

	public short getY() {
		return this.mY;
	}

	public short getZ() {
		return this.mZ;
	}

	public double mod() {
		// Products are computed as int, so squares of shorts do not overflow; e.g. (3, 4, 0) gives
		// 5.
		return Math.sqrt(mX * mX + mY * mY + mZ * mZ);
	}

	public byte[] getBuffer(short status) throws IOException {
		// Bytes 0–1 hold x, 2–3 y, 4–5 z and 6–7 the status; MathUtils's flag sets the byte order.
		byte[] buffer = new byte[8];
		MathUtils.short2bytes(mX, buffer, 0, false);
		MathUtils.short2bytes(mY, buffer, 2, false);
		MathUtils.short2bytes(mZ, buffer, 4, false);
		MathUtils.short2bytes(status, buffer, 6, false);

		return buffer;
	}

}
