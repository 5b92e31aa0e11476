/*
 * Reads the status short from 8-byte records in an existing "<path>.sport" file. Record index / 25
 * is used, e.g. index 60 → record 2 → byte offset 22.
 */
package com.elrinex.tkecg.sport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * FileName: SportStatusFile.java 
 * Description: 运动状态文件
 */
public class SportStatusFile {
	private RandomAccessFile mFile;

	public SportStatusFile(String path) throws FileNotFoundException {
		File f = new File(path + ".sport");
		if (!f.exists()) {
			throw new FileNotFoundException();
		}
		this.mFile = new RandomAccessFile(f, "rw");
	}

	/**
	 * @param index
	 * @return
	 * 通过index获取sport log的状态
	 */
	public int getStatus(int index) {
		try {
			if (mFile != null) {
				final long position = index / 25;

				mFile.seek(position * 8 + 6);
				// RandomAccessFile.readShort reads big-endian; any IOException, such as reading
				// past the end, yields 0.
				return mFile.readShort();
			}
		} catch (IOException e) {
		}
		return 0;
	}

}
