/*
 * Serializable holder for one item to share: the content, the share method, the file holding the
 * shared content, and a time stamp. The constructor records the current epoch milliseconds and the
 * content, while the method and file stay null until they are set. Writing it with Java object
 * streams needs the content object to be serializable as well.
 */
package com.elrinex.tkecg_h01.share;

import java.io.File;
import java.io.Serializable;

public class ShareModel<T> implements Serializable {
	private long mShareTime;// 记录时间
	private T mShareContent;// 分享数据对象
	private String mShareMethod;// 分享方式
	private File mPathFile;// 存储分享内容文件路径

	public ShareModel(T mShareContent) {
		super();
		this.mShareTime = System.currentTimeMillis();
		this.mShareContent = mShareContent;
	}

	public long getmShareTime() {
		return mShareTime;
	}

	public void setmShareTime(long mShareTime) {
		this.mShareTime = mShareTime;
	}

	public T getmShareContent() {
		return mShareContent;
	}

	public void setmShareContent(T mShareContent) {
		this.mShareContent = mShareContent;
	}

	public String getmShareMethod() {
		return mShareMethod;
	}

	public void setmShareMethod(String mShareMethod) {
		this.mShareMethod = mShareMethod;
	}

	public File getmPathFile() {
		return mPathFile;
	}

	public void setmPathFile(File mPathFile) {
		this.mPathFile = mPathFile;
	}

}
