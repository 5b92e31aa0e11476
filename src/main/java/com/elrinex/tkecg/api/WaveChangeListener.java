package com.elrinex.tkecg.api;

import com.elrinex.tkecg_h01.ecg.ECGResultFile;

/**
 * 实现效果：波形变化监听
 *
 */
public interface WaveChangeListener {
	/**
	 * 获取文件
	 * 
	 * @return
	 */
	public ECGResultFile getFile();

	/**
	 * 波形变化
	 * 
	 * @param msg
	 */
	public void waveChange(final int msg);
}
