/*
 * Appends one 8-byte record per SportLocal sample to a file. Each write classifies the sample with
 * this log's own LocalSportAlgorithm and packs x, y, z and that status through getBuffer. It then
 * writes the whole buffer and forces it to disk. save forces and closes the channel. Because the
 * algorithm keeps state, writes must come in sample order.
 */
package com.elrinex.tkecg.sport;

import com.elrinex.tkecg_h01.ecg.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * FileName: LocalSportLog.java 本地运动数据记录
 */
public class LocalSportLog {
	private FileOutputStream mFileOutPutStream;
	private FileChannel mFileChannel;

	private LocalSportAlgorithm _algorithm = new LocalSportAlgorithm();

	/**
	 * @param str
	 *            写入文件的路径
	 */
	public LocalSportLog(String str) {
		try {
			// FileOutputStream truncates an existing file, so each log starts empty.
			File f = new File(str);
			FileUtils.checkFile(f);
			// If opening the file fails, the stream and the channel stay null; write and save then
			// do nothing.
			mFileOutPutStream = new FileOutputStream(f);
			mFileChannel = mFileOutPutStream.getChannel();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void write(SportLocal local) {
		if (mFileChannel == null) {
			return;
		}
		try {
			// Computing the status here advances the algorithm's state once per written sample.
			byte[] buffer = local.getBuffer((short) get_status(local));
			ByteBuffer b = ByteBuffer.allocate(buffer.length);
			((Buffer) b).clear();
			b.put(buffer);
			((Buffer) b).flip();
			// A channel write may take fewer bytes than remain, so it loops until the buffer is
			// drained.
			while (b.hasRemaining()) {
				mFileChannel.write(b);
			}
			// Forces after every record, including file metadata.
			mFileChannel.force(true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存运动数据的记录
	 */
	public void save() {
		try {
			if (mFileOutPutStream != null) {
				mFileChannel.force(true);
				mFileChannel.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取运动的状态
	 * @param in
	 * @return
	 */
	private int get_status(SportLocal in) {
		return _algorithm.process(in);
	}

}
