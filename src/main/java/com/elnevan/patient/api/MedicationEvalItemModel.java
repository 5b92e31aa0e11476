/*
 * Holds one medicine review as a plain bean filled through setters; comparison looks only at the
 * creation time.
 */
package com.elnevan.patient.api;

/**
 * One review of a medicine. Sorting puts the newest review first.
 */
public class MedicationEvalItemModel implements Comparable<MedicationEvalItemModel> {

	private String userName;
	private String content;
	private long createTime;
	private String imagePhoto;
	private int userId;

	public MedicationEvalItemModel() {
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setImagePhoto(String imagePhoto) {
		this.imagePhoto = imagePhoto;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	@Override
	public int compareTo(MedicationEvalItemModel another) {
		// The arguments are swapped to give descending order: createTime 200 against another's 100
		// compares 100 with 200, which is negative, so the newer item sorts first; equal times
		// give 0.
		return Long.compare(another.createTime, createTime);
	}
}
