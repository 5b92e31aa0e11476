/*
 * An HttpUrlTask that also carries an integer item type and a long version, set once at
 * construction and read back through getters.
 */
package com.elnevan.patient.connect.http;

import org.json.JSONObject;

public class HttpItemTask extends HttpUrlTask {
	private final int mType;
	private final long mVersion;

	public HttpItemTask(String type, JSONObject content, String sendUrl, int itype, long version) {
		super(type, content, sendUrl);
		mType = itype;
		mVersion = version;
	}

	public int getmType() {
		return mType;
	}

	public long getmVersion() {
		return mVersion;
	}
}
