package com.elnevan.patient.connect.http;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * Uploads the photo of an advice item ("get_photo_upload"). The URL carries aid, itemtype,
 * filename and thefile; the body is multipart/form-data with the photo in the part "file".
 */
public class HttpFileUpload extends HttpTask {
	private static final long serialVersionUID = 1L;
	private final File file;

	public HttpFileUpload(JSONObject content, String sendUrl, boolean failedIsHandle,
			String failedContent, File file) {
		super(content, sendUrl, failedIsHandle, failedContent);
		// The file is read only when the entity is built, so it must still exist on disk then.
		this.file = file;
	}

	@Override
	protected String getTaskType() {
		return "get_photo_upload";
	}

	@Override
	protected HttpEntity createEntity() throws Exception {
		Map<String, Object> parts = new HashMap<String, Object>();
		// Only the photo goes in the body; aid, itemtype and the rest travel in the URL, so no
		// text parts are added.
		parts.put("file", file);
		return HttpFilesUploadTask.createMultipart(parts);
	}
}
