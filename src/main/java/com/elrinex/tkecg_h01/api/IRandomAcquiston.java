/*
 * A positional reader contract: fetch data by position and length, read heart-rate values, and
 * seek.
 */
package com.elrinex.tkecg_h01.api;

public interface IRandomAcquiston {
	
	public Object getData(int pos, int length);
	
	public int getHrPosition(int pos);
	
	public short getHr(int pos);

	public void seek_to(int position);

	public long Length();

	public long Pos() ;
}
