package com.elnevan.patient.sync;

/**
 *
 *@Description:数据同步接口。
 */
public interface SyncDataInterface {

	/**
	 * 同步完成信息
	 * @param flag
	 * @param statue 0；网络错误 1；上传完成 2；已经是最新的，不需要上传 3；3G网络，提示开启3G 4；不允许开启3G 5； 没有数据同步  6；下载完成 
	 */
	void onComplete(int flag,int statue);
	
	/**
	 * 更新同步情况
	 * @param progress
	 */
	void onUpdate(int progress);
}
