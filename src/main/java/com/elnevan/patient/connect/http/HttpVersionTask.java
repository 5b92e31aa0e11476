/*
 * Both constructors pass the type, parameters and URL (plus status and key in the second) to
 * HttpUrlTask, then record the version, which getVersion returns unchanged.
 */
package com.elnevan.patient.connect.http;

import org.json.JSONObject;

public class HttpVersionTask extends HttpUrlTask {
	private String version="";
	public HttpVersionTask(String type, JSONObject param, String sendUrl,String version) {
		super(type, param, sendUrl);
		this.version=version;
	}
	public HttpVersionTask(String type, JSONObject param, String sendUrl,boolean status,String key,String version) {
		super(type, param, sendUrl,status,key);
		this.version=version;
	}
	public String getVersion() {
		return version;
	}

}
