/*
 * Holds one account's login fields and its personal and surgery profile, each behind a plain
 * getter and setter. There are two copy paths. clone() gives an independent object for editing:
 * strings and primitives are shared or copied by value, and surgeryDate, the only mutable field
 * type, gets its own Date. clone(User) pulls only the profile fields from another user into an
 * existing one, so this object keeps its own identity and login.
 */
package com.elnevan.patient.api;

import java.io.Serializable;
import java.util.Date;

/**
 * The patient/account profile, one row of the user table (see db/UserBuilder). An mId of -1 marks
 * the demo (trial) user.
 */
public class User implements Serializable, Cloneable {

	/**
	 * Kept fixed so a serialized User stays readable after fields are added; fields missing from
	 * the stream come back as their defaults.
	 */
	private static final long serialVersionUID = 1L;

	// 账号信息
	private int mId;
	/**
	 * With these empty-string defaults, the string getters of a new User return "" rather than
	 * null until a setter stores null.
	 */
	private String user_count = "";
	private String user_password = "";
	private String accessToken = "";
	private int ecgTemp;
	private long mECGTempTime;

	// 个人资料
	private String userName = "";
	/**
	 * Age is stored apart from userBirth and nothing here derives one from the other, so a caller
	 * that changes one must also set the other.
	 */
	private int uesrAge;
	/** 1 = male, 2 = female */
	private int userSex;
	/** epoch ms */
	private long userBirth;
	private int isHaveDisease;
	private String diseaseHistroy = "";
	private String picturephoto_address = "";
	/** epoch ms of the last profile change */
	private long versionTime;
	private String mobliePhoneNum = "";
	private String hibitHistory = "";
	private int userCity;
	private int userHeight;
	private int userWeight;
	private String friendPhone = "";
	private String homeAddr = "";

	// 手术信息
	private String hospital = "";
	private String doctorName = "";
	private String medicatHistory = "";
	/**
	 * The surgery flag and surgeryDate are independent; surgeryDate may be null whatever the flag
	 * says, and both copy methods allow for that.
	 */
	private boolean surgery;
	private Date surgeryDate;
	private String surgerySummary = "";
	private String surgeryEvaluate = "";

	/**
	 * Leaves numbers at 0, booleans false, surgeryDate null and strings "", which also means mId
	 * is 0 rather than the demo value -1.
	 */
	public User() {
	}

	/**
	 * Deep copy, taken before the profile is edited.
	 */
	@Override
	public User clone() {
		try {
			// Object.clone copies every field by value: Strings are shared, which is harmless
			// because they cannot change.
			User user = (User) super.clone();
			// A Date can be changed in place, so sharing it would let setTime on the copy's date
			// also move the original's date; the copy gets its own.
			if (surgeryDate != null) {
				user.surgeryDate = (Date) surgeryDate.clone();
			}
			return user;
		} catch (CloneNotSupportedException e) {
			// Cannot happen because the class implements Cloneable; wrapping it keeps clone() free
			// of a checked exception.
			throw new AssertionError(e);
		}
	}

	/**
	 * Copies the profile of other (the demo user) into this user; the account fields of this user
	 * (id, count, password, token and ECG service state) are kept.
	 */
	public void clone(User other) {
		userName = other.userName;
		uesrAge = other.uesrAge;
		userSex = other.userSex;
		userBirth = other.userBirth;
		isHaveDisease = other.isHaveDisease;
		diseaseHistroy = other.diseaseHistroy;
		picturephoto_address = other.picturephoto_address;
		// versionTime is copied too, so after the call this user carries the other user's
		// last-change time, not its own.
		versionTime = other.versionTime;
		mobliePhoneNum = other.mobliePhoneNum;
		hibitHistory = other.hibitHistory;
		userCity = other.userCity;
		userHeight = other.userHeight;
		userWeight = other.userWeight;
		friendPhone = other.friendPhone;
		homeAddr = other.homeAddr;
		hospital = other.hospital;
		doctorName = other.doctorName;
		medicatHistory = other.medicatHistory;
		surgery = other.surgery;
		// A fresh Date here as well, so later edits to other's date leave this user's date
		// unchanged.
		surgeryDate = other.surgeryDate == null ? null : (Date) other.surgeryDate.clone();
		surgerySummary = other.surgerySummary;
		surgeryEvaluate = other.surgeryEvaluate;
	}

	public int getmId() {
		return mId;
	}

	public void setmId(int mId) {
		this.mId = mId;
	}

	public String getUser_count() {
		return user_count;
	}

	public void setUser_count(String user_count) {
		this.user_count = user_count;
	}

	public String getUser_password() {
		return user_password;
	}

	public void setUser_password(String user_password) {
		this.user_password = user_password;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getUesrAge() {
		return uesrAge;
	}

	public void setUesrAge(int uesrAge) {
		this.uesrAge = uesrAge;
	}

	public int getUserSex() {
		return userSex;
	}

	public void setUserSex(int userSex) {
		this.userSex = userSex;
	}

	public long getUserBirth() {
		return userBirth;
	}

	public void setUserBirth(long userBirth) {
		this.userBirth = userBirth;
	}

	public int getIsHaveDisease() {
		return isHaveDisease;
	}

	public void setIsHaveDisease(int isHaveDisease) {
		this.isHaveDisease = isHaveDisease;
	}

	public String getDiseaseHistroy() {
		return diseaseHistroy;
	}

	public void setDiseaseHistroy(String diseaseHistroy) {
		this.diseaseHistroy = diseaseHistroy;
	}

	public String get_picturephoto_address() {
		return picturephoto_address;
	}

	public void set_picturephoto_address(String picturephoto_address) {
		this.picturephoto_address = picturephoto_address;
	}

	public long getVersionTime() {
		return versionTime;
	}

	public void setVersionTime(long versionTime) {
		this.versionTime = versionTime;
	}

	public String getMobliePhoneNum() {
		return mobliePhoneNum;
	}

	public void setMobliePhoneNum(String mobliePhoneNum) {
		this.mobliePhoneNum = mobliePhoneNum;
	}

	public int getEcgTemp() {
		return ecgTemp;
	}

	public void setEcgTemp(int ecgTemp) {
		this.ecgTemp = ecgTemp;
	}

	public String getHibitHistory() {
		return hibitHistory;
	}

	public void setHibitHistory(String hibitHistory) {
		this.hibitHistory = hibitHistory;
	}

	public int getUserCity() {
		return userCity;
	}

	public void setUserCity(int userCity) {
		this.userCity = userCity;
	}

	public int getUserHeight() {
		return userHeight;
	}

	public void setUserHeight(int userHeight) {
		this.userHeight = userHeight;
	}

	public int getUserWeight() {
		return userWeight;
	}

	public void setUserWeight(int userWeight) {
		this.userWeight = userWeight;
	}

	public String getFriendPhone() {
		return friendPhone;
	}

	public void setFriendPhone(String friendPhone) {
		this.friendPhone = friendPhone;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getHomeAddr() {
		return homeAddr;
	}

	public void setHomeAddr(String homeAddr) {
		this.homeAddr = homeAddr;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getMedicatHistory() {
		return medicatHistory;
	}

	public void setMedicatHistory(String medicatHistory) {
		this.medicatHistory = medicatHistory;
	}

	public boolean isSurgery() {
		return surgery;
	}

	public void setSurgery(boolean surgery) {
		this.surgery = surgery;
	}

	public Date getSurgeryDate() {
		return surgeryDate;
	}

	/**
	 * Stores the caller's Date object itself, and getSurgeryDate returns that same object, so
	 * changing it outside changes this user; only the two clone methods make a separate copy.
	 */
	public void setSurgeryDate(Date surgeryDate) {
		this.surgeryDate = surgeryDate;
	}

	public String getSurgerySummary() {
		return surgerySummary;
	}

	public void setSurgerySummary(String surgerySummary) {
		this.surgerySummary = surgerySummary;
	}

	public String getSurgeryEvaluate() {
		return surgeryEvaluate;
	}

	public void setSurgeryEvaluate(String surgeryEvaluate) {
		this.surgeryEvaluate = surgeryEvaluate;
	}

	public long getmECGTempTime() {
		return mECGTempTime;
	}

	public void setmECGTempTime(long mECGTempTime) {
		this.mECGTempTime = mECGTempTime;
	}
}
