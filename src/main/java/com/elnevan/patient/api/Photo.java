/*
 * Mutable holder for one photo record: two integer ids, an item type, a remote URL path, a local
 * file path and an upload flag.
 */
package com.elnevan.patient.api;

public class Photo {
	int mAId;
	int mUId;
	boolean mIsUpload;
	String mUrlPath;
	String mLocalPath;
	int mItemType;
	/**
	 * Leaves both paths null and the upload flag false, with ids and type at 0.
	 */
	public Photo(){
		mUrlPath = null;
		mLocalPath = null;
		mIsUpload = false;
	}
	public int getmAId() {
		return mAId;
	}
	public void setmAId(int mAId) {
		this.mAId = mAId;
	}
	public int getmUId() {
		return mUId;
	}
	public void setmUId(int mUId) {
		this.mUId = mUId;
	}
	public boolean ismIsUpload() {
		return mIsUpload;
	}
	public void setmIsUpload(boolean mIsUpload) {
		this.mIsUpload = mIsUpload;
	}
	
	public Photo(int AId,int UId,int itemType,String urlPath,String localPath,boolean isUpload){
		mAId = AId;
		mUId = UId;
		mItemType = itemType;
		mUrlPath = urlPath;
		mLocalPath = localPath;
		mIsUpload = isUpload;
	}
	public int getmItemType() {
		return mItemType;
	}
	public void setmItemType(int mItemType) {
		this.mItemType = mItemType;
	}
	public String getmUrlPath() {
		return mUrlPath;
	}
	public void setmUrlPath(String mUrlPath) {
		this.mUrlPath = mUrlPath;
	}
	public String getmLocalPath() {
		return mLocalPath;
	}
	public void setmLocalPath(String mLocalPath) {
		this.mLocalPath = mLocalPath;
	}
}
