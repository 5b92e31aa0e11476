/*
 * Extends the producer with sample-indexed seeking, range reads, total length and current
 * position.
 */
package com.elnevan.patient.measure.ecg;

/*
 * 可随机定位的数据生产者基类 
 */
public abstract class IRandomAcquisition extends IAcquisition  {
	public abstract void seek_to(int samples);
	public abstract Object getData(int pos,int len);
	public abstract long Length();
	public abstract long Pos();
}
