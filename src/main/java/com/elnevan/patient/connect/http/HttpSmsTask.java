/*
 * An HttpTask whose type is always "find_sms_type", ignoring the payload's datatype, and which
 * carries a phone number readable through getTel.
 */
package com.elnevan.patient.connect.http;

import org.json.JSONObject;

public class HttpSmsTask extends HttpTask {
	private String mTel;
	public HttpSmsTask(JSONObject content, String sendUrl,String tel,
			boolean failedIsHandle, String failedContent) 
	{
		super(content, sendUrl, failedIsHandle, failedContent);
		mTel = tel;
	}
	
	public String getTel() {
		return mTel;
	}

	@Override
	protected String getTaskType() {
		return "find_sms_type";
	}
}
