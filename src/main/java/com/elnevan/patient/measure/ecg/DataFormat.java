/*
 * Strategy for a sample file layout: positioning by sample index, counting samples and reading
 * blocks from a RandomAccessFile.
 */
package com.elnevan.patient.measure.ecg;

import java.io.RandomAccessFile;

public interface DataFormat {
	
	public boolean seek_to(RandomAccessFile in_stream, int pos);
	
	public long length(RandomAccessFile in_stream);
	
	public Object getData(RandomAccessFile in_stream,int pos, int len);

}
