package com.elnevan.patient.bind;

import java.io.Serializable;

/**
 * A doctor the user can bind, as listed by "get_doctor_list" (id, name, gender, picture,
 * position, birth, workunit). Serializable so it can travel in an Intent extra.
 */
public class BDoctor implements Serializable {
	/**
	 * Fixed, so the serialized form stays the same across edits that keep the fields compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int mId;
	/**
	 * Fields start as null or 0, with no empty-string defaults as in User.
	 */
	private String mName;
	/**
	 * Gender is text here, not the 1/2 code of User.userSex.
	 */
	private String mGender;
	private String mPic;
	private String mPosition;
	private long mBirthTime;
	private String mHospital;

	public BDoctor() {
	}

	public int getmId() {
		return mId;
	}

	public void setmId(int mId) {
		this.mId = mId;
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getmGender() {
		return mGender;
	}

	public void setmGender(String mGender) {
		this.mGender = mGender;
	}

	public String getmPic() {
		return mPic;
	}

	public void setmPic(String mPic) {
		this.mPic = mPic;
	}

	public String getmPosition() {
		return mPosition;
	}

	public void setmPosition(String mPosition) {
		this.mPosition = mPosition;
	}

	public long getmBirthTime() {
		return mBirthTime;
	}

	public void setmBirthTime(long mBirthTime) {
		this.mBirthTime = mBirthTime;
	}

	public String getmHospital() {
		return mHospital;
	}

	public void setmHospital(String mHospital) {
		this.mHospital = mHospital;
	}
}
