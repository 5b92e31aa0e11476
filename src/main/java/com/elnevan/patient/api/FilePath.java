/*
 * Groups photos under one integer item type, pairing that type with the list of Photo entries that
 * belong to it.
 */
package com.elnevan.patient.api;

import java.util.ArrayList;

/**
 * 按类型保存的图片路径
 */
public class FilePath {
	/**
	 * 图片的类型
	 */
	private int mItemType;
	/**
	 * 当前图片类型所对应的图片路径
	 */
	private ArrayList<Photo> mFilePaths;

	public int getmItemType() {
		return mItemType;
	}
	public void setmItemType(int mItemType) {
		this.mItemType = mItemType;
	}
	public ArrayList<Photo> getmFilePaths() {
		return mFilePaths;
	}
	public void setmFilePaths(ArrayList<Photo> mFilePaths) {
		this.mFilePaths = mFilePaths;
	}
	
}
