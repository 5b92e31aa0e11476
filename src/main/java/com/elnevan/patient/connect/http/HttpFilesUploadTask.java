package com.elnevan.patient.connect.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * Uploads files as one multipart/form-data POST: every File of the map becomes a file part, every
 * other value a text part (e.g. "param" with the record's JSON). The task type comes from the
 * constructor. Also builds the multipart bodies of the other upload tasks.
 */
public class HttpFilesUploadTask extends HttpTask {
	private static final long serialVersionUID = 1L;
	private final String type;
	private final HashMap<String, Object> fileMap;

	public HttpFilesUploadTask(String taskType, String sendUrl, HashMap<String, Object> fileMap,
			boolean failedIsHandle, String failedContent) {
		super(new JSONObject(), sendUrl, failedIsHandle, failedContent);
		this.type = taskType;
		this.fileMap = fileMap;
	}

	@Override
	protected String getTaskType() {
		return type;
	}

	@Override
	protected HttpEntity createEntity() throws Exception {
		return createMultipart(fileMap);
	}

	/**
	 * A multipart/form-data body of the given parts: a File is sent as a file part under its own
	 * name, any other value as UTF-8 text.
	 */
	static HttpEntity createMultipart(Map<String, Object> parts) throws IOException {
		// The boundary must not occur inside any part; it ends in the current time in hex, e.g.
		// 1700000000000 ms gives "18bcfe56800".
		String boundary = "----DfthFormBoundary" + Long.toHexString(System.currentTimeMillis());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Parts follow the map's iteration order: none for a HashMap, insertion order for a
		// LinkedHashMap.
		for (Map.Entry<String, Object> part : parts.entrySet()) {
			out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
			Object value = part.getValue();
			if (value instanceof File) {
				File file = (File) value;
				out.write(("Content-Disposition: form-data; name=\"" + part.getKey() + "\"; filename=\""
						+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				// The whole body is built in memory, so each file adds its full size to the heap
				// before sending.
				FileInputStream in = new FileInputStream(file);
				try {
					byte[] buffer = new byte[4096];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					// Closed even when a read fails; the IOException then leaves this method and
					// no entity is built.
					in.close();
				}
			} else {
				out.write(("Content-Disposition: form-data; name=\"" + part.getKey()
						+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + value).getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The closing delimiter carries a trailing "--"; an empty map yields only this line.
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
		entity.setContentType("multipart/form-data; boundary=" + boundary);
		return entity;
	}
}
