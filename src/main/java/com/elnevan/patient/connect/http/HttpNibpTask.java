/*
 * An HttpTask that posts its JSON like any other and carries a list of NIBPStorageData entries
 * beside it.
 */
package com.elnevan.patient.connect.http;

import com.elnevan.patient.storage.NIBPStorageData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 血压数据发送对象
 */
public class HttpNibpTask extends HttpTask {
	private static final long serialVersionUID = 6061508282765850266L;
	/**
	 * The constructors replace this empty list with the caller's own list. getDatas returns that
	 * same reference, or null if null was passed.
	 */
	private List<NIBPStorageData> datas = new ArrayList<NIBPStorageData>();

	public HttpNibpTask(JSONObject content, String sendUrl, List<NIBPStorageData> datas) {
		super(content, sendUrl);
		this.datas = datas;
	}

	public HttpNibpTask(JSONObject content, String sendUrl,boolean failedIsHandle, String failedContent,List<NIBPStorageData> datas) {
		super(content, sendUrl, failedIsHandle, failedContent);
		this.datas = datas;
	}

	public List<NIBPStorageData> getDatas() {
		return datas;
	}
	
}
