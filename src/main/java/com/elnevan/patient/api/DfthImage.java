/*
 * Describes an image by an id, a name, a version and two URIs; the URIs and the version can be
 * replaced through setters, while the id, name and default URI are fixed at construction.
 * DfthImageUtils supplies id constants and builds URIs with a scheme prefix chosen by source type.
 */
package com.elnevan.patient.api;

public class DfthImage {

	private final int mId;
	private String mImageUri;
	private String mBrowerUri;
	private final String mName;
	private long mVersion; // 版本
	private final String mDefaultUri;

	public DfthImage(int id, String imageUri, String browerUri, String name, long version) {
		this(id, imageUri, browerUri, name, version, "");
	}

	public DfthImage(int id, String imageUri, String browerUri, String name, long version, String defaultUri) {
		mId = id;
		mImageUri = imageUri;
		mBrowerUri = browerUri;
		mName = name;
		mVersion = version;
		mDefaultUri = defaultUri;
	}

	public int getmId() {
		return mId;
	}

	public String getmImageUri() {
		return mImageUri;
	}

	public String getmBrowerUri() {
		return mBrowerUri;
	}

	public String getmName() {
		return mName;
	}

	public long getmVersion() {
		return mVersion;
	}

	public String getmDefaultUri() {
		return mDefaultUri;
	}

	public void setImageUri(String mImageUri) {
		this.mImageUri = mImageUri;
	}

	public void setBrowerUri(String mBrowerUri) {
		this.mBrowerUri = mBrowerUri;
	}

	public void setVersion(long mVersion) {
		this.mVersion = mVersion;
	}

	/**
	 * The id constants are all distinct: 40 to 42, then 50 through 100 in steps of 10.
	 */
	public static class DfthImageUtils {

		public static enum Type {
			DRAWBALE, ASSETS, FILE, NETWORK,
		}
		// 循环广告的广告图大小
		public static final int HOME_CYCLE1 = 40;
		public static final int HOME_CYCLE2 = 41;
		public static final int HOME_CYCLE3 = 42;
		// 心电历史
		public static final int ECG_HISTORY = 60;
		// 欢迎页广告
		public static final int WELCOME_CYCLE = 50;
		// 心电基础数据
		public static final int ECG_BASE_DATA = 70;
		// 血压历史数据
		public static final int NIBP_HISTORY = 80;
		// 群组信息
		public static final int GROUP_MESSAGE = 90;
		//默认背景图
		public static final int MEDICATION_BACK = 100;
		
		public static String generateUri(Type type, String key) {
			String imgUri = "";
			switch (type) {
			case DRAWBALE:
				imgUri = "drawable://" + key;
				break;
			case ASSETS:
				imgUri = "assets://" + key;
				break;
			case FILE:
				imgUri = "file://" + key;
				break;
			case NETWORK:
				imgUri = key;
				break;
			}
			return imgUri;
		}

	}

}
