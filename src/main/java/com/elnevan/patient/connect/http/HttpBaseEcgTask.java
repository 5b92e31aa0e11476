/*
 * An ECG HTTP task that adds follow-up behaviour around a send. After the parent handles a result,
 * code 10 queues task 27 with the send time and the value 5 through SendTaskManager. A send
 * exception raises handler code 3. The send time comes from the data.hDate field of the content,
 * cut to whole seconds.
 */
package com.elnevan.patient.connect.http;

import android.annotation.SuppressLint;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.connect.SendTaskManager;
import com.elnevan.patient.connect.tcp.TCPServiceShowHandle;

import org.json.JSONObject;

@SuppressLint("ShowToast")
public class HttpBaseEcgTask extends HttpEcgTask {
	private static final long serialVersionUID = -4904994737474026808L;
	private static final String TAG = "HttpBaseEcgTask";

	public HttpBaseEcgTask(String taskType, JSONObject sendContent, String sendUrl, boolean isFailHandle,
                           String handleContent, int hr, int emergency) {
		super(taskType, sendContent, sendUrl, isFailHandle, handleContent, hr, emergency);
	}

	public HttpBaseEcgTask(String taskType, JSONObject sendContent, String sendUrl, int hr, int emergency) {
		super(taskType, sendContent, sendUrl, hr, emergency);
	}

	@Override
	protected void doPostResult(final int resultCode) {
		super.doPostResult(resultCode);
		// Only result code 10 schedules the follow-up; any other code stops after the parent's
		// handling.
		if (resultCode == 10) {
			long time = getSendTime();
			long value = 5L;
			// The array order is fixed: send time first, then the value 5.
			Long v[] = new Long[] { time, value };
			SendTaskManager.getInstance(DfthMonitorApplication.getInstance()).sendTask(27,
					v);
		}
	}

	@Override
	protected void doException() {
		TCPServiceShowHandle.getHandle().handle(3, null);
	}

	public String getEcgType() throws Exception {
		String result = null;
		// Returns null when there is no content or the content has no type key.
		if (sendContent != null && sendContent.has("type")) {
			result = sendContent.getString("type");
		}
		return result;
	}

	@Override
	public long getSendTime() {
		long time = 0;
		try {
			JSONObject content = sendContent.getJSONObject("data");
			String start = content.getString("hDate");
			time = Long.parseLong(start);
			// Integer division drops the millisecond part, so 12345678 becomes 12345000.
			time = time / 1000 * 1000;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}
}
