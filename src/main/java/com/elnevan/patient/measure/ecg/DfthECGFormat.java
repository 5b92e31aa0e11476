/*
 * Reads a multi-channel ECG file that has a fixed 100-byte header followed by interleaved 2-byte
 * samples. The constructor parses channel count, sampling rate, start time and AD unit from the
 * header. seek_to and length turn sample-point indexes into byte offsets, and getData reads a span
 * into a BinMatrix wrapped in a new ECGData.
 */
package com.elnevan.patient.measure.ecg;

import com.elnevan.patient.api.MathUtils;

import java.io.IOException;
import java.io.RandomAccessFile;

public class DfthECGFormat implements DataFormat {
	
	private static final int					HEAD_SIZE	   = 100;
	
	public short								_chan			 = 12;
	public int									_byte_per_point  = 2;
	public int 									_time			 = 0;
	public int 									_sampling		 = 0;
	public float                                _adunit			 = 109.223f;
	
	public DfthECGFormat(RandomAccessFile in_stream) {
		//初始化读取头部文件
		byte [] head = new byte[100];
		try {
			in_stream.seek(0);
			in_stream.read(head);
			_chan     = MathUtils.bytes2short(head, 10, true);
			_sampling = MathUtils.bytes2short(head, 12, true);
			// Start time is stored in seconds; getData multiplies it by 1000 to get milliseconds.
			_time     = MathUtils.bytes2int(head,   16, true);
			_adunit   = MathUtils.bytes2float(head, 20, true); //AD单位电压值
			// A zero AD unit in the header falls back to the default value, so the stored unit is
			// never zero.
			if(_adunit == 0) {
				_adunit = 109.223f;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean seek_to(RandomAccessFile in_stream, int pos) {
		//计算跳转坐标值
		long p = _chan * pos * _byte_per_point + HEAD_SIZE;
		try {
			in_stream.seek(p);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public long length(RandomAccessFile in_stream) {
		long l = 0;
		long len = 0;
		try {
			len = in_stream.length() - HEAD_SIZE;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// An empty file, a header-only file or a zero channel count gives 0 points instead of
		// dividing by zero.
		if(len == 0 || _chan == 0 || _byte_per_point == 0) {
			return l; 
		}
		
		l = len/(_chan * _byte_per_point);
		return l;
	}

	@Override
	public Object getData(RandomAccessFile in_stream,int pos, int len) {
		seek_to(in_stream,pos);
		ECGData data = new ECGData();
		
		BinMatrix<Short> block = new BinMatrix<Short>(_chan, len);
		byte[] buffer = new byte[_byte_per_point*_chan*len];
		try {
			in_stream.read(buffer);
			for(int i=0;i<block.row()*block.col();i++)
			{
				// Samples arrive channel by channel within each point, so i modulo the channel
				// count gives the row and i divided by it gives the column. This matches
				// BinMatrix's column-major layout.
				int r = i % block.row();
				int c = i / block.row();
				// The byte offset uses a fixed stride of 2 (i*2), matching the 2-byte point size.
				short val = MathUtils.bytes2short(buffer, i*2, true);
				block.set_element(r, c, val);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		block.set_adunit(_adunit);
		data.setStartMeasureTime(_time * 1000L);
		data.getWaveData().putData(block);
		data.getWaveData().set_adunit(_adunit);
		
		return data;
	}
}
