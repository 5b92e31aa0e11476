/*
 * An HTTP task that also holds a File, kept as given and returned by getFile.
 */
package com.elnevan.patient.connect.http;

import java.io.File;

import org.json.JSONObject;

/**
 * Bug上传任务
 */
public class HttpBugTask extends HttpTask {

	private File file;

	public HttpBugTask(JSONObject sendContent, String sendUrl, File file) {
		super(sendContent, sendUrl);
		this.file = file;
	}

	public File getFile() {
		return file;
	}

}
