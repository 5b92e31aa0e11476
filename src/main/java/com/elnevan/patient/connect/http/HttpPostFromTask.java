package com.elnevan.patient.connect.http;

import java.io.File;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * Sends a message to the doctor ("send_message") as multipart/form-data: each field of the
 * message JSON is a text part ("text", or "attachmentFileName", "attachmentContentType", "type",
 * "length"), and a voice or image file goes in the part "attachment". The text travels URL-encoded,
 * as HttpMessageHandle decodes it back from the content.
 */
public class HttpPostFromTask extends HttpTask {
	private static final long serialVersionUID = 1L;
	private final File mFile;

	public HttpPostFromTask(JSONObject content, String sendUrl, boolean failedIsHandle,
			String failedContent, File file) {
		super(content, sendUrl, failedIsHandle, failedContent);
		this.mFile = file;
		// Encoding changes the caller's content in place, so the same object must not back a
		// second task or its text is encoded twice.
		try {
			if (content.has("text")) {
				content.put("text", URLEncoder.encode(content.getString("text"), "utf-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getTaskType() {
		return "send_message";
	}

	@Override
	protected HttpEntity createEntity() throws Exception {
		// A LinkedHashMap keeps the JSON key order and puts the attachment last.
		Map<String, Object> parts = new LinkedHashMap<String, Object>();
		Iterator<String> keys = sendContent.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			parts.put(key, sendContent.get(key));
		}
		// A text-only message has no "attachment" part at all.
		if (mFile != null) {
			parts.put("attachment", mFile);
		}
		return HttpFilesUploadTask.createMultipart(parts);
	}

	public File getmFile() {
		return mFile;
	}
}
