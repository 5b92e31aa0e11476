package com.elnevan.patient.connect.http;

import com.elnevan.patient.handler.HandlerEvent;
import com.elnevan.patient.handler.HandlerManager;

import java.io.File;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * Uploads the user's avatar ("user_photo_upload") as multipart/form-data made of the params map
 * (the picture in the part "file"). No response handle exists for it: once the server has taken
 * the request, "user_photo_uploader_success" carries the local picture path to the profile
 * screen; any failure sends "user_photo_uploader_failed".
 */
public class HttpFileUploadPost extends HttpTask {
	private static final long serialVersionUID = 1L;
	private final File file;
	private final Map<String, Object> params;

	public HttpFileUploadPost(JSONObject content, String sendUrl, boolean failedIsHandle,
			String failedContent, File file, Map<String, Object> params) {
		super(content, sendUrl, failedIsHandle, failedContent);
		this.file = file;
		this.params = params;
	}

	@Override
	protected String getTaskType() {
		return "user_photo_upload";
	}

	@Override
	protected HttpEntity createEntity() throws Exception {
		// Only params is sent; the file field feeds just the success event, so the picture must
		// already sit in params under "file".
		return HttpFilesUploadTask.createMultipart(params);
	}

	@Override
	protected void doPostResult(int result) {
		HandlerEvent event;
		if (result == TASK_SEND_SUCCESS) {
			// The file must be non-null on success, as its path is read here.
			event = new HandlerEvent("user_photo_uploader_success", System.currentTimeMillis(), file.getPath());
		} else {
			event = new HandlerEvent("user_photo_uploader_failed", System.currentTimeMillis(), null);
		}
		HandlerManager.getManager().sendEvent(event);
		// The event goes out before the base class handles the result, on success and failure
		// alike.
		super.doPostResult(result);
	}
}
