/*
 * Holds one doctor's profile, the service periods of doctor and user, the sales contact and a
 * picture path, all as plain strings with getters and setters. Instances come either from explicit
 * values or from a JSON object whose keys are read in the JSON constructor.
 */
package com.elnevan.patient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Model class for Doctor data
 * 包含2种构造方式，一种是JSONObject。另外一种通过对象具体参数进行
 */
public class Doctor {
	// 姓名
	private String mName;
	// 性别
	private String mGender;
	// 生日
	private String mBirthday;
	// 工作单位
	private String mWorkUnit;
	// 医生服务开始日期
	private String mDoctorBegin;
	// 医生服务结束日期
	private String mDoctorEnd;
	// 用户开始服务日期
	private String mUserBegin;
	// 用户服务结束日期
	private String mUserEnd;
	// 销售名字
	private String mSaleName;
	// 销售电话
	private String mSalePhone;

	// 头像路径
	private String mHeadpicture;

	// 职位
	private String mPosition;

	// 项目分工
	private String mWorkdivision;

	/**
	 * Leaves position and work division null; the thirteen-argument form sets them.
	 */
	public Doctor(String mName, String mGender, String mBirthday,
				  String mWorkUnit, String mDoctorBegin, String mDoctorEnd,
				  String mUserBegin, String mUserEnd, String mSaleName,
				  String mSalePhone,String mHeadpicture) {
		super();
		this.mName = mName;
		this.mGender = mGender;
		this.mBirthday = mBirthday;
		this.mWorkUnit = mWorkUnit;
		this.mDoctorBegin = mDoctorBegin;
		this.mDoctorEnd = mDoctorEnd;
		this.mUserBegin = mUserBegin;
		this.mUserEnd = mUserEnd;
		this.mSaleName = mSaleName;
		this.mSalePhone = mSalePhone;
		this.mHeadpicture = mHeadpicture;
	}

	/**
	 * Position and work division come before the head picture path here, unlike the
	 * eleven-argument form, where the picture is last.
	 */
	public Doctor(String mName, String mGender, String mBirthday,
				  String mWorkUnit, String mDoctorBegin, String mDoctorEnd,
				  String mUserBegin, String mUserEnd, String mSaleName,
				  String mSalePhone, String mPosition, String mWorkdivision, String mHeadpicture) {
		super();
		this.mName = mName;
		this.mGender = mGender;
		this.mBirthday = mBirthday;
		this.mWorkUnit = mWorkUnit;
		this.mDoctorBegin = mDoctorBegin;
		this.mDoctorEnd = mDoctorEnd;
		this.mUserBegin = mUserBegin;
		this.mUserEnd = mUserEnd;
		this.mSaleName = mSaleName;
		this.mSalePhone = mSalePhone;
		this.mPosition = mPosition;
		this.mWorkdivision = mWorkdivision;
		this.mHeadpicture = mHeadpicture;
	}

	/**
	 * Maps JSON keys to fields: name, gender, birthday, workunit, ebegin and eend for the doctor's
	 * service dates, begin and end for the user's, and salesname, salestel and headpicture. Each
	 * of these keys is required, and getString throws JSONException when one is missing, so no
	 * partial Doctor is returned.
	 */
	public Doctor(JSONObject json) throws JSONException {
		mName = json.getString("name");
		mGender = json.getString("gender");
		mBirthday = json.getString("birthday");
		mWorkUnit = json.getString("workunit");
		mDoctorBegin = json.getString("ebegin");
		mDoctorEnd = json.getString("eend");
		mUserBegin = json.getString("begin");
		mUserEnd = json.getString("end");
		mSaleName = json.getString("salesname");
		mSalePhone = json.getString("salestel");

		//图片路径
		mHeadpicture = json.getString("headpicture");

		//岗位
		if(json.has("position"))
		{
			// Optional key: position stays null when absent.
			mPosition = json.getString("position");
		}

		//项目分工
		if(json.has("workdivision"))
		{
			// Optional key: work division stays null when absent.
			mWorkdivision = json.getString("workdivision");
		}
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

	public String getmBirthday() {
		return mBirthday;
	}

	public void setmBirthday(String mBirthday) {
		this.mBirthday = mBirthday;
	}

	public String getmWorkUnit() {
		return mWorkUnit;
	}

	public void setmWorkUnit(String mWorkUnit) {
		this.mWorkUnit = mWorkUnit;
	}

	public String getmDoctorBegin() {
		return mDoctorBegin;
	}

	public void setmDoctorBegin(String mDoctorBegin) {
		this.mDoctorBegin = mDoctorBegin;
	}

	public String getmDoctorEnd() {
		return mDoctorEnd;
	}

	public void setmDoctorEnd(String mDoctorEnd) {
		this.mDoctorEnd = mDoctorEnd;
	}

	public String getmUserBegin() {
		return mUserBegin;
	}

	public void setmUserBegin(String mUserBegin) {
		this.mUserBegin = mUserBegin;
	}

	public String getmUserEnd() {
		return mUserEnd;
	}

	public void setmUserEnd(String mUserEnd) {
		this.mUserEnd = mUserEnd;
	}

	public String getmSaleName() {
		return mSaleName;
	}

	public void setmSaleName(String mSaleName) {
		this.mSaleName = mSaleName;
	}

	public String getmSalePhone() {
		return mSalePhone;
	}

	public void setmSalePhone(String mSalePhone) {
		this.mSalePhone = mSalePhone;
	}

	/**
	 * Null when built by the eleven-argument constructor or from JSON without a position key.
	 */
	public String getmPosition() {
		return mPosition;
	}

	public void setmPosition(String mPosition) {
		this.mPosition = mPosition;
	}

	/**
	 * Null when built by the eleven-argument constructor or from JSON without a workdivision key.
	 */
	public String getmWorkdivision() {
		return mWorkdivision;
	}

	public void setmWorkdivision(String mWorkdivision) {
		this.mWorkdivision = mWorkdivision;
	}

	public void setmHeadpicture(String mHeadpicture) {
		this.mHeadpicture = mHeadpicture;
	}

	public String getmHeadpicture() {
		return mHeadpicture;
	}
}
